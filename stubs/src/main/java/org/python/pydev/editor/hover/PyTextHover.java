// Stand-in for PyDev's editor text hover (PyDev is a host program, not served): there is no hover information.
package org.python.pydev.editor.hover;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.ISourceViewer;

public class PyTextHover implements ITextHover {

  public PyTextHover(ISourceViewer sourceViewer, String contentType) {
  }

  /**
   * Null here; PyDev's hover gives text.
   */
  @Override
  public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
    return null;
  }

  @Override
  public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
    return null;
  }

}
