// Stand-in for PyDev's indentation preferences (PyDev is a host program, not served).
package org.python.pydev.core;

public interface IIndentPrefs {
}
