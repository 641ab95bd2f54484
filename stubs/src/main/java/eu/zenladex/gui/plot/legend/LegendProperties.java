// Stand-in for the ZenlaDex platform's plot properties (not served; nothing is drawn): the properties of a legend (bean read by reflection).
package eu.zenladex.gui.plot.legend;

import eu.zenladex.gui.plot.util.Position;
import eu.zenladex.utils.model.ModelObject;

import java.io.Serializable;

public class LegendProperties extends ModelObject implements Serializable {
  private boolean visible = true;
  private Position position = Position.RIGHT;

  public boolean isVisible() { return visible; }
  public void setVisible(boolean visible) { this.visible = visible; }
  public Position getPosition() { return position; }
  public void setPosition(Position position) { this.position = position; }
}
