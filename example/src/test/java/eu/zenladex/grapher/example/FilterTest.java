/*
 * Tests view filters through the scripting API on a four-row table: a Range filter on one column,
 * a Missing filter on several columns, and refused calls. A filter narrows only the view it is
 * made on, and the table's default view stays whole.
 */
package eu.zenladex.grapher.example;

import static eu.zenladex.grapher.scripting.log.ScriptLogEntry.ScriptLogLevel.ERROR;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import eu.zenladex.grapher.scripting.api.Column;
import eu.zenladex.grapher.scripting.api.Filter;
import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.grapher.scripting.api.Row;
import eu.zenladex.grapher.scripting.api.Table;
import eu.zenladex.grapher.scripting.api.View;
import eu.zenladex.grapher.scripting.internal.ScriptManager;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FilterTest extends HostTestSupport {
  IScript api;
  Table t;
  Column a, b;
  View v;

  /** a table with rows (a, b): (1, x), (2, -), (3, z), (4, -) */
  @BeforeEach
  void begin() {
    api = context.get(ScriptManager.class).begin();
    // The project lasts for the whole class, so a name built from System.nanoTime gives each test
    // its own table.
    t = api.createTable("f" + System.nanoTime());
    a = t.createColumn("a", "integer");
    b = t.createColumn("b", "string");
    for (int i = 1; i <= 4; i++) {
      Row r = t.createRow().setValue(a, i);
      // Only odd rows get a b value, 'v1' and 'v3', so rows 2 and 4 have no b.
      if (i % 2 == 1) r.setValue(b, "v" + i);
    }
    v = t.createView("v");
  }

  @AfterEach
  void complete() {
    context.get(ScriptManager.class).complete();
  }

  static String rows(View view) {
    return Arrays.toString(Arrays.stream(view.listRows()).map(r -> r.getValue("a")).toArray());
  }

  @Test
  void rangeFilterOnAColumn() {
    // Kinds are listed capitalised but looked up without regard to case, as
    // createFilter("missing") and createFilter("range") show.
    assertArrayEquals(new String[] {"Missing", "Range"}, v.listFilterKinds());
    Filter f = v.createFilter("Range");
    assertArrayEquals(new String[] {"column", "max", "min"}, f.listScalarProperties());
    // min is given as the integer 2 and reads back as 2.0, so the bounds are kept as doubles.
    f.setScalarProperty("column", a).setScalarProperty("min", 2).setScalarProperty("max", 3.0);
    assertEquals("a", ((Column) f.getScalarProperty("column")).getName());
    assertEquals(2.0, f.getScalarProperty("min"));
    // Both bounds are inclusive: min 2 and max 3 keep rows 2 and 3.
    assertEquals("[2, 3]", rows(v));
    assertEquals("[1, 2, 3, 4]", rows(t.getView()));
    assertEquals("View 'v' in '" + t.getName() + "' (rows: 2, filters: 1)", v.toString());
    assertEquals("Filter in 'v' (a in [2.0, 3.0])", f.toString());
  }

  @Test
  void missingFilterOnAnArrayOfColumns() {
    Filter f = v.createFilter("missing");
    assertArrayEquals(new String[] {"columns"}, f.listArrayProperties());
    f.setArrayProperty("columns", new Object[] {a, b});
    Object[] cols = f.getArrayProperty("columns");
    assertEquals("b", ((Column) cols[1]).getName());
    // A row is dropped when any listed column is empty. b is missing in rows 2 and 4, which leaves
    // 1 and 3.
    assertEquals("[1, 3]", rows(v));
    v.createFilter("range").setScalarProperty("column", a).setScalarProperty("min", 2);
    // Filters combine: min 2 with no max removes row 1 from the remaining rows 1 and 3.
    assertEquals("[3]", rows(v));
  }

  @Test
  void filterErrors() {
    assertNull(v.createFilter("median"));
    // The kind is turned into the id eu.zenladex.filters.median before the lookup fails.
    waitForLog(ERROR, "Within 'View::createFilter': Unknown filter kind 'eu.zenladex.filters.median'");
    Filter f = v.createFilter("range");
    assertNull(f.getScalarProperty("width"));
    waitForLog(ERROR, "Within 'Filter::getScalarProperty': The filter has not the property 'width'");
    assertNull(f.getArrayProperty("min"));
    waitForLog(ERROR, "Within 'Filter::getArrayProperty': The property 'min' is not an array property");
    Filter m = v.createFilter("missing");
    m.setArrayProperty("columns", new Object[] {b});
    assertNull(m.getScalarProperty("columns"));
    waitForLog(ERROR, "The property 'columns' is not a scalar property");
    // When refused, setScalarProperty returns null instead of the filter.
    assertNull(m.setScalarProperty("columns", a));
    waitForLog(ERROR, "Within 'Filter::setScalarProperty': The filter has not the property 'columns' or the parameter type is incorrect");
    // None of the refused calls changed what the view shows.
    assertEquals("[1, 3]", rows(v));
  }
}
