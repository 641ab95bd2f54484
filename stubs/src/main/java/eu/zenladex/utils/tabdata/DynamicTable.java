// Stand-in for the ZenlaDex platform's table model (not served): the in-memory dynamic table behind
// Tables.createDynamic, with its columns, rows, values and views.
package eu.zenladex.utils.tabdata;

import eu.zenladex.utils.model.ModelObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * In-memory table that keeps columns in insertion order, one value map per column keyed by Row,
 * rows numbered from a counter that only grows, and named views starting with the undeletable
 * "View". put stores a non-null value cast to the column's kind, and null removes the value.
 * Deleting a row drops it from every column. A view whose column list is null shows all the
 * table's columns, and its rows are those that pass every filter. convert keeps only the values
 * TableUtils turns into the new kind. copy rebuilds the columns, the rows with their numbers, the
 * values and each view's columns, but not the views' filters.
 */
class DynamicTable implements ITableDynamic {

  static final String DEFAULT_VIEW = "View";

  private final List<IColumn<?>> columns = new ArrayList<>();
  private final Map<IColumn<?>, Map<Row, Object>> values = new HashMap<>();
  private final List<Row> rows = new ArrayList<>();
  private final Map<String, View> views = new LinkedHashMap<>();
  private int nextRow;

  DynamicTable() {
    addView(DEFAULT_VIEW);
  }

  @Override
  public IView getView(String name) {
    View view = views.get(name);
    if (view == null) throw new NoSuchElementException("No view '" + name + "'");
    return view;
  }

  @Override
  public IView addView(String name) {
    if (views.containsKey(name)) throw new IllegalArgumentException("View '" + name + "' already exists");
    View view = new View(name);
    views.put(name, view);
    return view;
  }

  @Override
  public void deleteView(String name) {
    getView(name);
    if (name.equals(DEFAULT_VIEW)) throw new IllegalArgumentException("The default view '" + name + "' cannot be deleted");
    views.remove(name);
  }

  @Override
  public IColumn<?> getColumn(String name) {
    return columns.stream().filter(c -> c.getName().equals(name)).findFirst().orElse(null);
  }

  @Override
  public List<IColumn<?>> getColumns() {
    return Collections.unmodifiableList(columns);
  }

  @Override
  public <T> IColumn<T> addColumn(Class<T> kind, String name) {
    if (getColumn(name) != null) throw new IllegalArgumentException("Column '" + name + "' already exists");
    Column<T> column = new Column<>(kind, name);
    columns.add(column);
    values.put(column, new HashMap<>());
    return column;
  }

  @Override
  public void remove(IColumn<?> column) {
    valuesOf(column);
    columns.remove(column);
    values.remove(column);
    views.values().forEach(v -> {
      if (v.columns != null) v.columns.remove(column);
    });
  }

  @Override
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public IColumn<?> convert(IColumn<?> column, Class<?> newKind) {
    Map<Row, Object> converted = new HashMap<>();
    valuesOf(column).forEach((row, value) -> TableUtils.getCompatibleValue(newKind, value).ifPresent(v -> converted.put(row, v)));
    ((Column) column).kind = newKind;
    values.put(column, converted);
    return column;
  }

  @Override
  public Set<IView> getViews() {
    return new LinkedHashSet<>(views.values());
  }

  @Override
  public Collection<Row> getRows() {
    return Collections.unmodifiableList(rows);
  }

  @Override
  public Row addRow() {
    Row row = new Row(nextRow++);
    rows.add(row);
    return row;
  }

  @Override
  public void delete(Row row) {
    if (!rows.remove(row)) throw new NoSuchElementException("Row " + row.getRowNumber() + " is not in the table");
    values.values().forEach(m -> m.remove(row));
  }

  @Override
  public <T> void put(Row row, IColumn<T> column, T value) {
    if (!rows.contains(row)) throw new NoSuchElementException("Row " + row.getRowNumber() + " is not in the table");
    if (value == null) valuesOf(column).remove(row);
    else valuesOf(column).put(row, column.getKind().cast(value));
  }

  @Override
  public Object get(Row row, IColumn<?> column) {
    return valuesOf(column).get(row);
  }

  private Map<Row, Object> valuesOf(IColumn<?> column) {
    Map<Row, Object> map = values.get(column);
    if (map == null) throw new NoSuchElementException("Column '" + (column == null ? null : column.getName()) + "' is not in the table");
    return map;
  }

  DynamicTable copy() {
    DynamicTable copy = new DynamicTable();
    Map<IColumn<?>, IColumn<?>> copied = new HashMap<>();
    columns.forEach(c -> copied.put(c, copy.addColumn(c.getKind(), c.getName())));
    for (Row row : rows) {
      Row copiedRow = new Row(row.getRowNumber());
      copy.rows.add(copiedRow);
      values.forEach((c, m) -> {
        if (m.containsKey(row)) copy.values.get(copied.get(c)).put(copiedRow, m.get(row));
      });
    }
    copy.nextRow = nextRow;
    views.values().forEach(v -> {
      View copiedView = v.name.equals(DEFAULT_VIEW) ? copy.views.get(DEFAULT_VIEW) : (View) copy.addView(v.name);
      if (v.columns != null) copiedView.columns = new ArrayList<>(v.columns.stream().map(copied::get).toList());
    });
    return copy;
  }

  private class Column<T> implements IColumn<T> {

    private final String name;
    private Class<T> kind;

    Column(Class<T> kind, String name) {
      this.kind = kind;
      this.name = name;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public Class<T> getKind() {
      return kind;
    }

    @Override
    public ITable getTable() {
      return DynamicTable.this;
    }
  }

  private class View extends ModelObject implements IView {

    private final String name;
    /** the shown columns, null for all the table's columns */
    private List<IColumn<?>> columns;
    private final List<TableFilter> predicates = new ArrayList<>();

    View(String name) {
      this.name = name;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public List<IColumn<?>> getColumns() {
      return columns == null ? DynamicTable.this.getColumns() : Collections.unmodifiableList(columns);
    }

    @Override
    public void setColumns(Iterable<IColumn<?>> shown) {
      List<IColumn<?>> list = new ArrayList<>();
      for (IColumn<?> column : shown) {
        valuesOf(column);
        list.add(column);
      }
      columns = list;
    }

    @Override
    public List<Row> getRows() {
      return rows.stream().filter(r -> predicates.stream().allMatch(p -> p.test(r))).toList();
    }

    @Override
    public List<Row> getMaskedRows() {
      return getRows();
    }

    @Override
    public Collection<TableFilter> getPredicates() {
      return Collections.unmodifiableList(predicates);
    }

    @Override
    public void addPredicate(TableFilter filter) {
      predicates.add(filter);
    }

    @Override
    public ITable getTable() {
      return DynamicTable.this;
    }
  }
}
