// Stand-in for the ZenlaDex platform's plot properties (not served; nothing is drawn): the properties of a line series (bean read by reflection).
package eu.zenladex.gui.plot.series;

import eu.zenladex.gui.plot.ISeriesProperties;
import eu.zenladex.gui.plot.util.LineStyle;
import eu.zenladex.gui.plot.util.MarkerShape;
import eu.zenladex.gui.plot.util.modality.CategoryModality;
import eu.zenladex.gui.utils.RGB;
import eu.zenladex.utils.model.ModelObject;

import java.io.Serializable;

public class SeriesProperties extends ModelObject implements ISeriesProperties, Serializable {
  private String name = "";
  private int lineWidth = 1;
  private RGB lineColor = RGB.blue();
  private boolean lineVisible = true;
  private LineStyle lineStyle = LineStyle.SOLID;
  private MarkerShape markerShape = MarkerShape.CIRCLE;
  private CategoryModality modality = CategoryModality.SUM;

  @Override
  public String getName() { return name; }
  @Override
  public void setName(String name) { this.name = name; }
  public int getLineWidth() { return lineWidth; }
  public void setLineWidth(int lineWidth) { this.lineWidth = lineWidth; }
  public RGB getLineColor() { return lineColor; }
  public void setLineColor(RGB lineColor) { this.lineColor = lineColor; }
  public boolean isLineVisible() { return lineVisible; }
  public void setLineVisible(boolean lineVisible) { this.lineVisible = lineVisible; }
  public LineStyle getLineStyle() { return lineStyle; }
  public void setLineStyle(LineStyle lineStyle) { this.lineStyle = lineStyle; }
  public MarkerShape getMarkerShape() { return markerShape; }
  public void setMarkerShape(MarkerShape markerShape) { this.markerShape = markerShape; }
  public CategoryModality getModality() { return modality; }
  public void setModality(CategoryModality modality) { this.modality = modality; }
}
