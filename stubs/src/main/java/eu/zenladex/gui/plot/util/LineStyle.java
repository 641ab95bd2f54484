// Stand-in for the ZenlaDex platform's plot enum LineStyle (not served).
package eu.zenladex.gui.plot.util;

public enum LineStyle { SOLID, DASH, DOT }
