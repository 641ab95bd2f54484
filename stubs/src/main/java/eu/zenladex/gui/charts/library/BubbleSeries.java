// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): a bubble series (x, y and an optional size column).
package eu.zenladex.gui.charts.library;

import eu.zenladex.gui.plot.series.bubble3D.ABubble3DSeriesProperties;

import java.util.List;

public class BubbleSeries extends XYSeries {
  private String size = "";

  public BubbleSeries() { super(new ABubble3DSeriesProperties()); }

  @Override
  public Iterable<String> listOptionalProperties() { return List.of("size"); }

  public String getSize() { return size; }
  public void setSize(String size) { this.size = size; }
}
