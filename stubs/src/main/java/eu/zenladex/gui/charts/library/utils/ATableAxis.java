// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): an axis of an axis chart, bound to one column.
package eu.zenladex.gui.charts.library.utils;

import eu.zenladex.gui.plot.axis.AxisProperties;

public abstract class ATableAxis extends TableReference {
  private String columnName;
  private final AxisProperties properties = new AxisProperties();

  public String getColumnName() { return columnName; }
  public void setColumnName(String columnName) { this.columnName = columnName; }
  public AxisProperties getProperties() { return properties; }
  public void dispose() {
    setTable(null);
    setView(null);
  }
}
