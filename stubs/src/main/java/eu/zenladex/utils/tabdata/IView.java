// Stand-in for the ZenlaDex platform's table model (not served): a named view of a table, showing some columns
// and the rows that pass all its filters.
package eu.zenladex.utils.tabdata;

import eu.zenladex.utils.model.IModelObject;

import java.util.Collection;
import java.util.List;

public interface IView extends IModelObject {

  String getName();

  List<IColumn<?>> getColumns();

  void setColumns(Iterable<IColumn<?>> columns);

  /** @return the visible rows, in table order */
  List<Row> getRows();

  /** @return the rows that pass the filters' mask (the view's rows) */
  List<Row> getMaskedRows();

  Collection<TableFilter> getPredicates();

  void addPredicate(TableFilter filter);

  ITable getTable();
}
