/*
 * Opens the macro creation wizard without blocking, types names into its edit page, and checks the
 * error shown for each name and whether the page and wizard can finish. A macro named taken exists
 * for every type beforehand.
 */
package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.wizards.MacroCreateWizard;
import eu.zenladex.grapher.macros.wizards.MacroEditPage;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class MacroEditPageValidationTest extends HostTestSupport {

  @Test
  void nameMessagesDecideCompletionAndAFreedNameReachesTheModel() {
    IMacroManager manager = context.get(IMacroManager.class);
    manager.getMacroTypes().forEach(type -> manager.createMacro(type, "taken", "", false));
    MacroCreateWizard wizard = new MacroCreateWizard(manager, false);
    Shell shell = new Shell();
    WizardDialog dialog = new WizardDialog(shell, wizard);
    dialog.setBlockOnOpen(false);
    dialog.open();
    MacroEditPage page = (MacroEditPage) wizard.getPage("MacroEditPage");
    dialog.showPage(page);
    // The name field is the second child of the page's composite, so this depends on the page's
    // layout order.
    Text name = (Text) ((Composite) page.getControl()).getChildren()[1];
    // Each case pairs a name with its expected message; null means the name is valid.
    String[][] cases = {{"", "Please specify a name for the macro"},
        {"1x", "Invalid name: must start with a character and can contain only characters, digits and underscore"},
        {"a-b", "Invalid name: must start with a character and can contain only characters, digits and underscore"},
        {"taken", "A macro with the same name already exists"}, {"free_2", null}};
    for (String[] c : cases) {
      name.setText(c[0]);
      assertEquals(c[1], page.getErrorMessage(), c[0]);
      // The page and wizard can finish exactly when no error is shown.
      assertEquals(c[1] == null, page.isPageComplete() && wizard.canFinish(), c[0]);
    }
    name.setText("taken"); // refused among project macros, free among user macros
    // Switching to a user macro clears the error for the same text, and the name reaches the
    // model.
    wizard.getModel().setUserMacro(true);
    assertNull(page.getErrorMessage());
    assertEquals("taken", wizard.getModel().getMacroName());
    shell.dispose();
  }
}
