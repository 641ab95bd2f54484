// Stand-in for the ZenlaDex platform's table factory (not served).
package eu.zenladex.utils.tabdata;

public class Tables {

  private Tables() {}

  /** @return an empty table with its default view "View" */
  public static ITableDynamic createDynamic() {
    return new DynamicTable();
  }

  /** @return a copy of the table: columns, rows (same numbers), values and views (without their filters) */
  public static ITableDynamic copyAsDynamic(ITable table) {
    return ((DynamicTable) table).copy();
  }
}
