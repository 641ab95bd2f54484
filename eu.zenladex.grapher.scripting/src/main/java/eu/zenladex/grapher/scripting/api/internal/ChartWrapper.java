/*
 * Exposes a GUI chart to scripts through the Chart interface by wrapping the real IChart and
 * turning each script call into reads or changes on that chart. Every public method first checks
 * the shared interrupt flag; a ScriptInterruptedException is logged and rethrown, while any other
 * exception is logged as an error and replaced by a fallback result (null, an empty array, or
 * this). Changes to the GUI model run inside syncExec on the SWT display, and failures are carried
 * back through an AtomicReference and rethrown on the calling thread. Two chart shapes are
 * handled: IChartWithSeries charts hold many named series and fixed x/y/z axes read as named
 * properties, while IChartWithAxis charts hold a single unnamed table graph with one axis per
 * column. Child wrappers are built by ContextInjectionFactory from a short-lived local context
 * that carries the objects to inject and is disposed once the wrapper exists.
 */
package eu.zenladex.grapher.scripting.api.internal;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import eu.zenladex.grapher.scripting.api.Axis;
import eu.zenladex.grapher.scripting.api.Chart;
import eu.zenladex.grapher.scripting.api.Column;
import eu.zenladex.grapher.scripting.api.Legend;
import eu.zenladex.grapher.scripting.api.Series;
import eu.zenladex.grapher.scripting.api.View;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.log.ScriptLogger;
import eu.zenladex.grapher.scripting.utils.ScriptingUtils;
import eu.zenladex.gui.charts.IChart;
import eu.zenladex.gui.charts.IChartManager;
import eu.zenladex.gui.charts.IChartTemplate;
import eu.zenladex.gui.charts.ISeriesTemplate;
import eu.zenladex.gui.charts.library.IChartWithAxis;
import eu.zenladex.gui.charts.library.IChartWithSeries;
import eu.zenladex.gui.charts.library.ITableSeries;
import eu.zenladex.gui.charts.library.utils.ATableAxis;
import eu.zenladex.gui.charts.library.utils.ATableGraph;
import eu.zenladex.gui.charts.library.utils.ITableReference;
import eu.zenladex.gui.charts.library.utils.TableReference;
import eu.zenladex.gui.plot.axis.AxisProperties;
import eu.zenladex.gui.plot.legend.LegendProperties;
import eu.zenladex.gui.plot.templates.AGraphProperties;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.ErrorReport;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Each method tests IChartWithSeries before IChartWithAxis, so a chart implementing both
 * interfaces always takes the series path.
 */
public class ChartWrapper extends AWrapper<IChart> implements Chart {
  
  /** The charts manager */
  @Inject
  private IChartManager chartManager;
  
  /** The current selected chart template */
  @Inject
  private IChartTemplate template;
  
  /** Pass a chart to the wrapper */
  @Inject
  ChartWrapper(IChart realObject) { super(realObject); }
  
  /**
   * Returns the real chart's name, after the interrupt check so a stopped script fails here
   * instead of reading the chart.
   */
  @Override
  public String getName() {
    try {
      // A set interrupt flag raises the exception on purpose so the catch below logs the
      // interruption and lets it reach the caller, where a generic handler would have swallowed
      // it.
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      IChart chart = getReal();
      return chart.getName();
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      // Rethrown rather than turned into a fallback value, so the script actually stops.
      throw e;
    }
  }
  
  //
  // 1. Manipulating the chart
  //
  
