// Stand-in for PyDev's Python nature interface (PyDev is a host program, not served): the version of the Jython
// interpreter the stand-in interpreter manager reports.
package org.python.pydev.core;

public interface IPythonNature {

  String JYTHON_VERSION_2_7 = "jython 2.7";

}
