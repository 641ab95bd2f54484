// Stand-in for the ZenlaDex platform's plot enum Position (not served).
package eu.zenladex.gui.plot.util;

public enum Position { TOP, BOTTOM, LEFT, RIGHT }
