// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): a series on a table view; its column properties are bean properties.
package eu.zenladex.gui.charts.library;

import eu.zenladex.gui.charts.library.utils.ITableReference;
import eu.zenladex.gui.plot.ISeriesProperties;

public interface ITableSeries extends ITableReference {
  ISeriesProperties getProperties();
  void setTable(String tableFullName);
  void setView(String viewName);
  Iterable<String> listMandatoryProperties();
  Iterable<String> listOptionalProperties();
  void dispose();
}
