/*
 * Gives the Python macro editor its text hover by passing the viewer and content type unchanged to
 * PyDev's PyTextHover.
 */
package eu.zenladex.grapher.macros.python.editor;

import org.eclipse.jface.text.source.ISourceViewer;
import org.python.pydev.editor.hover.PyTextHover;

/**
 * Text hover of the Python macro editor.
 *
 */
public class PythonMacroEditorHover extends PyTextHover {

  public PythonMacroEditorHover(ISourceViewer sourceViewer, String contentType) {
    super(sourceViewer, contentType);
  }

}
