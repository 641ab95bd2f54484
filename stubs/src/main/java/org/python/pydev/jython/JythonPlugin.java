// Stand-in for PyDev's Jython plug-in (PyDev is a host program, not served): its bundle folder is the Jython home of
// org.jython.JythonPlugin.
package org.python.pydev.jython;

import java.io.File;

import org.eclipse.core.runtime.IPath;

public final class JythonPlugin {

  private JythonPlugin() {
  }

  public static BundleInfoLike getBundleInfo() {
    return relative -> new File(org.jython.JythonPlugin.getJythonPath(), relative.toOSString());
  }

  /** The plug-in's bundle information. */
  public interface BundleInfoLike {

    File getRelativePath(IPath relative);

  }

}
