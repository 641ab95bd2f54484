// Stand-in for tern.java's hover control creator (Tern is a host program, not served): a plain JFace information control.
package tern.eclipse.jface.text;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;

public class HoverControlCreator implements IInformationControlCreator {

  public HoverControlCreator(IInformationControlCreator presenterControlCreator) {
  }

  @Override
  public IInformationControl createInformationControl(Shell parent) {
    return new DefaultInformationControl(parent);
  }

}
