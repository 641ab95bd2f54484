// Stand-in for the ZenlaDex platform's project table (not served): a table of the project under "Project/".
package eu.zenladex.gui.tables;

import eu.zenladex.utils.tabdata.ITable;

public interface IGuiTable {

  ITable getTableData();

  /** @return the path relative to "Project/" */
  String getName();

  /** @return the full path, "Project/" + name */
  String getFullName();
}
