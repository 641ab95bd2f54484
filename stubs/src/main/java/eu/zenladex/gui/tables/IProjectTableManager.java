// Stand-in for the ZenlaDex platform's project table manager (not served): the tables of the project and the
// kinds of table filters.
package eu.zenladex.gui.tables;

import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.TableFilter;

import java.util.Collection;

public interface IProjectTableManager {

  /** @return the table of that full path ("Project/" + name), or null */
  IGuiTable getTable(String fullPathname);

  Collection<? extends IGuiTable> getTables();

  /** Adds the table under the path relative to "Project/". */
  IGuiTable createNew(String pathname, ITable tableData);

  void remove(IGuiTable table);

  /** @return the ids ("eu.zenladex.filters.<kind>") of the filter kinds */
  Collection<String> getTableFiltersIDs();

  /** @return a new filter of that kind on the view, not yet added to it */
  TableFilter createTableFilter(String filterId, IView view);
}
