/*
 * Recreates JavaScriptMacroEditorInput objects from macros for the shared factory base. Its ID
 * must match the one JavaScriptMacroEditorInput.getFactoryId returns.
 */
package eu.zenladex.grapher.macros.javascript.editor;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.utils.legacy.editors.AMacroEditorInputFactory;

public class JavaScriptMacroEditorInputFactory extends AMacroEditorInputFactory<JavaScriptMacroEditorInput> {
	
	public static final String ID = "eu.zenladex.grapher.macros.javascript.editorInputFactory";

	@Override
	protected JavaScriptMacroEditorInput createInput(IGuiMacro sourceMacro) {
		return new JavaScriptMacroEditorInput(sourceMacro);
	}

}
