/*
 * Holds the create-macro wizard's state on top of the name and description model: the manager, the
 * types it offers, the chosen type and whether the macro is a user macro. Changing the type or the
 * user flag reloads the used names from the manager for that type and scope. That reload fires the
 * used-names event that the name page revalidates against.
 */
package eu.zenladex.grapher.macros.wizards;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;

import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.MacroType;

import java.util.Collections;
import java.util.List;

/** Model for macro create wizard. */
public class MacroCreateModel
  extends      MacroEditModel {

  //*************************************************************************
  //*** Object life

  public MacroCreateModel(IMacroManager macroManager, boolean createUserMacro) {
    // Used names start empty here. They are first loaded when a type or the user flag is set, for
    // example when the type page selects its first entry.
    this.macroManager = Preconditions.checkNotNull(macroManager);
    this.userMacro = createUserMacro;
    macroTypes = macroManager.getMacroTypes();
    // Null when the manager offers no types.
    selectedMacroType = Iterables.getFirst(macroTypes, null);
  }


  //*************************************************************************
  //*** Properties

  //*** Macro manager
  private final IMacroManager macroManager;

  public IMacroManager getMacroManager() { return macroManager; }


  //*** Selected macro type

  private MacroType selectedMacroType;

  public MacroType getSelectedMacroType() { return selectedMacroType; }

  public void setSelectedMacroType(MacroType selectedMacroType) {
    this.selectedMacroType = Preconditions.checkNotNull(selectedMacroType);
    updateUsedNames(); }

  /** Returns supported macro types. */
  public List<MacroType> getMacroTypes() { return Collections.unmodifiableList(macroTypes); }

  private final List<MacroType> macroTypes;


  //*** User Macro

  private boolean userMacro;

  public boolean isUserMacro() {
    return userMacro; }

  public void setUserMacro(boolean userMacro) {
    this.userMacro = userMacro;
    updateUsedNames();
  }


  //*************************************************************************
  //*** Private business

  private void updateUsedNames() {
    setUsedNames(macroManager.getMacroNamesWithoutExtension(selectedMacroType, userMacro));
  }
}
