// Stand-in for PyDev's interpreter info (PyDev is a host program, not served).
package org.python.pydev.core;

public interface IInterpreterInfo {

  String getName();

}
