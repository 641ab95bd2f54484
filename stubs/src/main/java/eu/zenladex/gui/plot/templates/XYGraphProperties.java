// Stand-in for the ZenlaDex platform's plot properties (not served; nothing is drawn): the properties of an x/y chart: its axes and legend.
package eu.zenladex.gui.plot.templates;

import eu.zenladex.gui.plot.axis.AxisProperties;
import eu.zenladex.gui.plot.legend.LegendProperties;

public class XYGraphProperties extends AGraphProperties {
  private final AxisProperties axisX = new AxisProperties(), axisY = new AxisProperties(), axisZ = new AxisProperties();
  private final LegendProperties legend = new LegendProperties();

  public AxisProperties getAxisX() { return axisX; }
  public AxisProperties getAxisY() { return axisY; }
  public AxisProperties getAxisZ() { return axisZ; }
  public LegendProperties getLegend() { return legend; }
}
