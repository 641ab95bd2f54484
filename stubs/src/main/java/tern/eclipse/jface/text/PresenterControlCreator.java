// Stand-in for tern.java's information presenter control creator (Tern is a host program, not served): a plain
// resizable JFace information control.
package tern.eclipse.jface.text;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;

public class PresenterControlCreator implements IInformationControlCreator {

  @Override
  public IInformationControl createInformationControl(Shell parent) {
    return new DefaultInformationControl(parent, true);
  }

}