  /** Clone the current chart */
  @Override
  public Chart clone(final String name) {
    
    // The duplicate-name check runs before any GUI work; a taken name raises an exception, which
    // is logged under "Chart::clone" and makes the method return null without cloning.
    try {
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      
      // because the name must be unique, then the chartName should be inexistent
      if(chartManager.getChartByName(name) != null) throw new Exception("Unable to clone chart as '" + name + "', name is duplicated");
      
      // The lambda cannot assign local variables or throw checked exceptions, so its result and
      // its failure are handed out through these references; syncExec blocks until the lambda has
      // run, so reading them afterwards sees its outcome.
      final AtomicReference<Exception> guiException = new AtomicReference<>();
      final AtomicReference<IChart> guiObject = new AtomicReference<>();
      
      SwtUtils.getDisplay().syncExec(() -> {
        try {
          // Fire the cloning in the GUI thread
          IChart clonedRealChart = chartManager.clone(getReal(), name);
          guiObject.set(clonedRealChart);
        } catch(Exception e) { guiException.set(e); }
      });
      
      // A failure on the GUI thread is rethrown on the script thread with the message built by the
      // logging utility, so it lands in the generic catch below.
      if(guiException.get() != null) throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
      
      // Then create a context and a chart in it
      IEclipseContext localContext = EclipseContextFactory.create();
      // The new wrapper receives the cloned IChart and this wrapper's own injected template; no
      // template is looked up for the clone.
      localContext.set(IChart.class, guiObject.get());
      localContext.set(IChartTemplate.class, template);
      // Values in localContext are used first, and anything else the new wrapper injects, such as
      // chartManager, is resolved from the inherited context.
      Chart chartWrapper = ContextInjectionFactory.make(ChartWrapper.class, context, localContext);
      // The local context is only needed while make runs, so it is disposed right after.
      localContext.dispose();
      // The log line names the source chart first and the new name second.
      logger.logInfo("Chart '" + getReal().getName() + "' cloned as '" + name + "'.");
      return chartWrapper;
      
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
      
    } catch(Exception e) { logger.logError("Chart::clone",e.getMessage()); }
    
    // Reached only after a non-interrupt error has been logged.
    return null;
  }
  
  //
  // 2. Manipulating the axes
  //
  
  /** Return a list of axes on which the data are transformed */
  @Override
  public Axis[] listAxes() {
    // Returns wrappers for every axis the chart exposes; an error is logged and gives an empty
    // array.
    try {
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      
      // Case 1: templates with series
      if(getReal() instanceof IChartWithSeries) {
        // Each name is read as a property of the graph properties; a missing one throws
        // NoSuchMethodException, which is reported and skipped, so if axisZ is absent the result
        // holds only the x and y wrappers.
        String[] props = { "axisX", "axisY", "axisZ" };
        AGraphProperties graph = getReal().getProperties();
        ImmutableList.Builder<Axis> axes = ImmutableList.builder();
        
        // The try sits inside the loop body, so one missing axis does not stop the remaining ones.
        for(String prop : props) try {
          AxisProperties axisProperties = (AxisProperties) ScriptingUtils.getInternalValue(graph, prop);
          
          // Scripts see the short letter, so "axisY" is exposed as "y"; getAxis maps the letters
          // back the other way.
          if(prop.equals("axisX")) prop = "x";
          if(prop.equals("axisY")) prop = "y";
          if(prop.equals("axisZ")) prop = "z";
          
          // AxisWrapper is injected with this chart, the script-facing axis name and the axis
          // properties.
          IEclipseContext localContext = EclipseContextFactory.create();
          localContext.set(Chart.class, this);
          localContext.set(String.class, prop);
          localContext.set(AxisProperties.class, axisProperties);
          
          Axis axisWrapper = ContextInjectionFactory.make(AxisWrapper.class, context, localContext);
          axes.add(axisWrapper);
          localContext.dispose();
          
        } catch(NoSuchMethodException e) { ErrorReport.report(e); }
        
        // The order follows props, so the axes come out as x, y, z.
        return axes.build().toArray(new Axis[0]);
      }
      
      // Case 2: templates with axis
      if(getReal() instanceof IChartWithAxis) {
        // The unchecked cast assumes the chart's axes are ATableAxis instances.
        @SuppressWarnings("unchecked") IChartWithAxis<ATableAxis,?> realChart = (IChartWithAxis<ATableAxis,?>) getReal();
        ImmutableList.Builder<Axis> axes = ImmutableList.builder();
        
        // One wrapper per table axis, named by its column name, in the order getAxis returns them.
        for(ATableAxis axis : realChart.getAxis()) {
          IEclipseContext localContext = EclipseContextFactory.create();
          localContext.set(Chart.class, this);
          localContext.set(String.class, axis.getColumnName());
          localContext.set(AxisProperties.class, axis.getProperties());
          
          Axis axisWrapper = ContextInjectionFactory.make(AxisWrapper.class, context, localContext);
          axes.add(axisWrapper);
          localContext.dispose();
        }
        
        return axes.build().toArray(new Axis[0]);
      }
      
      // This exception is caught below, logged, and turns into an empty array.
      throw new IllegalStateException("Internal incostentency");
      
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
      
    } catch(Exception e) { logger.logError("Chart::listAxes", e.getMessage()); }
    
    return new Axis[0];
  }
  
