// Stand-in for the ZenlaDex platform's plot enum CategoryModality (not served): how values of a category aggregate.
package eu.zenladex.gui.plot.util.modality;

public enum CategoryModality { SUM, AVERAGE, COUNT, MIN, MAX }
