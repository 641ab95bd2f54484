// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): the "parallel" template, one table graph coloured by an intensity column and one axis per column.
package eu.zenladex.gui.charts.library;

import eu.zenladex.gui.charts.library.utils.ATableAxis;
import eu.zenladex.gui.charts.library.utils.ATableGraph;
import eu.zenladex.gui.plot.templates.AGraphProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParallelChart implements IChartWithAxis<ParallelChart.Axis, ParallelChart.Graph>, Serializable {
  public static class Axis extends ATableAxis {}
  public static class Graph extends ATableGraph {}
  public static class Properties extends AGraphProperties {}

  private String name;
  private final Properties properties = new Properties();
  private final Graph graph = new Graph();
  private final List<Axis> axes = new ArrayList<>();

  public ParallelChart(String name) { this.name = name; }

  @Override
  public String getName() { return name; }
  @Override
  public void setName(String name) { this.name = name; }
  @Override
  public Properties getProperties() { return properties; }
  @Override
  public List<Axis> getAxis() { return axes; }
  @Override
  public Graph getTableGraph() { return graph; }
  @Override
  public Axis createAxis() { return new Axis(); }
  @Override
  public void addAxis(Axis axis) { axes.add(axis); }
  @Override
  public void removeAxis(Axis axis) { axes.remove(axis); }
}
