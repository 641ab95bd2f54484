// Stand-in for tern.java's editor text hover (Tern is a host program, not served): no Tern server answers, so there
// is no hover information.
package tern.eclipse.ide.ui.hover;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.information.IInformationProviderExtension2;
import org.eclipse.ui.IEditorPart;
import org.eclipse.wst.jsdt.ui.text.java.hover.IJavaEditorTextHover;

public class TernHover implements IJavaEditorTextHover, ITextHoverExtension, IInformationProviderExtension2 {

  @Override
  public void setEditor(IEditorPart editor) {
  }

  @Override
  public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
    return null;
  }

  @Override
  public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
    return null;
  }

  @Override
  public IInformationControlCreator getHoverControlCreator() {
    return null;
  }

  @Override
  public IInformationControlCreator getInformationPresenterControlCreator() {
    return null;
  }

}
