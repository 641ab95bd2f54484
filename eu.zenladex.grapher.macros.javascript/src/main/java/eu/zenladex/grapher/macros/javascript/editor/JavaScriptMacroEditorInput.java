/*
 * The editor input for one JavaScript macro. It passes the macro and the JavaScriptSource class to
 * the base class, and reports the factory ID that workbench persistence uses to recreate it.
 */
package eu.zenladex.grapher.macros.javascript.editor;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.javascript.JavaScriptSource;
import eu.zenladex.grapher.macros.utils.legacy.editors.ALegacyMacroEditorInput;

public class JavaScriptMacroEditorInput extends ALegacyMacroEditorInput<JavaScriptSource> {

	public JavaScriptMacroEditorInput(IGuiMacro macro) {
		super(macro, JavaScriptSource.class);
	}
	
	@Override
	public String getFactoryId() {
		return JavaScriptMacroEditorInputFactory.ID;
	}

}
