// Stand-in for the ZenlaDex platform's JSON table importer (not served): an array of row objects, read with
// minimal-json; columns in the order their names first appear.
package eu.zenladex.gui.tables.xporters.json;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import eu.zenladex.gui.tables.utils.ITableInfo;
import eu.zenladex.gui.tables.utils.ITableReader;
import eu.zenladex.gui.tables.xporters.ascii.TabAsciiTxtReader;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JSONTableReader implements ITableReader {

  private String file;

  public String getFile() { return file; }
  public void setFile(String file) { this.file = file; }

  @Override
  public String getReaderName() { return "JSON"; }

  @Override
  public ITableInfo read() throws Exception {
    List<JsonValue> rows;
    try (Reader reader = Files.newBufferedReader(Path.of(file))) {
      rows = Json.parse(reader).asArray().values();
    }
    Map<String, List<Object>> columns = new LinkedHashMap<>();
    for (int r = 0; r < rows.size(); r++) {
      JsonObject row = rows.get(r).asObject();
      for (String name : row.names()) {
        List<Object> column = columns.computeIfAbsent(name, n -> new ArrayList<>());
        while (column.size() < r) column.add(null);
        JsonValue v = row.get(name);
        column.add(v.isNumber() ? v.asDouble() : v.isString() ? v.asString() : v.isBoolean() ? v.asBoolean() : v.isNull() ? null : v.toString());
      }
    }
    return TabAsciiTxtReader.toTable(new ArrayList<>(columns.keySet()), new ArrayList<>(columns.values()));
  }
}
