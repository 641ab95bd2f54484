// Stand-in for PyDev's shared UI plug-in activator (PyDev is a host program, not served): an in-memory preference store.
package org.python.pydev.shared_ui;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;

public final class SharedUiPlugin {

  private static final SharedUiPlugin DEFAULT = new SharedUiPlugin();

  /**
   * In-memory only; PyDev's store persists.
   */
  private final IPreferenceStore preferenceStore = new PreferenceStore();

  private SharedUiPlugin() {
  }

  public static SharedUiPlugin getDefault() {
    return DEFAULT;
  }

  public IPreferenceStore getPreferenceStore() {
    return preferenceStore;
  }

}