  /** Return an axis on which the data are transformed */
  @Override
  public Axis getAxis(String name) {
    // Accepts the short letters or the full property names for series charts; only column names
    // for axis charts.
    try {
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      
      // Case 1: templates with series
      if(getReal() instanceof IChartWithSeries) {
        // "x", "y" and "z" become "axisX", "axisY" and "axisZ"; any other name is used unchanged
        // as the property name.
        if(name.equals("x")) name = "axisX";
        if(name.equals("y")) name = "axisY";
        if(name.equals("z")) name = "axisZ";
        
        AGraphProperties graph = getReal().getProperties();
        ImmutableList.Builder<Axis> axes = ImmutableList.builder();
        
        try {
          // For "y" the property "axisY" is read, then the name is shortened back to "y" so the
          // wrapper is named the same way listAxes names it.
          AxisProperties axisProperties = (AxisProperties) ScriptingUtils.getInternalValue(graph, name);
          
          if(name.equals("axisX")) name = "x";
          if(name.equals("axisY")) name = "y";
          if(name.equals("axisZ")) name = "z";
          
          IEclipseContext localContext = EclipseContextFactory.create();
          localContext.set(Chart.class, this);
          localContext.set(String.class, name);
          localContext.set(AxisProperties.class, axisProperties);
          
          Axis axisWrapper = ContextInjectionFactory.make(AxisWrapper.class, context, localContext);
          axes.add(axisWrapper);
          localContext.dispose();
          return axisWrapper;
          
        } catch(NoSuchMethodException e) {}
        
        // Reached when the property is missing; the message then shows the long form, so a missing
        // "z" is reported as 'axisZ'.
        throw new Exception("The axis '" + name + "' does not exist in this template");
      }
      
      // Case 2: templates with axis
      if(getReal() instanceof IChartWithAxis) {
        @SuppressWarnings("unchecked") IChartWithAxis<ATableAxis,?> realChart = (IChartWithAxis<ATableAxis,?>) getReal();
        // Matches the column name exactly, with no short-letter mapping, and returns the first
        // match.
        for(ATableAxis axis : realChart.getAxis()) if(axis.getColumnName().equals(name)) {
          IEclipseContext localContext = EclipseContextFactory.create();
          localContext.set(Chart.class, this);
          localContext.set(String.class, name);
          localContext.set(AxisProperties.class, axis.getProperties());
          
          Axis axisWrapper = ContextInjectionFactory.make(AxisWrapper.class, context, localContext);
          localContext.dispose();
          return axisWrapper;
        }
        
        // No column matched; the error is logged and null is returned.
        throw new Exception("No Axis found with the name '" + name + "'");
      }
      
      throw new IllegalStateException("Internal incostentency");
      
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
      
    } catch(Exception e) { logger.logError("Chart::getAxis", e.getMessage());  }
    
    return null;
  }
  
  //
  // 3. Manipulating the legend
  //  
  
  /** Return the object controlling the legend */
  @Override
  public Legend getLegend() {
    // Reads the "legend" property of the graph properties; a template without it raises
    // NoSuchMethodException, which becomes a readable error, is logged, and gives null.
    try {
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      AGraphProperties graph = getReal().getProperties();
      
      try {
        LegendProperties legendReal = (LegendProperties) ScriptingUtils.getInternalValue(graph, "legend");
        IEclipseContext localContext = EclipseContextFactory.create();
        localContext.set(Chart.class, this);
        localContext.set(LegendProperties.class, legendReal);
        // LegendWrapper is injected with this chart and the legend properties.
        Legend legendWrapper = ContextInjectionFactory.make(LegendWrapper.class, context, localContext);
        localContext.dispose();
        return legendWrapper;
      } catch(NoSuchMethodException e) { throw new Exception("The legend does not exist for this template"); }
      
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
      
    } catch(Exception e) { logger.logError("Chart::getLegend",e.getMessage()); }
    
    return null;
  }
  
  //
  // 4. Manipulating the series
  //
  
