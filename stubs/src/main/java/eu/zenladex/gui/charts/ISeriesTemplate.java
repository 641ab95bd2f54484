// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): a series template.
package eu.zenladex.gui.charts;

public interface ISeriesTemplate {}
