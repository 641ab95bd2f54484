/*
 * Bean-style model for a macro's name and description plus the set of names already taken, which
 * pages use to reject duplicates. When the name is unset, it is generated from the used names the
 * first time it is requested. Replacing the used names fires PROPERTY_USED_NAMES so listeners can
 * revalidate.
 */
package eu.zenladex.grapher.macros.wizards;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;

import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.model.ModelObject;

import java.util.Set;

/** Model for macro builder wizards (edit info wizard, create wizard, ...). */
public class MacroEditModel
  extends    ModelObject {

  //*************************************************************************
  //*** Object life

  /** Creates incomplete model. */
  public MacroEditModel() {
    // A null name means getMacroName generates one on its first call.
    macroName = null;
    macroDescription = "";
    usedNames = ImmutableSet.of(); }

  /** Creates model with specified macro name, description and used names. */
  public MacroEditModel(String macroName,
                        String macroDescription,
                        Set<String> usedMacroNames) {
    // Unlike the default constructor, this one requires a non-empty name, so getMacroName never
    // has to generate one.
    Preconditions.checkArgument(!Strings.isNullOrEmpty(macroName));
    Preconditions.checkNotNull(usedMacroNames);
    this.macroName = macroName;
    this.macroDescription = Strings.nullToEmpty(macroDescription);
    usedNames = ImmutableSet.copyOf(usedMacroNames);
  }


  //*************************************************************************
  //*** Properties

  //*** Macro name
  private String macroName;
  public final String getMacroName() {
    if (macroName == null) {
      // Picks a "macro"-based name that is absent from usedNames at the moment of this first call.
      // Later changes to usedNames do not regenerate it.
      macroName = JavaUtils.getUniqueProgressiveString("macro", usedNames); }
    return macroName; }
  /**
   * Stores the value as given, without validation, so callers must validate first.
   */
  public final void setMacroName(String macroName) { this.macroName = macroName; }

  //*** Macro description

  private String macroDescription;

  public final String getMacroDescription() {
    return macroDescription; }

  public final void setMacroDescription(String macroDescription) {
    this.macroDescription = Strings.nullToEmpty(macroDescription); }

  //*** Used macro names

  private ImmutableSet<String> usedNames;
  public final static String PROPERTY_USED_NAMES = "usedNames";

  public final ImmutableSet<String> getUsedNames() { return usedNames; }

  /**
   * The set is copied, so later changes by the caller don't affect the model. Listeners then
   * receive both the old and the new set.
   */
  protected final void setUsedNames(Set<String> newValue) {
    Preconditions.checkNotNull(newValue);
    ImmutableSet<String> oldValue = usedNames;
    usedNames = ImmutableSet.copyOf(newValue);
    firePropertyChange(PROPERTY_USED_NAMES, oldValue, usedNames);
  }

}