  /** Return a list of series showed on the graph */
  @Override
  public Series[] listSeries() {
    // Series charts yield one wrapper per real series; axis charts yield their single table graph.
    try {
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      
      // Case 1: templates with series
      if(getReal() instanceof IChartWithSeries) {
        @SuppressWarnings("unchecked") IChartWithSeries<ITableSeries> realChart = (IChartWithSeries<ITableSeries>) getReal();
        ImmutableList.Builder<Series> series = ImmutableList.builder();
        
        // Each SeriesWrapper here is injected only with the series as its ITableReference.
        for(ITableSeries s : realChart.getSeries()) {
          IEclipseContext localContext = EclipseContextFactory.create();
          localContext.set(ITableReference.class, s);
          Series seriesWrapper = ContextInjectionFactory.make(SeriesWrapper.class, context, localContext);
          series.add(seriesWrapper);
          localContext.dispose();
        }
        
        return series.build().toArray(new Series[0]);
      }
      
      // Case 2: templates with axis
      if(getReal() instanceof IChartWithAxis) {
        // The warning is logged on every call before the one wrapper is returned.
        logger.logWarning("Chart::listSeries", "This template has only one series");
        @SuppressWarnings("unchecked") IChartWithAxis<ATableAxis,ATableGraph> realChart = (IChartWithAxis<ATableAxis,ATableGraph>) getReal();
        ATableGraph g = realChart.getTableGraph();
        IEclipseContext localContext = EclipseContextFactory.create();
        localContext.set(ITableReference.class, g);
        Series seriesWrapper = ContextInjectionFactory.make(SeriesWrapper.class, context, localContext);
        localContext.dispose();
        
        return new Series[] { seriesWrapper };
      }
      
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
      
    } catch(Exception e) { logger.logError("Chart::listSeries", e.getMessage()); }
    
    // Returned after a logged error, and also when the chart implements neither interface, since
    // that path throws nothing.
    return new Series[0];
  }
  
  /** Return a series */
  @Override
  public Series getSeries(String name) {
    // Delegates the lookup to getSeriesInner; any failure is logged and gives null.
    try {
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      return getSeriesInner(name);
      
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
      
    } catch(Exception e) { logger.logError("Chart::getSeries",e.getMessage()); }
    
    return null;
  }
  
  /** Return a series */
  private Series getSeriesInner(String name) throws Exception {
    // Case 0: templates with series
    if(getReal() instanceof IChartWithSeries) {
      // Compares the series' property name with equals, so the match is case-sensitive, and with
      // duplicate names the first series in getSeries order wins.
      @SuppressWarnings("unchecked") IChartWithSeries<ITableSeries> realChart = (IChartWithSeries<ITableSeries>) getReal();
      for(ITableSeries s : realChart.getSeries()) if(s.getProperties().getName().equals(name)) {
        IEclipseContext localContext = EclipseContextFactory.create();
        localContext.set(ITableReference.class,s);
        Series seriesWrapper = ContextInjectionFactory.make(SeriesWrapper.class, context, localContext);
        localContext.dispose();
        return seriesWrapper;
      }
      
      // No series has that name; callers log this message.
      throw new Exception("No Series found with the name '" + name + "'");
    }
    
    // Case 1: templates with axis
    if(getReal() instanceof IChartWithAxis) {
      // The name only appears in the warning; the table graph is returned whatever was asked.
      logger.logWarning("Chart::getSeries","This template has only one series with no name: ignored parameter '" + name + "'");
      @SuppressWarnings("unchecked") IChartWithAxis<ATableAxis,ATableGraph> realChart = (IChartWithAxis<ATableAxis,ATableGraph>) getReal();
      ATableGraph g = realChart.getTableGraph();
      IEclipseContext localContext = EclipseContextFactory.create();
      localContext.set(ITableReference.class,g);
      Series seriesWrapper = ContextInjectionFactory.make(SeriesWrapper.class, context, localContext);
      localContext.dispose();
      return seriesWrapper;
    }
    
    // Reached only for a chart implementing neither interface.
    throw new IllegalStateException("Internal incostentency");
  }
  
  /** List of the valid templates */
  @Override
  public String[] listSeriesTemplates() {
    try {
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      
      // Asks for the series template IDs allowed by the injected chart template, strips the
      // package prefix and sorts them, so "eu.zenladex.gui.charts.series.X" is listed as "X", the
      // short form createSeries expects.
      String[] templates = Iterables.toArray(chartManager
        .getSeriesTemplateIDs(template)
        .stream()
        .map(ChartWrapper::getTemplateBasicName)
        .sorted()
        .collect(Collectors.toList()),String.class);
      
      return templates;
      
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
      
    } catch(Exception e) { logger.logError("API::listTemplates",e.getMessage()); }
    
    return new String[0];
  }
  
