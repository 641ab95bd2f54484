// Stand-in for the ZenlaDex platform's table file reader (not served): a table as ProjectTableManager.save writes it,
// in the "flatbinary" serialization: one command with the columns' names, kinds and values.
package eu.zenladex.gui.tables.xporters.binary;

import eu.zenladex.gui.tables.utils.ITableInfo;
import eu.zenladex.gui.tables.utils.ITableReader;
import eu.zenladex.utils.serialize.ICmdCreator;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.ICommand;
import eu.zenladex.utils.serialize.ISerializableGroup;
import eu.zenladex.utils.serialize.ISerializer;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableUtils;
import eu.zenladex.utils.tabdata.Tables;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TabZenlaDexReader implements ITableReader {
  private static final String FORMAT = "flatbinary";

  private String file;

  public String getFile() {
    return file;
  }

  public void setFile(String file) {
    this.file = file;
  }

  @Override
  public String getReaderName() {
    return "ZenlaDex";
  }

  @Override
  public ITableInfo read() throws Exception {
    ICommand cmd = ICmdCreator.singleton.parseFile(new File(file), FORMAT, false);
    if (cmd == null) throw new IOException("Cannot read the ZenlaDex table file '" + file + "'");
    ITableDynamic table = ((TableFile) ISerializer.singleton.deserialize(cmd, null)).table;
    return () -> table.getView("View");
  }

  public static void write(ITable table, File file) throws IOException {
    file.getParentFile().mkdirs();
    if (!ICmdCreator.singleton.saveOnFile(ISerializer.singleton.serialize(new TableFile((ITableDynamic) table)), file, FORMAT, false))
      throw new IOException("Cannot write the ZenlaDex table file '" + file + "'");
  }

  private static class TableFile implements ISerializableGroup {
    static final String serializedClassName = TableFile.class.getName();
    static final int serializedVersion = 1;

    private ITableDynamic table;

    TableFile() {
      this(Tables.createDynamic());
    }

    TableFile(ITableDynamic table) {
      this.table = table;
    }

    @Override
    public void write(ICmdPacker writer) {
      List<Object> names = new ArrayList<>(), kinds = new ArrayList<>(), values = new ArrayList<>();
      for (IColumn<?> column : table.getColumns()) {
        names.add(column.getName());
        kinds.add(column.getKind().getName());
        List<Object> columnValues = new ArrayList<>();
        for (Row row : table.getRows()) {
          Object value = table.get(row, column);
          columnValues.add(value == null || value instanceof Number || value instanceof Boolean ? value : value.toString());
        }
        values.add(columnValues);
      }
      writer.add("names", names);
      writer.add("kinds", kinds);
      writer.add("values", values);
    }

    @Override
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void read(ICmdUnpacker reader) {
      List<String> names = (List<String>) reader.getPrimitive("names");
      List<String> kinds = (List<String>) reader.getPrimitive("kinds");
      List<List<Object>> values = (List<List<Object>>) reader.getPrimitive("values");
      List<Row> rows = new ArrayList<>();
      for (int c = 0; c < names.size(); c++) {
        Class kind;
        try {
          kind = Class.forName(kinds.get(c));
        } catch (ClassNotFoundException e) {
          throw new IllegalStateException(e);
        }
        IColumn column = table.addColumn(kind, names.get(c));
        for (int r = 0; r < values.get(c).size(); r++) {
          if (rows.size() <= r) rows.add(table.addRow());
          table.put(rows.get(r), column, TableUtils.getCompatibleValue(kind, values.get(c).get(r)).orElse(null));
        }
      }
    }

    @Override
    public boolean isDirty() {
      return false;
    }

    @Override
    public void saved() {
    }
  }
}
