// Stand-in for the ZenlaDex platform's plot enum MarkerShape (not served).
package eu.zenladex.gui.plot.util;

public enum MarkerShape { CIRCLE, SQUARE, TRIANGLE }
