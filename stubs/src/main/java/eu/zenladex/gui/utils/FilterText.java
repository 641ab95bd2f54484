// Stand-in for the ZenlaDex GUI framework's filter box (not served): a search text field.
package eu.zenladex.gui.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class FilterText extends Composite {
  private final Text text;

  public FilterText(Composite parent) {
    super(parent, SWT.NONE);
    setLayout(new FillLayout());
    text = new Text(this, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL | SWT.BORDER);
    text.setMessage("type filter text");
  }

  public Text getFilterControl() {
    return text;
  }
}
