// Stand-in for the ZenlaDex platform's plot properties (not served; nothing is drawn): the properties of a bubble series; concrete so that the
// scripting API's exclusion of its line properties (keyed on this exact class) applies.
package eu.zenladex.gui.plot.series.bubble3D;

import eu.zenladex.gui.plot.series.SeriesProperties;
import eu.zenladex.gui.plot.util.BubbleShape;
import eu.zenladex.gui.utils.RGBA;

public class ABubble3DSeriesProperties extends SeriesProperties {
  private BubbleShape bubbleShape = BubbleShape.CIRCLE;
  private RGBA bubbleColor = RGBA.fromRGB(255, 0, 0, 128);

  public BubbleShape getBubbleShape() { return bubbleShape; }
  public void setBubbleShape(BubbleShape bubbleShape) { this.bubbleShape = bubbleShape; }
  public RGBA getBubbleColor() { return bubbleColor; }
  public void setBubbleColor(RGBA bubbleColor) { this.bubbleColor = bubbleColor; }
}
