// Stand-in for PyDev's cache of editor colours and styles (PyDev is a host program, not served).
package org.python.pydev.ui;

public class ColorAndStyleCache {
}