  /** Create a series, with a given template, binding the columns to the internal parameters */
  @Override
  public Series createSeries(final String name, String template, View view, final Column[] columns) {
    // Series charts get a new series bound to the columns by position; axis charts have their
    // single graph rebound and their axes rebuilt from the columns.
    try {
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      
      // Case 1: templates with series
      if(getReal() instanceof IChartWithSeries) {
        // The template parameter shadows the injected field, so here it is the short
        // series-template name.
        @SuppressWarnings("unchecked") IChartWithSeries<ITableSeries> realChart = (IChartWithSeries<ITableSeries>) getReal();
        
        // The prefix is added back before the lookup, so "X" is searched as
        // "eu.zenladex.gui.charts.series.X".
        Optional<? extends ISeriesTemplate> seriesTemplate = chartManager.getSeriesTemplate(getTemplateFullName(template));
        if(!seriesTemplate.isPresent()) throw new Exception("The series template '" + template + "' is not on the available ones");
        
        final ISeriesTemplate seriesTpl = seriesTemplate.get();
        // view must be a ViewWrapper whose table is a TableWrapper; another implementation throws
        // ClassCastException, which is logged and gives null.
        final String fullName = ((TableWrapper) view.getTable()).getTableFullName();
        final String viewName = ((ViewWrapper) view).getViewName();
        
        final AtomicReference<Exception> guiException = new AtomicReference<>();
        final AtomicReference<ITableSeries> guiObject = new AtomicReference<>();
        
        SwtUtils.getDisplay().syncExec( () -> {
          try {
            // Creation, naming, binding and adding all happen in one GUI-thread call.
            final ITableSeries newSeries = chartManager.createNewSeries(seriesTpl, name);
            guiObject.set(newSeries);
            newSeries.getProperties().setName(name);
            newSeries.setTable(fullName);
            newSeries.setView(viewName);
            // Properties are listed mandatory first, then optional, and columns are bound by
            // position in that order.
            List<String> props = ImmutableList.copyOf(
              Iterables.concat(
                newSeries.listMandatoryProperties(),
                newSeries.listOptionalProperties()));
            
            // With properties [a, b, c] and two columns, a gets column 0, b gets column 1 and c
            // stays unset; columns beyond the property count are ignored.
            int n = Math.min(props.size(), columns.length);
            for(int propIndex = 0; propIndex < n; propIndex++) {
              String prop = props.get(propIndex);
              ColumnWrapper column = (ColumnWrapper) columns[propIndex];
              String columnName = column.getColumnName();
              // A column that cannot be bound only logs a warning; the series is still created and
              // added.
              try { ScriptingUtils.setPropertyValue(newSeries, prop, columnName); }
              catch(Exception ex) { logger.logWarning("Chart::createSeries", "Cannot set column '" + columnName + "' to property '" + prop + "': " + ex.getMessage()); }
            }
            
            // The series joins the chart only after its table, view and columns are set.
            realChart.addSeries(newSeries);
            
          } catch(Exception ex) { guiException.set(ex); }
        });
        
        if(guiException.get() != null) throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
        
        IEclipseContext localContext = EclipseContextFactory.create();
        // The wrapper refers to the series created on the GUI thread.
        localContext.set(ITableReference.class,guiObject.get());
        Series seriesWrapper = ContextInjectionFactory.make(SeriesWrapper.class, context, localContext);
        localContext.dispose();
        return seriesWrapper;
      }
      
      // Case 2: templates with axis
      if(getReal() instanceof IChartWithAxis) {
        @SuppressWarnings("unchecked") IChartWithAxis<ATableAxis,ATableGraph> realChart = (IChartWithAxis<ATableAxis,ATableGraph>) getReal();
        
        // Axis charts have one unnamed series, so name is only echoed in the warning.
        logger.logWarning("Chart::createSeries", "This template has only one series with no name: ignored parameter '" + name + "'");
        final String fullName = ((TableWrapper) view.getTable()).getTableFullName();
        final String viewName = ((ViewWrapper) view).getViewName();
        final ATableGraph g = realChart.getTableGraph();
        final AtomicReference<Exception> guiException = new AtomicReference<>();
        
        // Create the series by assigning a table and a view
        // Then replace all the existing axes with one new axis per column
        // Finally assign the columns[0] to the intensity
        
        SwtUtils.getDisplay().syncExec( () -> {
          try {
            // The graph is pointed at the view's table and view before its axes are replaced.
            g.setTable(fullName);
            g.setView(viewName);
          } catch(Exception ex) { guiException.set(ex); }
        });
        
        if(guiException.get() != null) throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
        
        // List and delete all the axis from the template
        for(ATableAxis a : ImmutableList.copyOf(realChart.getAxis())) {
          // The axes are copied first so the list being looped over is not altered by removeAxis;
          // each removal runs in its own GUI-thread call.
          SwtUtils.getDisplay().syncExec( () -> {
            try { realChart.removeAxis(a); }
            catch(Exception ex) { guiException.set(ex); }
          });
          // The one guiException is checked after every step, so work stops at the first failure
          // and the steps already done stay applied.
          if(guiException.get() != null) throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
        }
        
        // Create new axes from the list of columns
        for(Column col : columns) {
          // Each column becomes a new axis named after the column and bound to it, so columns [A,
          // B] give axes A and B, in that order.
          ColumnWrapper columnWrapper = (ColumnWrapper) col;
          final String colName = columnWrapper.getColumnName();
          SwtUtils.getDisplay().syncExec( () -> {
            try {
              ATableAxis newAxis = realChart.createAxis();
              newAxis.getProperties().setAxisName(colName);
              newAxis.setTable(fullName);
              newAxis.setView(viewName);
              newAxis.setColumnName(colName);
              realChart.addAxis(newAxis);
            } catch(Exception ex) { guiException.set(ex); }
          });
          if(guiException.get() != null) throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
        }
        
        SwtUtils.getDisplay().syncExec( () -> {
          try {
            // The first column also becomes the intensity; with no columns the intensity is left
            // as it was and the chart ends with no axes.
            if(columns.length > 0) {
              ColumnWrapper firstColumn = (ColumnWrapper) columns[0];
              String columnName = firstColumn.getColumnName();
              g.setIntensity(columnName);
            }
          } catch(Exception ex) { guiException.set(ex); }
        });
        if(guiException.get() != null) throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
        
        IEclipseContext localContext = EclipseContextFactory.create();
        // Unlike the other series wrappers in this class, this one is also injected with this
        // chart.
        localContext.set(Chart.class,this);
        localContext.set(ITableReference.class,g);
        Series seriesWrapper = ContextInjectionFactory.make(SeriesWrapper.class, context, localContext);
        localContext.dispose();
        return seriesWrapper;
      }
      
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
      
    } catch(Exception e) { logger.logError("Chart::createSeries",e.getMessage()); }
    
    return null;
  }
  
