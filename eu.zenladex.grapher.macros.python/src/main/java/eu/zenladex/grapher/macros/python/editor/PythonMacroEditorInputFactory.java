/*
 * Factory whose ID matches the one PythonMacroEditorInput reports; for each macro handed over by
 * the base class, it creates a new PythonMacroEditorInput.
 */
package eu.zenladex.grapher.macros.python.editor;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.utils.legacy.editors.AMacroEditorInputFactory;

public class PythonMacroEditorInputFactory extends AMacroEditorInputFactory<PythonMacroEditorInput> {

	public static final String ID = "eu.zenladex.grapher.macros.python.editorInputFactory";

	@Override
	protected PythonMacroEditorInput createInput(IGuiMacro macro) {
		return new PythonMacroEditorInput(macro);
	}

}
