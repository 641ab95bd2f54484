// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): a reference to a table (full path) and one of its views.
package eu.zenladex.gui.charts.library.utils;

import java.io.Serializable;

public class TableReference implements ITableReference, Serializable {
  private String table, view;

  @Override
  public String getTable() { return table; }
  public void setTable(String table) { this.table = table; }
  @Override
  public String getView() { return view; }
  public void setView(String view) { this.view = view; }
}
