/*
 * Python macro editor built on PyDev's editor. It accepts only PythonMacroEditorInput and always
 * shows a fixed title image. Action creation, undo/redo and the editor context menu are handed to
 * a shared LegacyMacroEditorSupport. The constructor builds one configuration from PyDev's chained
 * preferences and takes the indent strategy from it, so getEditConfiguration, getIndentPrefs and
 * getAutoEditStrategy all answer from these same objects. Ruler menus are left empty, and no
 * preference pages are offered from any context menu.
 */
package eu.zenladex.grapher.macros.python.editor;

import com.google.common.base.Preconditions;

import eu.zenladex.grapher.macros.python.ImgMacroPython;
import eu.zenladex.grapher.macros.utils.legacy.editors.ILegacyMacroEditor;
import eu.zenladex.grapher.macros.utils.legacy.editors.LegacyMacroEditorSupport;

import org.eclipse.core.commands.operations.IOperationApprover;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.python.pydev.core.IIndentPrefs;
import org.python.pydev.editor.PyEdit;
import org.python.pydev.editor.PyEditConfiguration;
import org.python.pydev.editor.autoedit.PyAutoIndentStrategy;
import org.python.pydev.plugin.preferences.PydevPrefs;

/**
 * A special editor which only presents Python code.
 *
 */
public class PythonMacroEditor extends PyEdit implements ILegacyMacroEditor<PythonMacroEditorInput> {

	public final static String ID = "eu.zenladex.grapher.macros.python.editor";

	private final LegacyMacroEditorSupport editorSupport;
	private final PythonMacroEditorConfiguration editConfiguration;
	private final PyAutoIndentStrategy indentStrategy;

	public PythonMacroEditor() {
		super();

		setCompatibilityMode(false);

		// The support is created before the configuration, and in dispose it is disposed after the
		// superclass.
		editorSupport = new LegacyMacroEditorSupport(this);

		editConfiguration = new PythonMacroEditorConfiguration(
				this.getColorCache(), this, PydevPrefs.getChainedPrefStore());
		this.setSourceViewerConfiguration(editConfiguration);
		// The indent strategy is taken once from the configuration made just above, so indent
		// preferences come from that configuration.
		indentStrategy = editConfiguration.getPyAutoIndentStrategy(this);
	}

	@Override
	public Image getTitleImage() {
		return ImgMacroPython.PYTHON_LOGO.getImage();
	}

	/**
	 * Ignoring title image changes keeps the fixed logo from getTitleImage from being replaced by
	 * whatever the superclass sets.
	 */
	@Override
	protected void setTitleImage(Image titleImage) {
		// do nothing, we have our own image
	}

	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		// Any other kind of input fails here with IllegalArgumentException before the superclass
		// sees it, which lets getEditorInput cast without checking.
		Preconditions.checkArgument(input instanceof PythonMacroEditorInput);

		super.doSetInput(input);
	}

	@Override
	public PythonMacroEditorInput getEditorInput() {
		return (PythonMacroEditorInput) super.getEditorInput();
	}

	@Override
	public void refreshTitle() {
		// The part name follows the input's name, and firing PROP_TITLE tells listeners to redraw
		// the title.
		setPartName(getEditorInput().getName());
		firePropertyChange(IWorkbenchPart.PROP_TITLE);
	}

	@Override
	protected void createActions() {
		editorSupport.createMacroActions();
		editorSupport.createStandardActions();
		editorSupport.createContentAssistActions();
	}

	@Override
	protected void createUndoRedoActions() {
		editorSupport.createUndoRedoActions();
	}

	@Override
	protected void rulerContextMenuAboutToShow(IMenuManager menu) {
		// do nothing
	}

	@Override
	protected void editorContextMenuAboutToShow(IMenuManager menu) {
		editorSupport.editorContextMenuAboutToShow(menu);
	}

	@Override
	protected void overviewRulerContextMenuAboutToShow(IMenuManager menu) {
		// do nothing
	}

	/**
	 * One shared empty array serves all three preference page collectors below.
	 */
	private final static String[] EMPTY_STRING_ARRAY = new String[0];

	@Override
	protected String[] collectContextMenuPreferencePages() {
		return EMPTY_STRING_ARRAY;
	}

	@Override
	protected String[] collectOverviewRulerMenuPreferencePages() {
		return EMPTY_STRING_ARRAY;
	}

	@Override
	protected String[] collectRulerMenuPreferencePages() {
		return EMPTY_STRING_ARRAY;
	}

	@Override
	public ISourceViewer getViewer() {
		return super.getSourceViewer();
	}

	@Override
	public IOperationApprover getUndoRedoOperationApprover(
			IUndoContext undoContext) {
		return super.getUndoRedoOperationApprover(undoContext);
	}

	@Override
	public void dispose() {
		super.dispose();
		editorSupport.dispose();
	}

	@Override
	public PyEditConfiguration getEditConfiguration() {
		return editConfiguration;
	}

	@Override
	public IIndentPrefs getIndentPrefs() {
		return indentStrategy.getIndentPrefs();
	}

	@Override
	public PyAutoIndentStrategy getAutoEditStrategy() {
		return indentStrategy;
	}

	@Override
	public void resetForceTabs() {
		super.resetForceTabs();
		// After the superclass resets its tab forcing, the configuration's indent prefixes are
		// reset so they match it again.
		editConfiguration.resetIndentPrefixes();
	}
}
