/*
 * A text editor for JavaScript macro files, built on the shared JavaScript editor. Through the
 * constructor's lambda, each instance gets its own LegacyMacroEditorSupport. It accepts only
 * JavaScriptMacroEditorInput, always shows the JavaScript logo as its title image, and takes its
 * part name from the input. It creates the macro actions before the base editor's actions.
 */
package eu.zenladex.grapher.macros.javascript.editor;

import com.google.common.base.Preconditions;

import eu.zenladex.grapher.macros.javascript.ImgMacroJavascript;
import eu.zenladex.grapher.macros.utils.legacy.editors.ILegacyMacroEditor;
import eu.zenladex.grapher.macros.utils.legacy.editors.LegacyMacroEditorSupport;
import eu.zenladex.gui.javascript.editor.AJavaScriptEditor;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPart;

public class JavaScriptMacroEditor extends AJavaScriptEditor<LegacyMacroEditorSupport> implements ILegacyMacroEditor<JavaScriptMacroEditorInput> {

	public static final String ID = "eu.zenladex.grapher.macros.javascript.editor";

	public JavaScriptMacroEditor() {
		super(e -> new LegacyMacroEditorSupport((JavaScriptMacroEditor) e));
	}

	@Override
	public Image getTitleImage() {
		return ImgMacroJavascript.JAVASCRIPT_LOGO.getImage();
	}

	@Override
	protected void setTitleImage(Image titleImage) {
		// Do not allow editor to change title image
	}

	@Override
	protected void doSetInput(IEditorInput input) throws CoreException {
		// Any other input type, or null, throws IllegalArgumentException before the base class
		// stores it. The cast in getEditorInput relies on this check.
		Preconditions.checkArgument(input instanceof JavaScriptMacroEditorInput);
		super.doSetInput(input);
	}
	
	@Override
	public JavaScriptMacroEditorInput getEditorInput() {
		return (JavaScriptMacroEditorInput) super.getEditorInput();
	}
	
	@Override
	public void refreshTitle() {
		setPartName(getEditorInput().getName());
		// Firing PROP_TITLE makes the workbench redraw the tab with the new name.
		firePropertyChange(IWorkbenchPart.PROP_TITLE);
	}
	
	@Override
	protected void createActions() {
		editorSupport.createMacroActions();
		super.createActions();
	}

}
