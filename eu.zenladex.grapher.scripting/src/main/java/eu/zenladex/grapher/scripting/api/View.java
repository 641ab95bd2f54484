/*
 * Declares a named view of a table as seen by scripts: its columns, its rows in display order, the
 * table that owns it, and an ordered chain of filters created by kind name. The strings returned
 * by listFilterKinds are the values createFilter accepts.
 */
package eu.zenladex.grapher.scripting.api;

import eu.zenladex.grapher.scripting.api.annotations.ApiMethod;
import eu.zenladex.grapher.scripting.api.annotations.ApiParam;

public interface View {
  
  @ApiMethod(doc = "Return the name of the receiving view.")
  String getName();
  
  @ApiMethod(doc = "Return the list of filters supported by the current view.")
  String[] listFilterKinds();
  
  /**
   * Filters take effect in creation order, so create them in the order they should apply, and
   * check each result for null.
   */
  @ApiMethod(doc = "Append and return a new filter to the receiving view. "
      + "Note that the order used to create filter(s) affect the set of rows made visible by the view. "
      + "A null referene is returned if the method fails to reate the filter. "
      + "This typially happens if either the caller is attempting to alter a read-only table "
      + "or if it is attempting to create a filter that is not among the supported ones.")
  Filter createFilter(
      @ApiParam(name = "kind") String kind);
  
  @ApiMethod(
      doc = "Return the column whose name is provided as input if this belongs to the current view.")
  Column getColumn(
      @ApiParam(name = "name") String name);
  
  @ApiMethod(
      doc = "Return the full list of columns belonging to the reeiving view.")
  Column[] listColumns();
  
  @ApiMethod(
      doc = "Return the parent table to which the reeiving view belongs to.")
  Table getTable();
  
  /**
   * Use this call for ordered access, since Table.createRow places new rows at an arbitrary
   * position.
   */
  @ApiMethod(
      doc = "Return the sorted full list of rows belonging to the reeiving view. "
          + "Rows are sorted as displayed to the user when editing the view on screen."
          + "")
  Row[] listRows();
  
}
