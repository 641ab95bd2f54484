// Stand-in for the ZenlaDex platform's project table manager (not served): the project's tables in memory,
// by path relative to "Project/", and the two filter kinds of eu.zenladex.filters.
package eu.zenladex.gui.tables;

import eu.zenladex.block.project.IProjectBlock;
import eu.zenladex.filters.MissingFilter;
import eu.zenladex.filters.RangeFilter;
import eu.zenladex.gui.tables.xporters.binary.TabZenlaDexReader;
import eu.zenladex.utils.exceptions.CancelException;
import eu.zenladex.utils.serialize.ICommand;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.Tables;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.eclipse.core.runtime.IProgressMonitor;

public class ProjectTableManager extends IProjectBlock.Impl implements IProjectTableManager {

  public static final String ROOT = "Project/";

  private final File projectDirectory;
  private final Map<String, IGuiTable> tables = new LinkedHashMap<>();

  public ProjectTableManager(File projectDirectory) {
    this.projectDirectory = projectDirectory;
  }

  @Override
  public void save(boolean realSave, ICommand properties, IProgressMonitor monitor) throws Exception, CancelException {
    for (IGuiTable table : tables.values())
      TabZenlaDexReader.write(table.getTableData(), new File(projectDirectory, table.getName() + ".ztab"));
  }

  @Override
  public IGuiTable getTable(String fullPathname) {
    return fullPathname.startsWith(ROOT) ? tables.get(fullPathname.substring(ROOT.length())) : null;
  }

  @Override
  public Collection<? extends IGuiTable> getTables() {
    return new ArrayList<>(tables.values());
  }

  @Override
  public IGuiTable createNew(String pathname, ITable tableData) {
    if (tables.containsKey(pathname)) throw new IllegalArgumentException("Table '" + pathname + "' already exists");
    ITable data = tableData instanceof ITableDynamic ? tableData : Tables.copyAsDynamic(tableData);
    IGuiTable table = new GuiTable(pathname, data);
    tables.put(pathname, table);
    return table;
  }

  @Override
  public void remove(IGuiTable table) {
    if (tables.remove(table.getName()) == null) throw new NoSuchElementException("Table '" + table.getName() + "' is not in the project");
  }

  @Override
  public Collection<String> getTableFiltersIDs() {
    return List.of(RangeFilter.ID, MissingFilter.ID);
  }

  @Override
  public TableFilter createTableFilter(String filterId, IView view) {
    return switch (filterId) {
      case RangeFilter.ID -> new RangeFilter(view);
      case MissingFilter.ID -> new MissingFilter(view);
      default -> throw new IllegalArgumentException("Unknown filter kind '" + filterId + "'");
    };
  }

  private record GuiTable(String name, ITable data) implements IGuiTable {

    @Override
    public ITable getTableData() {
      return data;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public String getFullName() {
      return ROOT + name;
    }
  }
}
