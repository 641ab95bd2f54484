/*
 * Imports tables through the scripting API from ASCII, JSON, Excel and MATLAB files written into
 * the project directory, and checks refused imports. importFile sets the file and any further
 * properties on an importer and imports under a name. It returns describe's text for the result,
 * which shows each column's inferred kind and values.
 */
package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import eu.zenladex.grapher.scripting.IScriptManager;
import eu.zenladex.grapher.scripting.api.Column;
import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.grapher.scripting.api.Importer;
import eu.zenladex.grapher.scripting.api.Row;
import eu.zenladex.grapher.scripting.api.Table;
import eu.zenladex.grapher.scripting.log.ScriptLogEntry.ScriptLogLevel;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import us.hebi.matlab.mat.format.Mat5;
import us.hebi.matlab.mat.types.Cell;
import us.hebi.matlab.mat.types.Matrix;
import us.hebi.matlab.mat.types.Struct;

class ImporterTest extends HostTestSupport {
  private IScript api;

  @BeforeEach
  void begin() {
    api = context.get(IScriptManager.class).begin();
  }

  @AfterEach
  void complete() {
    context.get(IScriptManager.class).complete();
  }

  /** "name:Kind[v1, v2, ...]" for each column of the table's default view, rows in view order. */
  static String describe(Table table) {
    List<String> out = new ArrayList<>();
    for (Column c : table.getView().listColumns()) {
      List<Object> values = new ArrayList<>();
      for (Row r : table.getView().listRows()) values.add(r.getValue(c));
      // For example, a column id of kind Integer holding 1, 2 and 3 gives "id:Integer[1, 2, 3]".
      out.add(c.getName() + ":" + c.getKind() + values);
    }
    return String.join(" ", out);
  }

  private String importFile(String type, String name, File file, Object... props) {
    Importer importer = api.createImporter(type).setScalarProperty("file", file.getPath());
    // props alternates property names and values, so "separator", ";" sets the separator to a
    // semicolon.
    for (int i = 0; i < props.length; i += 2) importer.setScalarProperty((String) props[i], props[i + 1]);
    Table table = importer.importTable(name);
    // The imported table is registered under its name, so getTable finds it.
    assertEquals(table.getName(), api.getTable(name).getName());
    return describe(table);
  }

  private File write(String name, String text) throws Exception {
    return Files.writeString(new File(projectDir, name).toPath(), text).toFile();
  }

  @Test
  void asciiReadsDelimitedTextWithHeader() throws Exception {
    // The empty score of row 2 becomes null. Each column's kind is inferred from its values:
    // Integer, String, Double and Boolean.
    File f = write("a.csv", "id;name;score;ok\n1;ann;1.5;true\n2;bob;;false\n3;cy;3.25;true\n");
    assertEquals(List.of("file", "reader.name", "separator"), List.of(api.createImporter("ascii").listScalarProperties()));
    assertEquals("id:Integer[1, 2, 3] name:String[ann, bob, cy] score:Double[1.5, null, 3.25] ok:Boolean[true, false, true]",
        importFile("ASCII", "dir/ascii", f, "separator", ";"));
  }

  @Test
  void jsonReadsArrayOfRowObjects() throws Exception {
    File f = write("a.json", "[{\"x\":1,\"label\":\"a\"},{\"x\":2.5,\"label\":\"b\",\"flag\":true},{\"x\":-3,\"label\":\"c\"}]");
    // x mixes 1 and 2.5, so all its values are Double. flag appears only in the second object,
    // which leaves null in the others.
    assertEquals("x:Double[1.0, 2.5, -3.0] label:String[a, b, c] flag:Boolean[null, true, null]",
        importFile("json", "json", f));
  }

  @Test
  void excelReadsNamedSheetOfXlsx() throws Exception {
    File f = new File(projectDir, "a.xlsx");
    try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(f)) {
      // A first sheet 'other' comes before 'data', so the sheet property has to select the right
      // one.
      wb.createSheet("other").createRow(0).createCell(0).setCellValue("wrong");
      Sheet s = wb.createSheet("data");
      Object[][] cells = { { "n", "city" }, { 10, "Rome" }, { 20, "Oslo" }, { 30, "Lima" } };
      for (int r = 0; r < cells.length; r++) {
        org.apache.poi.ss.usermodel.Row row = s.createRow(r);
        for (int c = 0; c < 2; c++)
          if (cells[r][c] instanceof Integer i) row.createCell(c).setCellValue(i);
          else row.createCell(c).setCellValue((String) cells[r][c]);
      }
      wb.write(out);
    }
    // Whole numbers written as numeric cells come back as an Integer column.
    assertEquals("n:Integer[10, 20, 30] city:String[Rome, Oslo, Lima]", importFile("excel", "xls", f, "sheet", "data"));
  }

  @Test
  void matlabReadsStructOfColumnsAndMatrix() throws Exception {
    Struct struct = Mat5.newStruct();
    Matrix t = Mat5.newMatrix(3, 1), m = Mat5.newMatrix(2, 2);
    Cell names = Mat5.newCell(3, 1);
    for (int i = 0; i < 3; i++) {
      t.setDouble(i, 0, i * 0.5);
      names.set(i, Mat5.newString("s" + i));
    }
    // Cell (i % 2, i / 2) gets i, so the first column holds 0 and 1 and the second holds 2 and 3.
    for (int i = 0; i < 4; i++) m.setDouble(i % 2, i / 2, i);
    struct.set("t", t).set("names", names);
    File f = new File(projectDir, "a.mat");
    Mat5.writeToFile(Mat5.newMatFile().addArray("first", m).addArray("s", struct), f);
    // The variable property picks struct s, whose fields t and names become the columns.
    assertEquals("t:Double[0.0, 0.5, 1.0] names:String[s0, s1, s2]", importFile("matlab", "mat", f, "variable", "s"));
    // Without variable, the first array in the file, the matrix, is read. Its columns are named
    // col1 and col2, and its whole values are typed Integer.
    assertEquals("col1:Integer[0, 1] col2:Integer[2, 3]", importFile("matlab", "mat2", f));
  }

  @Test
  void errorsAreLoggedAndGiveNull() throws Exception {
    // Earlier entries are removed, so each wait below can only match an error from this test.
    log.clear();
    assertNull(api.createImporter("csv"));
    waitForLog(ScriptLogLevel.ERROR, "Within 'API::createImporter': Cannot create importer: unknown type 'csv'");
    assertNull(api.createImporter("json").setScalarProperty("colour", "red"));
    waitForLog(ScriptLogLevel.ERROR, "Within 'Importer::setScalarProperty': The importer has not the property 'colour'");
    assertNull(api.createImporter("json").getScalarProperty("colour"));
    waitForLog(ScriptLogLevel.ERROR, "Within 'Importer::getScalarProperty': The importer has not the property 'colour'");
    // A missing file logs its path and creates no table.
    assertNull(api.createImporter("json").setScalarProperty("file", "/no/such.json").importTable("missing"));
    waitForLog(ScriptLogLevel.ERROR, "Within 'Importer::importTable': /no/such.json");
    assertNull(api.getTable("missing"));
    File f = write("d.json", "[{\"a\":1}]");
    importFile("json", "dup", f);
    // A second import under an existing table name is refused.
    assertNull(api.createImporter("json").setScalarProperty("file", f.getPath()).importTable("dup"));
    waitForLog(ScriptLogLevel.ERROR, "Within 'Importer::importTable': Internal error caused by: Table 'dup' already exists");
  }
}
