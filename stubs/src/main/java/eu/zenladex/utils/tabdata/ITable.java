// Stand-in for the ZenlaDex platform's table model (not served): a table with named views.
package eu.zenladex.utils.tabdata;

public interface ITable {

  /** @throws java.util.NoSuchElementException if the table has no view of that name */
  IView getView(String name);

  IView addView(String name);

  void deleteView(String name);
}
