// Stand-in for the ZenlaDex platform's plot properties (not served; nothing is drawn): the properties of a chart (bean read by reflection).
package eu.zenladex.gui.plot.templates;

import eu.zenladex.utils.model.ModelObject;

import java.io.Serializable;

public abstract class AGraphProperties extends ModelObject implements Serializable {
  private String title = "";

  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
}
