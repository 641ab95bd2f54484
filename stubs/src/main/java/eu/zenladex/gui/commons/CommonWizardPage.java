// Stand-in for the ZenlaDex GUI framework's wizard page over the wizard's model (not served):
// init() the first time the page is shown, enter() each time it is shown.
package eu.zenladex.gui.commons;

import org.eclipse.jface.wizard.WizardPage;

public abstract class CommonWizardPage<M> extends WizardPage {
  private boolean initialized;

  public CommonWizardPage(String pageName) {
    super(pageName);
  }

  @SuppressWarnings("unchecked")
  public M getModel() {
    return ((CommonWizard<M>) getWizard()).getModel();
  }

  public abstract void init();

  public abstract void enter();

  @Override
  public void setVisible(boolean visible) {
    super.setVisible(visible);
    if (visible) {
      if (!initialized) {
        initialized = true;
        init();
      }
      enter();
    }
  }
}
