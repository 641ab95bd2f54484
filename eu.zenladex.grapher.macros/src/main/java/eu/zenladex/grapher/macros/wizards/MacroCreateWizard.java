/*
 * Creates a macro through two pages. A type page fills in the model's type and scope, and an edit
 * page supplies the name and description. Finishing asks the manager to create the macro from the
 * model and opens the result in its source editor.
 */
package eu.zenladex.grapher.macros.wizards;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.gui.commons.CommonWizard;

public class MacroCreateWizard
  extends CommonWizard<MacroCreateModel> {

  //*************************************************************************
  //*** Object life

  public MacroCreateWizard(IMacroManager macroManager, boolean createUserMacro) {
    super(new MacroCreateModel(macroManager, createUserMacro));
    setWindowTitle("Create Macro Wizard");
  }


  //*************************************************************************
  //*** IWizard implementation

  @Override
  public void addPages() {
    // The pages appear in this order: type first, then name and description.
    addPage(new MacroTypePage());
    addPage(new MacroEditPage("Create Macro"));
  }

  @Override
  public boolean performFinish() {
    MacroCreateModel model = getModel();
    IMacroManager mm = model.getMacroManager();
    IGuiMacro macro =
      mm.createMacro(model.getSelectedMacroType(),
                     model.getMacroName(),
                     model.getMacroDescription(),
                     model.isUserMacro());
    if (macro != null) {
      macro.openSourceEditor(); }
    // A null result returns false, which leaves the wizard open instead of finishing.
    return macro != null;
  }
}
