// Stand-in for the ZenlaDex platform's table model (not served): an editable table of typed columns and rows.
package eu.zenladex.utils.tabdata;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface ITableDynamic extends ITable {

  /** @return the column of that name, or null */
  IColumn<?> getColumn(String name);

  List<IColumn<?>> getColumns();

  <T> IColumn<T> addColumn(Class<T> kind, String name);

  void remove(IColumn<?> column);

  /** Changes the kind of a column, keeping the values that convert to it. */
  IColumn<?> convert(IColumn<?> column, Class<?> newKind);

  Set<IView> getViews();

  Collection<Row> getRows();

  Row addRow();

  void delete(Row row);

  <T> void put(Row row, IColumn<T> column, T value);

  Object get(Row row, IColumn<?> column);
}
