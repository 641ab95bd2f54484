// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): a chart made of series.
package eu.zenladex.gui.charts.library;

import eu.zenladex.gui.charts.IChart;

import java.util.List;

public interface IChartWithSeries<S extends ITableSeries> extends IChart {
  List<S> getSeries();
  void addSeries(S series);
  void removeSeries(S series);
}
