// Stand-in for the ZenlaDex platform's result of a table import (not served): the view of the table read.
package eu.zenladex.gui.tables.utils;

import eu.zenladex.utils.tabdata.IView;

public interface ITableInfo {

  IView getTableView();
}