  /** Delete a series from the chart */
  @Override
  public Chart deleteSeries(String name) {
    // Finds the series through getSeriesInner, so on axis charts the name is ignored and the
    // single series is cleared; an unknown name is logged and nothing changes.
    try {
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      Series series = getSeriesInner(name);
      deleteSeriesInner(series);
      
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
      
    } catch(Exception e) { logger.logError("Chart::deleteSeries",e.getMessage()); }
    
    // Returns this whether or not the deletion worked, so calls can be chained.
    return this;
  }
  
  /** Delete a series from the chart */
  @Override
  public Chart deleteSeries(Series series) {
    // Deletes through the given wrapper directly, with no name lookup.
    try {
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      deleteSeriesInner(series);
      
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
      
    } catch(Exception e) { logger.logError("Chart::deleteSeries",e.getMessage()); }
    
    return this;
  }
  
  /**
   * Shared by both deleteSeries methods; callers log whatever it throws.
   */
  private void deleteSeriesInner(final Series series) throws Exception {
  
    // Case 1: templates with series
    if(getReal() instanceof IChartWithSeries) {
      @SuppressWarnings("unchecked") IChartWithSeries<ITableSeries> realChart = (IChartWithSeries<ITableSeries>) getReal();
      // The series must be a SeriesWrapper whose real object is an ITableSeries.
      SeriesWrapper seriesWrapper = (SeriesWrapper) series;
      final ITableSeries realSeries = (ITableSeries) seriesWrapper.getReal();
      
      final AtomicReference<Exception> guiException = new AtomicReference<>();
      
      SwtUtils.getDisplay().syncExec( () -> {
        try {
          // The series is removed from the chart before it is disposed.
          realChart.removeSeries(realSeries);
          realSeries.dispose();
        } catch(Exception ex) { guiException.set(ex); }
      });
      
      if(guiException.get() != null) throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
      
      return;
    }
    
    // Case 2: templates with axes
    if(getReal() instanceof IChartWithAxis) {
      @SuppressWarnings("unchecked") IChartWithAxis<ATableAxis,ATableGraph> realChart = (IChartWithAxis<ATableAxis,ATableGraph>) getReal();
      
      // List and delete all the axis from the template
      for(final ATableAxis realAxis : ImmutableList.copyOf(realChart.getAxis())) {
        final AtomicReference<Exception> guiException = new AtomicReference<>();
        // Each axis is removed and disposed in its own GUI-thread call, and the loop stops at the
        // first failure.
        SwtUtils.getDisplay().syncExec( () -> {
          try {
            realChart.removeAxis(realAxis);
            realAxis.dispose();
          } catch(Exception ex) { guiException.set(ex); }
        });
        if(guiException.get() != null) throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
      }
      
      // The graph itself is kept; clearing its table and view is how the only series of an axis
      // chart is deleted.
      final ATableGraph g = realChart.getTableGraph();
      
      AtomicReference<Exception> guiException = new AtomicReference<>();
      // Here the try wraps the syncExec call itself, not the statements inside the lambda.
      try {
        SwtUtils.getDisplay().syncExec( () -> {
          g.setTable(null);
          g.setView(null);
        });
      } catch(Exception e) { guiException.set(e); }
      if(guiException.get() != null) throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
      
      return;
    }
    
    // Reached only for a chart implementing neither interface.
    throw new IllegalStateException("Internal incostentency");
  }
  
