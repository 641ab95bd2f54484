/*
 * Runs the scripting API's table, column, row and view calls against the host's project and checks
 * three things: the API results, the project table data read back through data(), and the messages
 * awaited with waitForLog. Each test works inside one script session that is opened before it and
 * completed after it. Failing calls return null, or nothing for the deleting calls, and log an
 * ERROR naming the API method. The tests then assert on that null and that message.
 */
package eu.zenladex.grapher.example;

import static eu.zenladex.grapher.scripting.log.ScriptLogEntry.ScriptLogLevel.ERROR;
import static eu.zenladex.grapher.scripting.log.ScriptLogEntry.ScriptLogLevel.INFO;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import eu.zenladex.grapher.scripting.api.Column;
import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.grapher.scripting.api.Row;
import eu.zenladex.grapher.scripting.api.Table;
import eu.zenladex.grapher.scripting.api.View;
import eu.zenladex.grapher.scripting.internal.ScriptManager;
import eu.zenladex.gui.tables.IProjectTableManager;
import eu.zenladex.gui.types.Date;
import eu.zenladex.utils.tabdata.ITableDynamic;

import java.util.Arrays;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TablesTest extends HostTestSupport {
  IScript api;

  @BeforeEach
  void begin() {
    // A new session is begun for every test and paired with complete() after it, so each test gets
    // its own IScript.
    api = context.get(ScriptManager.class).begin();
  }

  @AfterEach
  void complete() {
    context.get(ScriptManager.class).complete();
  }

  /**
   * Project tables are registered under "Project/" plus the script name. A missing table gives
   * null instead of failing, which the delete and error tests rely on.
   */
  static ITableDynamic data(String name) {
    var t = context.get(IProjectTableManager.class).getTable("Project/" + name);
    return t == null ? null : (ITableDynamic) t.getTableData();
  }

  /**
   * Formats the mapped items the way Arrays.toString does, e.g. columns a and b mapped by name
   * give "[a, b]".
   */
  static <T> String names(T[] items, Function<T, String> f) {
    return Arrays.toString(Arrays.stream(items).map(f).toArray());
  }

  @Test
  void createGetDeleteTables() {
    Table t = api.createTable("dir/t1");
    waitForLog(INFO, "Created table 'dir/t1'");
    assertEquals("dir/t1", api.getTable("dir/t1").getName());
    // A freshly created table already counts one view, the default one.
    assertEquals("Table 'dir/t1' (rows: 0, cols: 0, views: 1)", t.toString());
    api.deleteTable("dir/t1");
    assertNull(data("dir/t1"));
    waitForLog(INFO, "Table 'dir/t1' deleted");
    // deleteTable accepts the Table object as well as its name.
    api.deleteTable(api.createTable("t2"));
    assertNull(data("t2"));
  }

  @Test
  void tableErrors() {
    ITableDynamic first = data(api.createTable("dup").getName());
    // A second create with the same name returns null and, as the next assertSame shows, leaves
    // the first table's data in place.
    assertNull(api.createTable("dup"));
    waitForLog(ERROR, "Within 'API::createTable': Unable to create table 'dup', table name is duplicated");
    assertSame(first, data("dup"));
    // Passing true replaces the existing table, so its data object is no longer the first one.
    api.createTable("dup", true);
    assertNotSame(first, data("dup"));
    assertNull(api.getTable("none"));
    waitForLog(ERROR, "Within 'API::getTable': Table 'none' does not belong to the Project ones");
    api.deleteTable("none2");
    waitForLog(ERROR, "Within 'API::deleteTable': Table 'none2' does not belong");
  }

  @Test
  void columnsRowsAndClone() {
    Table t = api.createTable("cols");
    // Kinds are given in lower case here, but getKind reports them capitalized, e.g. "integer"
    // gives "Integer".
    for (String kind : new String[] {"integer", "string", "boolean", "double", "date", "time"})
      assertEquals("c" + kind, t.createColumn("c" + kind, kind).getName());
    Column c = t.createColumn("x", "double");
    assertSame(t, c.getTable());
    assertEquals("Column 'x' (Double) in 'cols'", c.toString());
    // deleteColumn returns the table, so one call by name and one by Column chain. Of the seven
    // columns, five remain in creation order.
    t.deleteColumn("cstring").deleteColumn(c);
    assertEquals("[Integer, Boolean, Double, Date, Time]", names(t.getView().listColumns(), Column::getKind));
    // setValue returns the row, so a value can be set in the same expression that creates it.
    Row r0 = t.createRow().setValue("cinteger", 7);
    Row r1 = t.createRow();
    t.deleteRow(r0);
    assertEquals(1, data("cols").getRows().size());
    // The script row's ID equals the row number in the project table, checked on the one row left
    // after r0 is deleted.
    assertEquals(r1.getID(), data("cols").getRows().iterator().next().getRowNumber());
    r1.setValue("cinteger", 5);
    Table copy = t.clone("copy");
    waitForLog(INFO, "Table 'cols' cloned as 'copy'.");
    // Cloning onto an existing name fails in the same way as a duplicate createTable.
    assertNull(t.clone("copy"));
    waitForLog(ERROR, "Unable to create table 'copy', table name is duplicated");
    r1.setValue("cinteger", 6);
    // The clone copied the value 5, so setting 6 on the source row afterwards does not reach the
    // copy.
    assertEquals(5, copy.getView().listRows()[0].getValue("cinteger"));
    assertEquals("Table 'copy' (rows: 1, cols: 5, views: 1)", copy.toString());
  }

  @Test
  void columnErrors() {
    Table t = api.createTable("colErr");
    t.createColumn("a", "integer");
    assertNull(t.createColumn("b", "float"));
    waitForLog(ERROR, "Within 'Table::createColumn': Unable to create column 'b: kind 'float'");
    assertNull(t.createColumn("a", "string"));
    waitForLog(ERROR, "Internal error caused by: Column 'a' already exists");
    t.deleteColumn("zz");
    waitForLog(ERROR, "Within 'Table::deleteColumn': Column 'zz' does not belong");
    assertEquals(1, data("colErr").getColumns().size());
  }

  @Test
  void rowValues() {
    Table t = api.createTable("vals");
    Column i = t.createColumn("i", "integer");
    Column d = t.createColumn("d", "date");
    // String values are converted to the column kind: "42" becomes the integer 42 and "2024-05-31"
    // becomes a Date.
    Row r = t.createRow().setValue(i, "42").setValue("d", "2024-05-31");
    assertEquals(42, r.getValue("i"));
    assertEquals(new Date(java.time.LocalDate.of(2024, 5, 31)), r.getValue(d));
    assertSame(t, r.getTable());
    assertEquals("Row " + r.getID() + " in 'vals'", r.toString());
    r.setValue(i, 2.5);
    waitForLog(ERROR, "Within 'Row::setValue': Unable to assign provided value to Column 'i'. Provided value cannot be converted into a Integer value.");
    r.setValue("nope", 1);
    waitForLog(ERROR, "Unable to assign value to column 'nope'");
    assertNull(r.getValue("nope"));
    waitForLog(ERROR, "Within 'Row::getValue'");
    assertEquals(42, data("vals").get(data("vals").getRows().iterator().next(), data("vals").getColumn("i")));
  }

  @Test
  void convertColumns() {
    Table t = api.createTable("conv");
    Column s = t.createColumn("s", "string");
    Row a = t.createRow().setValue(s, "12");
    Row b = t.createRow().setValue(s, "abc");
    // Converting to integer turns "12" into 12 and "abc" into null. Converting back gives "12"
    // again. Both "integer" and "String" are accepted as kind names.
    assertEquals("Integer", s.convert("integer").getKind());
    assertEquals(12, a.getValue(s));
    assertNull(b.getValue(s));
    assertEquals("String", s.convert("String").getKind());
    assertEquals("12", a.getValue("s"));
    assertNull(s.convert("complex"));
    waitForLog(ERROR, "Within 'Column::convert': Unable to convert column 's from 'String' to 'complex'");
  }

  @Test
  void views() {
    Table t = api.createTable("views");
    Column a = t.createColumn("a", "integer");
    t.createColumn("b", "string");
    Row[] rows = {t.createRow(), t.createRow(), t.createRow()};
    // A view built from column a lists only that column, while the default view, named "View",
    // lists all columns.
    View v = t.createView("onlyA", new Column[] {a});
    assertEquals("onlyA", v.getName());
    assertSame(t, v.getTable());
    assertEquals("[a]", names(v.listColumns(), Column::getName));
    assertEquals("[a, b]", names(t.getView().listColumns(), Column::getName));
    assertEquals("b", t.getView("View").getColumn("b").getName());
    t.createView("all");
    // listViews keeps creation order, with the default view first.
    assertEquals("[View, onlyA, all]", names(t.listViews(), View::getName));
    t.deleteRow(rows[1]);
    String ids = "[" + rows[0].getID() + ", " + rows[2].getID() + "]";
    // Deleting row 1 removes it from every view, including the one created without a column list.
    for (View view : t.listViews()) assertEquals(ids, names(view.listRows(), r -> "" + r.getID()));
    assertEquals("View 'onlyA' in 'views' (rows: 2, filters: 0)", t.getView("onlyA").toString());
    // deleteView also chains and accepts a name or a View. Afterwards only the default view
    // remains.
    t.deleteView("all").deleteView(v);
    assertEquals("[View]", names(t.listViews(), View::getName));
    assertNull(t.getView("onlyA"));
    waitForLog(ERROR, "Within 'Table::getView': Unable to find view 'onlyA' in table 'views'");
    // A new view cannot reuse the default view's name.
    assertNull(t.createView("View"));
    waitForLog(ERROR, "View 'View' already exists in table 'views'");
    assertNull(t.getView().getColumn("zz"));
    waitForLog(ERROR, "Within 'View::getColumn': Column 'zz' does not belong");
  }
}
