// Stand-in for PyDev's auto indent strategy (PyDev is a host program, not served): leaves the typed text as is.
package org.python.pydev.editor.autoedit;

import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IAutoEditStrategy;
import org.eclipse.jface.text.IDocument;
import org.python.pydev.core.IIndentPrefs;

public class PyAutoIndentStrategy implements IAutoEditStrategy {

  private final IIndentPrefs indentPrefs = new IIndentPrefs() {
  };

  public IIndentPrefs getIndentPrefs() {
    return indentPrefs;
  }

  /**
   * Empty here, unlike PyDev, which indents.
   */
  @Override
  public void customizeDocumentCommand(IDocument document, DocumentCommand command) {
  }

}
