// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): a chart template.
package eu.zenladex.gui.charts;

public interface IChartTemplate {}
