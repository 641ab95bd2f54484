// Stand-in for the ZenlaDex platform's Excel table importer (not served): reads .xlsx/.xls with Apache POI;
// the first row of the sheet (the first sheet unless one is named) holds the column names.
package eu.zenladex.gui.tables.xporters.excel;

import eu.zenladex.gui.tables.utils.ITableInfo;
import eu.zenladex.gui.tables.utils.ITableReader;
import eu.zenladex.gui.tables.xporters.ascii.TabAsciiTxtReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public class ExcelReader implements ITableReader {

  private String file;
  private String sheet;

  public String getFile() { return file; }
  public void setFile(String file) { this.file = file; }
  public String getSheet() { return sheet; }
  public void setSheet(String sheet) { this.sheet = sheet; }

  @Override
  public String getReaderName() { return "Excel"; }

  @Override
  public ITableInfo read() throws Exception {
    try (Workbook workbook = WorkbookFactory.create(new File(file), null, true)) {
      Sheet data = sheet == null ? workbook.getSheetAt(0) : workbook.getSheet(sheet);
      if (data == null) throw new Exception("The workbook has no sheet '" + sheet + "'");
      Row header = data.getRow(data.getFirstRowNum());
      List<String> names = new ArrayList<>();
      List<List<Object>> columns = new ArrayList<>();
      for (int c = 0; c < header.getLastCellNum(); c++) {
        names.add(new DataFormatter().formatCellValue(header.getCell(c)));
        List<Object> column = new ArrayList<>();
        for (int r = header.getRowNum() + 1; r <= data.getLastRowNum(); r++)
          column.add(data.getRow(r) == null ? null : value(data.getRow(r).getCell(c)));
        columns.add(column);
      }
      return TabAsciiTxtReader.toTable(names, columns);
    }
  }

  private static Object value(Cell cell) {
    if (cell == null) return null;
    CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
    return switch (type) {
      case NUMERIC -> cell.getNumericCellValue();
      case STRING -> cell.getStringCellValue();
      case BOOLEAN -> cell.getBooleanCellValue();
      default -> null;
    };
  }
}
