// Stand-in for the ZenlaDex platform's plot enum BubbleShape (not served).
package eu.zenladex.gui.plot.util;

public enum BubbleShape { CIRCLE, SQUARE, TRIANGLE }
