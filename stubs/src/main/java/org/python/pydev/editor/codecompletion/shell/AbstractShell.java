// Stand-in for PyDev's code completion shells (PyDev is a host program, not served): no shell process is started.
package org.python.pydev.editor.codecompletion.shell;

import org.python.pydev.core.IPythonNature;

public abstract class AbstractShell {

  public static int[] getAllShellIds() {
    return new int[] {0};
  }

  public static void getServerShell(IPythonNature nature, int id) {
  }

}
