// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): the "xy" template, a chart of series with x/y axes and a legend.
package eu.zenladex.gui.charts.library;

import eu.zenladex.gui.plot.templates.XYGraphProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYChart implements IChartWithSeries<ITableSeries>, Serializable {
  private String name;
  private final XYGraphProperties properties = new XYGraphProperties();
  private final List<ITableSeries> series = new ArrayList<>();

  public XYChart(String name) { this.name = name; }

  @Override
  public String getName() { return name; }
  @Override
  public void setName(String name) { this.name = name; }
  @Override
  public XYGraphProperties getProperties() { return properties; }
  @Override
  public List<ITableSeries> getSeries() { return series; }
  @Override
  public void addSeries(ITableSeries s) { series.add(s); }
  @Override
  public void removeSeries(ITableSeries s) { series.remove(s); }
}
