// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): a series whose columns are x and y (an unset column is the empty name).
package eu.zenladex.gui.charts.library;

import eu.zenladex.gui.charts.library.utils.TableReference;
import eu.zenladex.gui.plot.ISeriesProperties;

import java.util.List;

public class XYSeries extends TableReference implements ITableSeries {
  private final ISeriesProperties properties;
  private String x = "", y = "";

  public XYSeries(ISeriesProperties properties) { this.properties = properties; }

  @Override
  public ISeriesProperties getProperties() { return properties; }
  @Override
  public Iterable<String> listMandatoryProperties() { return List.of("x", "y"); }
  @Override
  public Iterable<String> listOptionalProperties() { return List.of(); }
  @Override
  public void dispose() {
    setTable(null);
    setView(null);
  }

  public String getX() { return x; }
  public void setX(String x) { this.x = x; }
  public String getY() { return y; }
  public void setY(String y) { this.y = y; }
}
