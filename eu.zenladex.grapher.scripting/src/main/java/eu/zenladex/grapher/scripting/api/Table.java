/*
 * Declares the table object that scripts work with: its name and copies, its named views, and
 * adding or removing columns and rows. Every method carries an ApiMethod annotation and every
 * parameter an ApiParam annotation, both kept at run time, so the doc strings here are the
 * contract a script user reads. Rows and columns are read in order through the View objects
 * returned here. Remove operations return a Table, so a script can chain further edits on the
 * result.
 */
package eu.zenladex.grapher.scripting.api;

import eu.zenladex.grapher.scripting.api.annotations.ApiMethod;
import eu.zenladex.grapher.scripting.api.annotations.ApiParam;

public interface Table {
  
  /**
   * ColumnWrapper embeds this value in its toString output, so if this call throws, a column
   * prints as the default Object string instead.
   */
  @ApiMethod(doc = "Return the fully qualified name of the receiving table")
  String getName();
  
  /**
   * The returned Table is the new copy, so later calls on the result act on the clone rather than
   * on the receiver.
   */
  @ApiMethod(doc = "Copy the receiving table as a new one with the unique pathname provided as input. Note that if the loation "
      + "specifi\u001ced as input does not exist, this is recursively created. "
      + "The method fails if the provided name is duplicated within the open project.")
  Table clone(@ApiParam(name = "table",
      doc = "user name (inclusive of Project folder relative path) of the destination table") String table);
  
  /**
   * Both createView overloads share one doc text; this form has no columns argument, so it is the
   * case where every column currently in the table goes into the view.
   */
  @ApiMethod(
      doc = "Create a new view named accordingly to the name provided as input."
          + "View name shall be unique among the other views of the table. If parameter columns is present, the resulting view "
          + "will contain only the columns listed by the user, otherwise all the column currently defined in the table will be added to the new view. "
          + "Note that no view will be created if one or more of the provided columns do not belong to the receiving table.")
  View createView(@ApiParam(name = "name") String name);
  
  /**
   * Pass Column objects obtained from this table, for example from the listColumns of one of its
   * views; a single foreign column means no view is created at all, not a view with the valid
   * subset.
   */
  @ApiMethod(
      doc = "Create a new view named accordingly to the name provided as input."
          + "View name shall be unique among the other views of the table. If parameter columns is present, the resulting view "
          + "will contain only the columns listed by the user, otherwise all the column currently defined in the table will be added to the new view. "
          + "Note that no view will be created if one or more of the provided columns do not belong to the receiving table.")
  View createView(@ApiParam(name = "name") String name,
      @ApiParam(name = "columns") Column[] columns);
  
  /**
   * This is the no-argument form that the optional name of the next overload falls back to.
   */
  @ApiMethod(doc = "Return the default view of the receiving table.")
  View getView();
  
  /**
   * optional = true marks the name as omissible in the ApiParam metadata; a script must still
   * check the result for null, because an unknown name gives null and not an error.
   */
  @ApiMethod(
      doc = "Return the view whose name is provided as input. The method returns a null reference if such a view does not belong to the receiving table. "
          + "If no name is provided as input the Default View is returned.")
  View getView(
      @ApiParam(name = "name",
          optional = true) String name);
  
  /**
   * Overloaded by reference and by name, both doing nothing for a view the table does not own.
   */
  @ApiMethod(
      doc = "Delete the view provided as input. The method has no effect if the view provided as input does not belong to the receiving table.")
  Table deleteView(
      @ApiParam(name = "view",
          doc = "a reference to the view to be deleted") View view);
  
  @ApiMethod(
      doc = "Delete the view whose name is provided as input. The method has no effect if the name provided as input does correspond to a valid view.")
  Table deleteView(
      @ApiParam(name = "view",
          doc = "user name of the view to be deleted") String name);
  
  /**
   * Each View returned here can be passed straight to deleteView(View).
   */
  @ApiMethod(doc = "Return the full list of views belonging to the receiving table.")
  View[] listViews();
  
  /**
   * Check the result for null before use, because an unsupported kind string gives null and not an
   * exception.
   */
  @ApiMethod(
      doc = "Add a new column whose name and kind are provided as input. The method returns a null referene if "
          + "unable to create the new column. The following kinds of columns can be created by the user:\n {\"double\", \"integer\", \"string\", \"date\", \"time\"}")
  Column createColumn(@ApiParam(name = "name") String name,
      @ApiParam(name = "kind") String kind);
  
  /**
   * Has a by-name twin just below with the same doc text; both return a Table so a script can
   * chain calls.
   */
  @ApiMethod(
      doc = "Remove the column provided as input (either by ite name or by a reference to the column object). "
          + "Note that deleting a column from a table is not a trivial operation as it may affect "
          + "all the computed columns and any other tool using the table suh as regression tools, charts, etc.")
  Table deleteColumn(
      @ApiParam(name = "column",
          doc = "a reference to the column to be deleted") Column column);
  
  @ApiMethod(
      doc = "Remove the column provided as input (either by ite name or by a reference to the column object). "
          + "Note that deleting a column from a table is not a trivial operation as it may affect "
          + "all the computed columns and any other tool using the table suh as regression tools, charts, etc.")
  Table deleteColumn(@ApiParam(name = "column",
          doc = "user name of the column to be deleted") String name);
  
  /**
   * For a stable order, read rows through a View and its listRows, not through creation order.
   */
  @ApiMethod(
      doc = "Add a new empty row to the receiving table. Note that the position of the row is randomly assigned."
          + " Callers shall use views to properly sort rows and to retrieve them in a predefined order.")
  Row createRow();
  
  /**
   * Do not read a Row after passing it here, since its contents are invalidated for every view of
   * the table, not only the view it came from.
   */
  @ApiMethod(doc = "Remove the row provided as input from the reeiving table. "
      + "The method has no effect if the row does not belong to the table. "
      + "When a row is removed from the table, it is also removed "
      + "froma all the views defined in the table and its contents "
      + "are invalidated.")
  Table deleteRow(@ApiParam(name = "row",
      doc = "reference to the row to be deleted") Row row);
  
}
