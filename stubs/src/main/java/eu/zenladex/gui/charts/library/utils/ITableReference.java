// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): a reference to a table (full path) and one of its views.
package eu.zenladex.gui.charts.library.utils;

public interface ITableReference {
  String getTable();
  String getView();
}
