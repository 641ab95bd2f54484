// Stand-in for the ZenlaDex platform's chart model (not served; nothing is drawn): the single table graph of an axis chart, coloured by an intensity column.
package eu.zenladex.gui.charts.library.utils;

public abstract class ATableGraph extends TableReference {
  private String intensity;

  public String getIntensity() { return intensity; }
  public void setIntensity(String columnName) { intensity = columnName; }
}
