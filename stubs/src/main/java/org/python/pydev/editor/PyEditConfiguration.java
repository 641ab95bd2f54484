// Stand-in for PyDev's source viewer configuration (PyDev is a host program, not served): the plain text one.
package org.python.pydev.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.python.pydev.editor.autoedit.PyAutoIndentStrategy;
import org.python.pydev.ui.ColorAndStyleCache;

public class PyEditConfiguration extends TextSourceViewerConfiguration {

  private final PyAutoIndentStrategy autoIndentStrategy = new PyAutoIndentStrategy();

  public PyEditConfiguration(ColorAndStyleCache colorManager, IPySyntaxHighlightingAndCodeCompletionEditor edit,
      IPreferenceStore prefStore) {
    super(prefStore);
  }

  public PyAutoIndentStrategy getPyAutoIndentStrategy(IPySyntaxHighlightingAndCodeCompletionEditor edit) {
    return autoIndentStrategy;
  }

  public void resetIndentPrefixes() {
  }

}
