// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): the project's charts and the chart and series templates.
package eu.zenladex.gui.charts;

import eu.zenladex.gui.charts.library.BubbleSeries;
import eu.zenladex.gui.charts.library.ITableSeries;
import eu.zenladex.gui.charts.library.ParallelChart;
import eu.zenladex.gui.charts.library.XYChart;
import eu.zenladex.gui.charts.library.XYSeries;
import eu.zenladex.gui.plot.series.SeriesProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;
import java.util.function.Supplier;

public interface IChartManager {
  IChart getChartByName(String name);
  IChart clone(IChart chart, String name) throws Exception;
  Collection<String> getSeriesTemplateIDs(IChartTemplate template);
  Optional<? extends ISeriesTemplate> getSeriesTemplate(String fullId);
  ITableSeries createNewSeries(ISeriesTemplate template, String name);
  Collection<String> getChartTemplateIDs();
  void remove(IChart chart);
  Optional<? extends IChartTemplate> getChartTemplate(String fullId);
  Optional<? extends IChartTemplate> getChartTemplate(Class<? extends IChart> chartClass);
  IChart createNewChart(IChartTemplate template, String name);

  /** Charts kept in memory; templates "xy" (series "line", "bubble") and "parallel" (one axis per column). */
  class Impl implements IChartManager {
    record ChartTemplate(String id, Class<? extends IChart> chartClass, Function<String, IChart> factory, List<String> seriesIds) implements IChartTemplate {}
    record SeriesTemplate(String id, Supplier<ITableSeries> factory) implements ISeriesTemplate {}

    private static final String T = "eu.zenladex.gui.charts.template.", S = "eu.zenladex.gui.charts.series.";
    private final List<ChartTemplate> templates = List.of(
      new ChartTemplate(T + "xy", XYChart.class, XYChart::new, List.of(S + "line", S + "bubble")),
      new ChartTemplate(T + "parallel", ParallelChart.class, ParallelChart::new, List.of()));
    private final List<SeriesTemplate> seriesTemplates = List.of(
      new SeriesTemplate(S + "line", () -> new XYSeries(new SeriesProperties())),
      new SeriesTemplate(S + "bubble", BubbleSeries::new));
    private final List<IChart> charts = new CopyOnWriteArrayList<>();

    @Override
    public IChart getChartByName(String name) {
      return charts.stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
    }

    /** A deep copy (through Java serialization) added under the given name. */
    @Override
    public IChart clone(IChart chart, String name) throws Exception {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) { out.writeObject(chart); }
      IChart copy;
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) { copy = (IChart) in.readObject(); }
      copy.setName(name);
      charts.add(copy);
      return copy;
    }

    @Override
    public Collection<String> getSeriesTemplateIDs(IChartTemplate template) { return ((ChartTemplate) template).seriesIds(); }

    @Override
    public Optional<? extends ISeriesTemplate> getSeriesTemplate(String fullId) {
      return seriesTemplates.stream().filter(t -> t.id().equals(fullId)).findFirst();
    }

    @Override
    public ITableSeries createNewSeries(ISeriesTemplate template, String name) {
      ITableSeries series = ((SeriesTemplate) template).factory().get();
      series.getProperties().setName(name);
      return series;
    }

    @Override
    public Collection<String> getChartTemplateIDs() { return templates.stream().map(ChartTemplate::id).toList(); }

    @Override
    public void remove(IChart chart) { charts.remove(chart); }

    @Override
    public Optional<? extends IChartTemplate> getChartTemplate(String fullId) {
      return templates.stream().filter(t -> t.id().equals(fullId)).findFirst();
    }

    @Override
    public Optional<? extends IChartTemplate> getChartTemplate(Class<? extends IChart> chartClass) {
      return templates.stream().filter(t -> t.chartClass() == chartClass).findFirst();
    }

    @Override
    public IChart createNewChart(IChartTemplate template, String name) {
      IChart chart = ((ChartTemplate) template).factory().apply(name);
      charts.add(chart);
      return chart;
    }
  }
}
