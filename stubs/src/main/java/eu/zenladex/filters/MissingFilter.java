// Stand-in for a ZenlaDex platform table filter (not served), kind "missing": hides the rows with a missing
// value in any of the columns.
package eu.zenladex.filters;

import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;

import java.util.Arrays;
import java.util.stream.Collectors;

public class MissingFilter extends TableFilter {

  public static final String ID = "eu.zenladex.filters.missing";

  private IColumn<?>[] columns = new IColumn<?>[0];

  public MissingFilter(IView view) {
    super(view);
  }

  public IColumn<?>[] getColumns() {
    return columns.clone();
  }

  public void setColumns(IColumn<?>[] columns) {
    this.columns = columns.clone();
  }

  @Override
  public boolean test(Row row) {
    return Arrays.stream(columns).allMatch(c -> valueOf(row, c) != null);
  }

  @Override
  public String toDescription() {
    return "no missing value in " + Arrays.stream(columns).map(IColumn::getName).collect(Collectors.joining(", "));
  }
}
