// Stand-in for PyDev's preference access (PyDev is a host program, not served): the PydevPlugin store.
package org.python.pydev.plugin.preferences;

import org.eclipse.jface.preference.IPreferenceStore;
import org.python.pydev.plugin.PydevPlugin;

public final class PydevPrefs {

  private PydevPrefs() {
  }

  /**
   * Unchained here, unlike PyDev.
   */
  public static IPreferenceStore getChainedPrefStore() {
    return PydevPlugin.getDefault().getPreferenceStore();
  }

}
