/*
 * Exercises the chart part of the scripting API against the running host: xy and parallel charts
 * are created, cloned and deleted, and their axes, legend and series are set. Each test opens a
 * script session, builds table 'data' with double columns x and y and integer column z, and
 * completes the session afterwards. Results are checked through the API and on the chart objects
 * the chart manager holds.
 */
package eu.zenladex.grapher.example;

import static eu.zenladex.grapher.scripting.log.ScriptLogEntry.ScriptLogLevel.ERROR;
import static eu.zenladex.grapher.scripting.log.ScriptLogEntry.ScriptLogLevel.WARNING;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import eu.zenladex.grapher.scripting.api.*;
import eu.zenladex.grapher.scripting.internal.ScriptManager;
import eu.zenladex.gui.charts.IChartManager;
import eu.zenladex.gui.charts.library.ParallelChart;
import eu.zenladex.gui.charts.library.XYChart;

import java.util.Arrays;
import java.util.function.Function;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChartApiTest extends HostTestSupport {
  IScript s;
  View v;
  Column x, y, z;

  @BeforeEach
  void begin() {
    // begin opens the script session that every API call here runs in, and complete ends it. While
    // it is open, the run handler refuses to start a macro.
    s = context.get(ScriptManager.class).begin();
    Table t = s.createTable("data", true);
    x = t.createColumn("x", "double");
    y = t.createColumn("y", "double");
    z = t.createColumn("z", "integer");
    v = t.getView();
  }

  @AfterEach
  void complete() { context.get(ScriptManager.class).complete(); }

  /**
   * Renders the mapped names the way List.toString does; for example, series named l and b give
   * "[l, b]".
   */
  static <T> String names(T[] a, Function<T, String> f) { return Stream.of(a).map(f).toList().toString(); }
  /**
   * Looks up, by name, the chart object behind a script chart. Null means the chart manager no
   * longer holds it.
   */
  static Object model(String chart) { return context.get(IChartManager.class).getChartByName(chart); }

  @Test
  void chartsOfBothKindsAreCreatedFoundClonedAndDeleted() {
    assertArrayEquals(new String[] { "parallel", "xy" }, s.listChartTemplates());
    Chart a = s.createChart("a", "xy");
    a.setScalarProperty("title", "T");
    a.createSeries("s", "line", v, new Column[] { x, y });
    assertEquals("Chart 'a'", s.getChart("a").toString());
    // The clone copies the title and series of a, so b reports title T and series s.
    Chart b = a.clone("b");
    assertEquals("b", b.getName());
    assertEquals("T", s.getChart("b").getScalarProperty("title"));
    assertEquals("[s]", names(b.listSeries(), Series::getName));
    Chart p = s.createChart("p", "parallel");
    assertEquals("p2", p.clone("p2").getName());
    assertEquals(ParallelChart.class, model("p2").getClass());
    s.deleteChart("b");
    // deleteChart takes either a name or a Chart, and both forms remove the chart from the
    // manager.
    s.deleteChart(p);
    assertNull(model("b"));
    assertNull(model("p"));
    // With the third argument true, the name a is reused and the xy chart gives way to a parallel
    // one. The two-argument form is refused for an existing name, as the error test shows.
    s.createChart("a", "parallel", true);
    assertEquals(ParallelChart.class, model("a").getClass());
  }

  @Test
  void axesKeepLabelRangeColourAndFont() {
    Chart c = s.createChart("ax", "xy");
    assertEquals("[x, y, z]", names(c.listAxes(), Axis::getName));
    Axis ax = c.getAxis("x").setLabel("X").setRange(1, 5);
    assertSame(c, ax.getChart());
    // Font style 'bold italic' is stored as 'bold|italic', and a colour name such as 'red' reads
    // back as '#ff0000'.
    ax.setScalarProperty("color", "#102030").setScalarProperty("label.font.size", 14)
        .setScalarProperty("label.font.style", "bold italic").setScalarProperty("style", "dash");
    Axis again = s.getChart("ax").getAxis("x");
    // The range prints with six decimals, so 1 and 5 appear as 1.000000 and 5.000000.
    assertEquals("Axis x in 'ax': X (1.000000, 5.000000)", again.toString());
    assertEquals("#102030", again.getScalarProperty("color"));
    assertEquals(14, again.getScalarProperty("label.font.size"));
    assertEquals("bold|italic", again.getScalarProperty("label.font.style"));
    assertEquals("dash", again.getScalarProperty("style"));
    assertEquals("#ff0000", ax.setScalarProperty("color", "red").getScalarProperty("color"));
  }

  @Test
  void legendVisibilityAndPosition() {
    Legend l = s.createChart("leg", "xy").getLegend();
    assertEquals("[position, visible]", Arrays.toString(l.listScalarProperties()));
    l.setVisible(false).setScalarProperty("position", "top");
    assertEquals("Legend in 'leg'(hidden)", l.toString());
    assertEquals("top", s.getChart("leg").getLegend().getScalarProperty("position"));
    assertEquals(false, l.getScalarProperty("visible"));
  }

  @Test
  void seriesOnAChartOfSeries() {
    Chart c = s.createChart("xy", "xy");
    assertArrayEquals(new String[] { "bubble", "line" }, c.listSeriesTemplates());
    Series line = c.createSeries("l", "line", v, new Column[] { x, y });
    // The series names its view and the view's table. A table's default view is called 'View'.
    assertEquals("Series 'l' from 'View' in 'data'", line.toString());
    assertEquals("[x, y]", names(line.listColumns(), Column::getName));
    assertEquals("y", line.getColumn("y").getName());
    assertEquals("data", line.getView().getTable().getName());
    // The setters return the series, so renaming and styling can be chained. getSeries then finds
    // the series under its new name.
    line.setName("line").setScalarProperty("line.color", "#00ff00").setScalarProperty("line.style", "dot")
        .setScalarProperty("marker.shape", "square").setScalarProperty("aggregation", "max");
    Series got = c.getSeries("line");
    assertEquals("[#00ff00, dot, square, max]", Stream.of("line.color", "line.style", "marker.shape", "aggregation")
        .map(got::getScalarProperty).toList().toString());
    Series bubble = c.createSeries("b", "bubble", v, new Column[] { x, y, z });
    assertEquals("[x, y, z]", names(bubble.listColumns(), Column::getName));
    assertFalse(Arrays.asList(bubble.listScalarProperties()).contains("line.color"));
    bubble.setScalarProperty("marker.color", "#11223344").setScalarProperty("marker.shape", "triangle");
    assertEquals("#11223344", bubble.getScalarProperty("marker.color"));
    assertEquals("triangle", bubble.getScalarProperty("marker.shape"));
    assertEquals("[line, b]", names(c.listSeries(), Series::getName));
    // deleteSeries takes a name or a Series and returns the chart. The XYChart held by the manager
    // loses its series as well.
    c.deleteSeries("line").deleteSeries(bubble);
    assertEquals(0, c.listSeries().length);
    assertEquals(0, ((XYChart) model("xy")).getSeries().size());
    Series noSize = c.createSeries("n", "bubble", v, new Column[] { x, y }); // its optional size column unset
    assertEquals("[x, y]", names(noSize.listColumns(), Column::getName));
  }

  @Test
  void theSingleSeriesOfAChartOfAxes() {
    Chart c = s.createChart("par", "parallel");
    // A parallel chart holds one series. The name 'ignored' is dropped with a warning, and the
    // columns z and x become its axes in that order.
    Series g = c.createSeries("ignored", "any", v, new Column[] { z, x });
    waitForLog(WARNING, "ignored parameter 'ignored'");
    assertEquals("[z, x]", names(c.listAxes(), Axis::getName));
    assertEquals("x", c.getAxis("x").getLabel());
    assertEquals("View", c.listSeries()[0].getView().getName());
    assertNull(c.getSeries("any").getName());
    // The series lists no columns and logs an error, while its columns remain as the chart's axes.
    assertEquals(0, g.listColumns().length);
    waitForLog(ERROR, "The series for this template have no column");
    assertNull(c.getAxis("w"));
    waitForLog(ERROR, "No Axis found with the name 'w'");
    ParallelChart real = (ParallelChart) model("par");
    // The table graph takes its intensity from the first column, z, and shows its table as
    // Project/data.
    assertEquals("z Project/data", real.getTableGraph().getIntensity() + " " + real.getTableGraph().getTable());
    // Deleting the only series clears both the model's axes and its table.
    c.deleteSeries(g);
    assertEquals(0, real.getAxis().size());
    assertNull(real.getTableGraph().getTable());
  }

  @Test
  void errorsAreLoggedAndGiveNull() {
    Chart c = s.createChart("err", "xy");
    // Refused calls return null, and their errors reach the log through the event broker, so each
    // one is awaited with waitForLog.
    assertNull(s.createChart("e2", "pie"));
    waitForLog(ERROR, "The template 'pie' is not on the available ones");
    // Without the third argument true, the existing name err is refused.
    assertNull(s.createChart("err", "parallel"));
    waitForLog(ERROR, "Unable to create chart 'err'");
    assertNull(c.clone("err"));
    waitForLog(ERROR, "Unable to clone chart as 'err'");
    assertNull(c.getAxis("w"));
    waitForLog(ERROR, "The axis 'w' does not exist in this template");
    assertNull(c.createSeries("s", "pie", v, new Column[] { x, y }));
    waitForLog(ERROR, "The series template 'pie' is not on the available ones");
    assertNull(c.getScalarProperty("colour"));
    waitForLog(ERROR, "The chart has not the property 'colour'");
    Axis ax = c.getAxis("y");
    // Both errors are awaited, so the second setter in the chain still runs after the first is
    // refused. Here 3 is not a colour and 'big' is not a font size.
    ax.setScalarProperty("color", 3).setScalarProperty("label.font.size", "big");
    waitForLog(ERROR, "The axis has not the property 'color' or the parameter type is incorrect");
    waitForLog(ERROR, "The axis has not the property 'label.font.size'");
    c.getLegend().setScalarProperty("position", "middle");
    waitForLog(ERROR, "The legend has not the property 'position'");
    // After the refused set, the y axis still reads '#000000'.
    assertEquals("#000000", ax.getScalarProperty("color"));
  }
}
