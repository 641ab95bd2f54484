// Stand-in for the ZenlaDex GUI framework's wizard dialog helpers (not served).
package eu.zenladex.gui.dialogs;

import org.eclipse.jface.wizard.WizardDialog;

public class Wizards {
  public static void setPageSizeToWide(WizardDialog dialog) {
    dialog.setPageSize(600, 300);
  }
}
