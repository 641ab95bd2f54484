// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): a chart with a name and its graph properties.
package eu.zenladex.gui.charts;

import eu.zenladex.gui.plot.templates.AGraphProperties;

public interface IChart {
  String getName();
  void setName(String name);
  AGraphProperties getProperties();
}
