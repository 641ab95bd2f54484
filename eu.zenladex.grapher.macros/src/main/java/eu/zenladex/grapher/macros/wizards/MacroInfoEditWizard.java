/*
 * Edits an existing macro's name and description. The edit model is built from the macro, with
 * every other name of the same type and scope treated as used. A single edit page is shown, and
 * finishing writes the model's name and description back to the macro.
 */
package eu.zenladex.grapher.macros.wizards;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.gui.commons.CommonWizard;

import java.util.Set;

import org.eclipse.swt.widgets.Composite;

public class MacroInfoEditWizard
  extends CommonWizard<MacroEditModel> {

  //*************************************************************************
  //*** Components

  private final IGuiMacro macro;


  //*************************************************************************
  //*** Object life

  public MacroInfoEditWizard(IGuiMacro macro, IMacroManager macroManager) {
    super(createModel(macro, macroManager));
    setWindowTitle("Edit Macto Info Wizard");
    this.macro = macro;
  }


  //*************************************************************************
  //*** IWizard implementation

  @Override
  public void addPages() {
    // The page wires itself to the model as soon as its controls exist, so the fields show the
    // macro's current values immediately. Any later enter call does nothing.
    MacroEditPage page = new MacroEditPage("Edit Macro Info") {
      @Override public void createControl(Composite parent) {
        super.createControl(parent);
        enter();
      }
    };
    addPage(page);
  }

  @Override
  public boolean performFinish() {
    MacroEditModel model = getModel();
    macro.setName(model.getMacroName());
    macro.setDescription(model.getMacroDescription());
    // Always reports success, because the page only stores valid names in the model.
    return true;
  }

  private static MacroEditModel createModel(IGuiMacro macro, IMacroManager macroManager) {
    Preconditions.checkNotNull(macro);
    Preconditions.checkNotNull(macroManager);
    // Example: with existing names {a, b} and "a" being edited, the used names are {b}. Keeping
    // "a" then passes the duplicate check, while renaming to "b" fails it.
    String macroName = macro.getNameWithoutExtension();
    String macroDescription = macro.getDescription();
    // Current name is excluded from the used names, so it can be kept
    Set<String> usedNames =
               Sets.difference(macroManager.getMacroNamesWithoutExtension(macro.getMacroType(), macro.isUserMacro()), ImmutableSet.of(macroName));
    // The difference is a view, and the model copies it into an immutable set.
    return new MacroEditModel(macroName, macroDescription, usedNames);
  }
}
