/*
 * PyDev editor configuration that keeps PyDev's behavior except for text hovers, which are
 * replaced by a PythonMacroEditorHover built for the requested viewer and content type.
 */
package eu.zenladex.grapher.macros.python.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.python.pydev.editor.IPySyntaxHighlightingAndCodeCompletionEditor;
import org.python.pydev.editor.PyEditConfiguration;
import org.python.pydev.ui.ColorAndStyleCache;

public class PythonMacroEditorConfiguration extends PyEditConfiguration {

	public PythonMacroEditorConfiguration(ColorAndStyleCache colorManager,
			IPySyntaxHighlightingAndCodeCompletionEditor edit,
			IPreferenceStore preferenceStore) {
		super(colorManager, edit, preferenceStore);
	}

	@Override
	public ITextHover getTextHover(ISourceViewer sourceViewer,
			String contentType) {
		// A new hover object is made on every call.
		return new PythonMacroEditorHover(sourceViewer, contentType);
	}

}
