// Stand-in for the ZenlaDex platform's table model (not served): a table row, identified by a number that stays
// the same while the table changes.
package eu.zenladex.utils.tabdata;

public class Row {

  private final int rowNumber;

  Row(int rowNumber) {
    this.rowNumber = rowNumber;
  }

  public int getRowNumber() {
    return rowNumber;
  }
}
