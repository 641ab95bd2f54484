/*
 * Rebuilds macro editor inputs from saved editor state. The static saveState methods write the
 * macro name and user flag, and createElement reads them back. It looks the macro up in the
 * current project's macro manager and passes it to the subclass's createInput. Null is returned
 * when the project is missing, a tag is missing, the project has no macro manager, or the macro is
 * not found.
 */
package eu.zenladex.grapher.macros.utils.legacy.editors;

import com.google.common.base.Preconditions;

import eu.zenladex.block.BlockNotFoundException;
import eu.zenladex.block.project.IProject;
import eu.zenladex.block.project.ProjectUtils;
import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.utils.ErrorReport;

import java.util.Optional;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public abstract class AMacroEditorInputFactory<T extends IMacroEditorInput> implements IElementFactory {

	private static final String TAG_USER_MACRO = "userMacro";
	private static final String TAG_MACRO_NAME = "macroName";

	protected abstract T createInput(IGuiMacro macro);

	@Override
	public final IAdaptable createElement(IMemento memento) {
		Preconditions.checkNotNull(memento);

		IProject project;
		try {
			project = ProjectUtils.getProject();
		} catch (BlockNotFoundException e) {
			ErrorReport.report(e);
			return null;
		}

		Boolean userMacro = memento.getBoolean(TAG_USER_MACRO);
		String macroName = memento.getString(TAG_MACRO_NAME);

		// Both tags are required; IMemento returns null for absent keys, so state written by other
		// code is rejected with a report.
		if ((userMacro != null) && (macroName != null)) {
			// Reference to a legit macro
			if (!project.hasBlock(IMacroManager.class)) {
				// A project without a macro manager silently yields no input, with no report.
				return null;
			}

			try {
				IMacroManager macroManager = project.getBlock(IMacroManager.class);
				// An unknown name or user flag gives an empty Optional, and a null from
				// createInput also ends in null.
				return macroManager.getMacro(macroName, userMacro).map(this::createInput).flatMap(Optional::ofNullable)
						.orElse(null);
			} catch (BlockNotFoundException e) {
				ErrorReport.report(e);
				return null;
			}
		} else {
			ErrorReport.report("Unable to find required macro tags in memento");
			return null;
		}
	}

	public static void saveState(IMemento memento, IMacroEditorInput input) {
		Preconditions.checkNotNull(memento);
		Preconditions.checkNotNull(input);
		// Only the macro identity is stored, so any other input state is not restored.
		saveState(memento, input.getMacro());
	}

	public static void saveState(IMemento memento, IGuiMacro macro) {
		Preconditions.checkNotNull(memento);
		Preconditions.checkNotNull(macro);
		String macroName = macro.getName();
		boolean userMacro = macro.isUserMacro();
		memento.putBoolean(TAG_USER_MACRO, userMacro);
		memento.putString(TAG_MACRO_NAME, macroName);
	}

}
