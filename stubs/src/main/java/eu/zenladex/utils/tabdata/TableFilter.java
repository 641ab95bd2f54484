// Stand-in for the ZenlaDex platform's table filter (not served): a row predicate attached to a view; its bean
// properties configure it.
package eu.zenladex.utils.tabdata;

import java.util.function.Predicate;

public abstract class TableFilter implements Predicate<Row> {

  private final IView view;

  protected TableFilter(IView view) {
    this.view = view;
  }

  public IView getView() {
    return view;
  }

  public abstract String toDescription();

  /** @return the value of the row in the column, null if missing or if the column left the table */
  protected Object valueOf(Row row, IColumn<?> column) {
    ITableDynamic table = (ITableDynamic) view.getTable();
    return table.getColumns().contains(column) ? table.get(row, column) : null;
  }
}
