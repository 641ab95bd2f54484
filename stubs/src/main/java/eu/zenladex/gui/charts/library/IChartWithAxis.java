// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): a chart with one table graph and one axis per column.
package eu.zenladex.gui.charts.library;

import eu.zenladex.gui.charts.IChart;
import eu.zenladex.gui.charts.library.utils.ATableAxis;
import eu.zenladex.gui.charts.library.utils.ATableGraph;

import java.util.List;

public interface IChartWithAxis<A extends ATableAxis, G extends ATableGraph> extends IChart {
  List<A> getAxis();
  G getTableGraph();
  A createAxis();
  void addAxis(A axis);
  void removeAxis(A axis);
}
