// Stand-in for the Jython plug-in of the host (not served): the Jython home is an empty directory under java.io.tmpdir,
// Jython's standard library being inside the served jython-standalone jar.
package org.jython;

import java.io.File;

public final class JythonPlugin {

  private JythonPlugin() {
  }

  public static String getJythonPath() {
    File home = new File(System.getProperty("java.io.tmpdir"), "jython-home");
    home.mkdirs();
    return home.getAbsolutePath();
  }

}
