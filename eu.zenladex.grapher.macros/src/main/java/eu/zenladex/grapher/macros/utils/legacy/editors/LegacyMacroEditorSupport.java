/*
 * Adds a "Run Macro" action to a legacy macro editor and puts it in its own group in the context
 * menu. The macro manager is looked up once at construction. If the lookup fails, the failure is
 * reported, the manager stays null and the action remains disabled.
 */
package eu.zenladex.grapher.macros.utils.legacy.editors;

import eu.zenladex.block.BlockNotFoundException;
import eu.zenladex.block.project.ProjectUtils;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.ImgMacro;
import eu.zenladex.gui.editors.legacy.LegacyEditorSupport;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.LambdaUtils;

import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.texteditor.IUpdate;

/**
 * Adds macro-specific functionalities to a {@link LegacyEditorSupport}.
 *
 */
public class LegacyMacroEditorSupport extends LegacyEditorSupport {

	private static final String MACRO_RUN_ACTION = "eu.zenladex.grapher.macros.editor.run";
	private static final String MACRO_MENU_GRUOP = "eu.zenladex.grapher.macros.editor.menu.group.macro";

	private final IMacroManager macroManager;

	public LegacyMacroEditorSupport(ILegacyMacroEditor<?> editor) {
		super(editor);
		IMacroManager tmp;
		try {
			tmp = ProjectUtils.getBlock(IMacroManager.class);
		} catch (BlockNotFoundException e) {
			ErrorReport.report(e);
			tmp = null;
		}
		macroManager = tmp;
	}

	/**
	 * Registers the action under the id that editorContextMenuAboutToShow later adds to the menu.
	 */
	public void createMacroActions() {
		editor.setAction(MACRO_RUN_ACTION, new MacroRunAction());
	}

	@Override
	public void editorContextMenuAboutToShow(IMenuManager menu) {
		// The macro group is added before the base entries, so Run Macro appears above them.
		menu.add(new Separator(MACRO_MENU_GRUOP));
		addAction(menu, MACRO_MENU_GRUOP, MACRO_RUN_ACTION);
		super.editorContextMenuAboutToShow(menu);
	}

	private class MacroRunAction extends Action implements IUpdate {

		public MacroRunAction() {
			super("Run Macro", ImgMacro.MACRO_RUN.getImageDescriptor());
		}

		@Override
		public void run() {
			// Acts only when the editor input is a legacy macro editor input; with a null or other
			// input nothing runs.
			LambdaUtils.castOptional(Optional.ofNullable(editor.getEditorInput()), ALegacyMacroEditorInput.class)
					.map(ALegacyMacroEditorInput::getMacro).ifPresent(macro -> {
				// Checked again at run time because the enabled state set by update can be stale.
				if (canRun()) {
					macroManager.run(macro);
				}
			});
		}

		@Override
		public void update() {
			this.setEnabled(canRun());
		}

		/**
		 * A null manager returns false, which keeps run from dereferencing it.
		 */
		private boolean canRun() {
			if ((macroManager != null) && macroManager.isRunEnabled()) {
				return true;
			} else {
				return false;
			}
		}

	}

}
