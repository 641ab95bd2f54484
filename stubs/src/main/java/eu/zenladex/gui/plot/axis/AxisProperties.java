// Stand-in for the ZenlaDex platform's plot properties (not served; nothing is drawn): the properties of an axis (bean read by reflection).
package eu.zenladex.gui.plot.axis;

import eu.zenladex.gui.plot.util.LineStyle;
import eu.zenladex.gui.utils.FontDescriptor;
import eu.zenladex.gui.utils.RGB;
import eu.zenladex.utils.model.ModelObject;

import java.io.Serializable;

public class AxisProperties extends ModelObject implements Serializable {
  private String axisName = "";
  private int axisWidth = 1;
  private RGB axisColor = RGB.black();
  private LineStyle axisStyle = LineStyle.SOLID;
  private FontDescriptor fontName = new FontDescriptor("Sans", 10, true, false);
  private FontDescriptor fontTicks = new FontDescriptor("Sans", 8, false, false);
  private double scaleMin = 0, scaleMax = 1;
  private boolean scaleAuto = true, scaleSlave;

  public String getAxisName() { return axisName; }
  public void setAxisName(String axisName) { this.axisName = axisName; }
  public int getAxisWidth() { return axisWidth; }
  public void setAxisWidth(int axisWidth) { this.axisWidth = axisWidth; }
  public RGB getAxisColor() { return axisColor; }
  public void setAxisColor(RGB axisColor) { this.axisColor = axisColor; }
  public LineStyle getAxisStyle() { return axisStyle; }
  public void setAxisStyle(LineStyle axisStyle) { this.axisStyle = axisStyle; }
  public FontDescriptor getFontName() { return fontName; }
  public void setFontName(FontDescriptor fontName) { this.fontName = fontName; }
  public FontDescriptor getFontTicks() { return fontTicks; }
  public void setFontTicks(FontDescriptor fontTicks) { this.fontTicks = fontTicks; }
  public double getScaleMin() { return scaleMin; }
  public void setScaleMin(double scaleMin) { this.scaleMin = scaleMin; }
  public double getScaleMax() { return scaleMax; }
  public void setScaleMax(double scaleMax) { this.scaleMax = scaleMax; }
  public boolean isScaleAuto() { return scaleAuto; }
  public void setScaleAuto(boolean scaleAuto) { this.scaleAuto = scaleAuto; }
  public boolean isScaleSlave() { return scaleSlave; }
  public void setScaleSlave(boolean scaleSlave) { this.scaleSlave = scaleSlave; }
}
