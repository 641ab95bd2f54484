// Stand-in for the ZenlaDex GUI framework's wizard over a model (not served).
package eu.zenladex.gui.commons;

import org.eclipse.jface.wizard.Wizard;

public abstract class CommonWizard<M> extends Wizard {
  private final M model;

  public CommonWizard(M model) {
    this.model = model;
  }

  public M getModel() {
    return model;
  }
}
