// Stand-in for PyDev's nature of an interpreter outside any project (PyDev is a host program, not served).
package org.python.pydev.plugin.nature;

import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.core.IInterpreterManager;
import org.python.pydev.core.IPythonNature;

public class SystemPythonNature implements IPythonNature {

  /**
   * Arguments ignored here, unlike PyDev.
   */
  public SystemPythonNature(IInterpreterManager manager, IInterpreterInfo info) {
  }

}
