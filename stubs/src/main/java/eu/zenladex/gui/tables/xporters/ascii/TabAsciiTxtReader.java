// Stand-in for the ZenlaDex platform's delimited text table importer (not served): a header line of column
// names, then one row per line. Also holds the column-kind inference shared by the other importers.
package eu.zenladex.gui.tables.xporters.ascii;

import eu.zenladex.gui.tables.utils.ITableInfo;
import eu.zenladex.gui.tables.utils.ITableReader;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.Tables;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class TabAsciiTxtReader implements ITableReader {

  private String file;
  private String separator = "\t";

  public String getFile() { return file; }
  public void setFile(String file) { this.file = file; }
  public String getSeparator() { return separator; }
  public void setSeparator(String separator) { this.separator = separator; }

  @Override
  public String getReaderName() { return "ASCII"; }

  @Override
  public ITableInfo read() throws Exception {
    List<String[]> lines = Files.readAllLines(Path.of(file)).stream().filter(l -> !l.isBlank())
        .map(l -> l.split(Pattern.quote(separator), -1)).toList();
    List<String> names = Arrays.stream(lines.get(0)).map(String::trim).toList();
    List<List<Object>> columns = new ArrayList<>();
    for (int c = 0; c < names.size(); c++) {
      List<Object> raw = new ArrayList<>();
      for (String[] cells : lines.subList(1, lines.size())) raw.add(c < cells.length && !cells[c].isBlank() ? cells[c].trim() : null);
      List<Object> typed = raw.stream().map(v -> parse((String) v)).toList();
      columns.add(kind(typed) == String.class ? raw : typed);
    }
    return toTable(names, columns);
  }

  private static Object parse(String text) {
    if (text == null || text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false")) return text == null ? null : Boolean.valueOf(text);
    try {
      return Double.valueOf(text);
    } catch (NumberFormatException e) {
      return text;
    }
  }

  /** The kind of a column of values (nulls are empty cells): Boolean, Integer (whole numbers), Double, else String. */
  public static Class<?> kind(List<Object> values) {
    List<Object> present = values.stream().filter(v -> v != null).toList();
    if (present.isEmpty()) return String.class;
    if (present.stream().allMatch(v -> v instanceof Boolean)) return Boolean.class;
    if (!present.stream().allMatch(v -> v instanceof Number)) return String.class;
    return present.stream().mapToDouble(v -> ((Number) v).doubleValue())
        .allMatch(d -> d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE) ? Integer.class : Double.class;
  }

  /** Builds a dynamic table from named columns of values (String, Number, Boolean or null), kinds from {@link #kind}. */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public static ITableInfo toTable(List<String> names, List<List<Object>> values) {
    ITableDynamic table = Tables.createDynamic();
    List<IColumn> columns = new ArrayList<>();
    for (int c = 0; c < names.size(); c++) columns.add(table.addColumn(kind(values.get(c)), names.get(c)));
    int rows = values.stream().mapToInt(List::size).max().orElse(0);
    for (int r = 0; r < rows; r++) {
      Row row = table.addRow();
      for (int c = 0; c < columns.size(); c++) {
        Object v = r < values.get(c).size() ? values.get(c).get(r) : null;
        if (v == null) continue;
        Class<?> kind = columns.get(c).getKind();
        table.put(row, columns.get(c), kind == Integer.class ? (Object) ((Number) v).intValue()
            : kind == Double.class ? (Object) ((Number) v).doubleValue() : kind == String.class ? v.toString() : v);
      }
    }
    IView view = table.getView("View");
    return () -> view;
  }
}