  //
  // 5. Manipulating the scalar properties
  //
  
  /** List of all scalar parameters */
  @Override
  public String[] listScalarProperties() {
    // Lists the property names of the graph properties object, sorted alphabetically; an error
    // gives an empty array.
    try {
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      String[] props = Iterables.toArray(ScriptingUtils.listProperties(getReal().getProperties()), String.class);
      Arrays.sort(props);
      return  props;
      
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
      
    } catch(Exception e) { logger.logError("Chart::listScalarProperties",e.getMessage()); }
    
    return new String[0];
  }
  
  /** Return the value of a scalar property */
  @Override
  public Object getScalarProperty(String name) {
    try {
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      AGraphProperties properties = getReal().getProperties();
      
      // A missing property raises NoSuchMethodException, which becomes a readable error; it is
      // logged and null is returned.
      try { return ScriptingUtils.getPropertyValue(properties, name); }
      catch(NoSuchMethodException e) { throw new Exception("The chart has not the property '" + name + "'"); }
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
      
    } catch(Exception e) { logger.logError("Chart::getScalarProperty", e.getMessage()); }
    
    return null;
  }
  
  /** Change the value for a scalar property, generic object as parameter */
  @Override
  public Chart setScalarProperty(String name, Object value) {
    // The setter runs on the GUI thread; NoSuchMethodException covers both an unknown name and a
    // value of the wrong type.
    try {
      if(manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
      
      final AGraphProperties properties = getReal().getProperties();
      final AtomicReference<Exception> guiException = new AtomicReference<>();
      
      SwtUtils.getDisplay().syncExec( () -> {
        try {
          ScriptingUtils.setPropertyValue(properties, name, value);
        } catch(NoSuchMethodException ex) {
          guiException.set(new RuntimeException("The chart has not the property '" + name + "' or the parameter type is incorrect"));
          
        } catch(Exception ex) { guiException.set(new Exception(ScriptLogger.LoggingUtils.wrap(ex))); }
      });
      
      // The failure saved on the GUI thread is rethrown here, logged below, and this is still
      // returned.
      if(guiException.get() != null) throw guiException.get();
      
      return this;
      
    } catch(ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
      
    } catch(Exception e) { logger.logError("Chart::setScalarProperty",e.getMessage()); }
    
    return this;
  }
  
  //
  // Utils
  //
  
  @Override
  protected String toStringInner() {
    // Formats the wrapper as Chart 'name' from the real chart's current name.
    IChart real = getReal();
    return String.format("Chart '%s'",real.getName());
  }
  
  /**
   * Adds the package prefix that getTemplateBasicName removes.
   */
  private static String getTemplateFullName(String template) { return "eu.zenladex.gui.charts.series." + template; }
  /**
   * replace removes every occurrence of the prefix, not only a leading one.
   */
  private static String getTemplateBasicName(String template) { return template.replace("eu.zenladex.gui.charts.series.",""); }
}
