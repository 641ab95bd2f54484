// Stand-in for a ZenlaDex platform table filter (not served), kind "range": keeps the rows whose value in the
// column is a number within min..max (all rows while no column is set).
package eu.zenladex.filters;

import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;

public class RangeFilter extends TableFilter {

  public static final String ID = "eu.zenladex.filters.range";

  private IColumn<?> column;
  private double min = Double.NEGATIVE_INFINITY;
  private double max = Double.POSITIVE_INFINITY;

  public RangeFilter(IView view) {
    super(view);
  }

  public IColumn<?> getColumn() {
    return column;
  }

  public void setColumn(IColumn<?> column) {
    this.column = column;
  }

  public double getMin() {
    return min;
  }

  public void setMin(double min) {
    this.min = min;
  }

  public double getMax() {
    return max;
  }

  public void setMax(double max) {
    this.max = max;
  }

  @Override
  public boolean test(Row row) {
    if (column == null) return true;
    return valueOf(row, column) instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max;
  }

  @Override
  public String toDescription() {
    return (column == null ? "no column" : column.getName()) + " in [" + min + ", " + max + "]";
  }
}
