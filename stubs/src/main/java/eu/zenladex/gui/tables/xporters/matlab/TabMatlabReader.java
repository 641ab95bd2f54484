// Stand-in for the ZenlaDex platform's MATLAB table importer (not served): reads a .mat file with mfl-core;
// the variable (the first one unless named) is a numeric matrix (columns col1..colN) or a struct of columns.
package eu.zenladex.gui.tables.xporters.matlab;

import eu.zenladex.gui.tables.utils.ITableInfo;
import eu.zenladex.gui.tables.utils.ITableReader;
import eu.zenladex.gui.tables.xporters.ascii.TabAsciiTxtReader;

import java.util.ArrayList;
import java.util.List;

import us.hebi.matlab.mat.format.Mat5;
import us.hebi.matlab.mat.format.Mat5File;
import us.hebi.matlab.mat.types.Array;
import us.hebi.matlab.mat.types.Cell;
import us.hebi.matlab.mat.types.Char;
import us.hebi.matlab.mat.types.Matrix;
import us.hebi.matlab.mat.types.Struct;

public class TabMatlabReader implements ITableReader {

  private String file;
  private String variable;

  public String getFile() { return file; }
  public void setFile(String file) { this.file = file; }
  public String getVariable() { return variable; }
  public void setVariable(String variable) { this.variable = variable; }

  @Override
  public String getReaderName() { return "MATLAB"; }

  @Override
  public ITableInfo read() throws Exception {
    try (Mat5File mat = Mat5.readFromFile(file)) {
      Array array = variable == null ? mat.getEntries().iterator().next().getValue() : mat.getArray(variable);
      List<String> names = new ArrayList<>();
      List<List<Object>> columns = new ArrayList<>();
      if (array instanceof Struct struct) {
        for (String field : struct.getFieldNames()) {
          names.add(field);
          columns.add(values(struct.get(field)));
        }
      } else {
        Matrix matrix = (Matrix) array;
        for (int c = 0; c < matrix.getNumCols(); c++) {
          names.add("col" + (c + 1));
          List<Object> column = new ArrayList<>();
          for (int r = 0; r < matrix.getNumRows(); r++) column.add(matrix.isLogical() ? matrix.getBoolean(r, c) : matrix.getDouble(r, c));
          columns.add(column);
        }
      }
      return TabAsciiTxtReader.toTable(names, columns);
    }
  }

  /** The elements of a struct field: a numeric or logical vector, or a cell array of strings. */
  private static List<Object> values(Array field) {
    List<Object> values = new ArrayList<>();
    for (int i = 0; i < field.getNumElements(); i++)
      values.add(field instanceof Cell cell ? ((Char) cell.get(i)).getString()
          : ((Matrix) field).isLogical() ? ((Matrix) field).getBoolean(i) : ((Matrix) field).getDouble(i));
    return values;
  }
}
