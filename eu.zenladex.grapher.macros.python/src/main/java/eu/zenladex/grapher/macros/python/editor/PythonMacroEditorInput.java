/*
 * Editor input that wraps a GUI macro with PythonSource content and reports the Python factory's
 * ID as the factory to restore it.
 */
package eu.zenladex.grapher.macros.python.editor;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.python.PythonSource;
import eu.zenladex.grapher.macros.utils.legacy.editors.ALegacyMacroEditorInput;

public class PythonMacroEditorInput extends ALegacyMacroEditorInput<PythonSource> {

	public PythonMacroEditorInput(IGuiMacro macro) {
		super(macro, PythonSource.class);
	}

	@Override
	public String getFactoryId() {
		return PythonMacroEditorInputFactory.ID;
	}
}
