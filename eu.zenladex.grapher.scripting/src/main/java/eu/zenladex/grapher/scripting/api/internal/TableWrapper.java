/*
 * Exposes one dynamic table to scripts as the Table API, translating each script call into
 * operations on the wrapped ITableDynamic and returning further wrappers for views, columns and
 * rows. Every public method follows one pattern: check the shared interrupt flag, do the work, log
 * and rethrow a ScriptInterruptedException, and turn any other exception into a logged error plus
 * a fallback result (null, an empty array or this). Calls that change the table run synchronously
 * on the SWT display thread, with failures carried back through an AtomicReference and rethrown on
 * the script thread. New wrappers are built by context injection, with a short-lived local context
 * supplying the wrapped object.
 */
package eu.zenladex.grapher.scripting.api.internal;

import com.google.common.collect.Iterables;

import eu.zenladex.grapher.scripting.api.Column;
import eu.zenladex.grapher.scripting.api.Row;
import eu.zenladex.grapher.scripting.api.Table;
import eu.zenladex.grapher.scripting.api.View;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.log.ScriptLogger.LoggingUtils;
import eu.zenladex.gui.tables.IGuiTable;
import eu.zenladex.gui.tables.IProjectTableManager;
import eu.zenladex.gui.types.Date;
import eu.zenladex.gui.types.Time;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.LambdaUtils;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Tables;

import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Implementation of the {@link Table} API, and wrapper for an {@link ITableDynamic}.
 */
public class TableWrapper extends AWrapper<ITableDynamic> implements Table {

	/**
	 * Resolves a GUI table from its data or path; it is injected into each wrapper built with the
	 * inherited context.
	 */
	@Inject
	private IProjectTableManager tableManager;

	/**
	 * Injection supplies the table data, taken from the local context set up by whoever builds
	 * this wrapper.
	 */
	@Inject
	TableWrapper(ITableDynamic realObject) {
		super(realObject);
	}

	@Override
	public String getName() {
		try {
			// Checked before any work, so a script stopped by the user fails on its next API call
			// instead of going on to change the table.
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			return getTableName();
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			// A failure here, such as an IllegalStateException when no GUI table holds this data,
			// is logged and reported to the script as a null name.
			logger.logError("Table::getName", e.getMessage());
			return null;
		}
	}
	
	@Override
	public Table clone(java.lang.String pathname) {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			// The name is resolved to a full path before the lookup, so a clash with an existing
			// table is reported before any data is copied.
			IGuiTable existingTable = tableManager.getTable(Script.getTableFullPath(pathname));
			if (existingTable != null) {
				throw new Exception("Unable to create table '" + pathname + "', table name is duplicated");
			}
			// The copy is made on the script thread; only creating and registering the new GUI
			// table needs the display thread.
			ITableDynamic tableData = Tables.copyAsDynamic(getReal());
			AtomicReference<Exception> guiException = new AtomicReference<Exception>();
			AtomicReference<IGuiTable> guiObject = new AtomicReference<IGuiTable>();
			// syncExec blocks until the lambda has run, so both references are filled in before
			// they are read below; the lambda cannot throw checked exceptions, so failures are
			// stored instead.
			SwtUtils.getDisplay().syncExec(() -> {
				try {
					IGuiTable clonedGuiTable = tableManager.createNew(pathname, tableData);
					guiObject.set(clonedGuiTable);					
				} catch(Exception e) {
					guiException.set(e);
				}
			});
			if (guiException.get() != null)
				throw new Exception(LoggingUtils.wrap(guiException.get()));
			
			IEclipseContext localContext = EclipseContextFactory.create();
			localContext.set(ITableDynamic.class, tableData);
			// The local context supplies the copied data to the new wrapper's constructor; it can
			// be disposed right after, since it only carries that argument.
			Table tableWrapper = ContextInjectionFactory.make(TableWrapper.class, context, localContext);
			localContext.dispose();
			// The message reads both names, the source's from this wrapper and the copy's from the
			// created GUI table.
			logger.logInfo("Table '" + getName() + "' cloned as '" + guiObject.get().getName() + "'.");
			return tableWrapper;
		}catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		}catch (Exception e) {
			logger.logError("Table::clone", e.getMessage());
			return null;
		}
		
	}

	@Override
	public View[] listViews() {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();

			// Each view of the wrapped table gets a fresh wrapper on every call; on an error the
			// script gets an empty array, never null.
			Set<IView> viewsReal = getReal().getViews();
			View[] views = new View[viewsReal.size()];
			for (int i = 0; i < viewsReal.size(); i++) {
				IView viewReal = Iterables.get(viewsReal, i);
				IEclipseContext localContext = EclipseContextFactory.create();
				// Each view wrapper is given this table wrapper as its Table as well as the real
				// view.
				localContext.set(Table.class, this);
				localContext.set(IView.class, viewReal);
				views[i] = ContextInjectionFactory.make(ViewWrapper.class, context, localContext);
				localContext.dispose();
			}
			return views;
		}catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		}catch (Exception e) {
			logger.logError("Table::listViews", e.getMessage());
			return new View[0];
		}
	}

	@Override
	public View createView(final java.lang.String name) {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();

			ITable realTable = getReal(); 
			ViewWrapper viewWrapper = null;
			try {
				// getView signals absence by throwing NoSuchElementException, so reaching the next
				// line means the name is taken; that exception is not caught by the inner catch
				// and falls to the outer handler, which logs it and returns null.
				realTable.getView(name);
				throw new Exception("View '" + name + "' already exists in table '" + getName() +"'");
			} catch(NoSuchElementException e) {
				AtomicReference<Exception> guiException = new AtomicReference<Exception>();
				AtomicReference<IView> guiObject = new AtomicReference<IView>();
				SwtUtils.getDisplay().syncExec(() -> {
					try {						
						// Adding the view changes the table, so it runs on the display thread.
						guiObject.set(realTable.addView(name));					
					} catch(Exception e1) {
						guiException.set(e1);
					}
				});
				if (guiException.get() != null)
					throw new Exception(LoggingUtils.wrap(guiException.get()));
				IEclipseContext localContext = EclipseContextFactory.create();
				localContext.set(Table.class, this);
				localContext.set(IView.class, guiObject.get());
				viewWrapper = ContextInjectionFactory.make(ViewWrapper.class, context, localContext);
				localContext.dispose();
			}
			// Reached only through the missing-view branch, where the wrapper is always assigned.
			return viewWrapper;
		}catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		}catch (Exception e) {
			logger.logError("Table::createView", e.getMessage());
			return null;
		}
	}

	@Override
	public View createView(final java.lang.String name, final eu.zenladex.grapher.scripting.api.Column[] columns) {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();

			ITableDynamic realTable = getReal(); 
			ViewWrapper viewWrapper = null;
			try {
				realTable.getView(name);
				throw new Exception("View '" + name + "' already exists in table '" + getName() +"'");
			} catch(NoSuchElementException e) {
				// The stream is narrowed to ColumnWrapper elements and each is mapped to its real
				// column; the list is built on the script thread so the display-thread lambda only
				// adds the view and sets its columns.
				Iterable<IColumn<?>> realColumns = Stream.of(columns).flatMap(LambdaUtils.instanceOf(ColumnWrapper.class)).map(w -> (IColumn<?>) w.getReal()).collect(Collectors.toList());
				AtomicReference<Exception> guiException = new AtomicReference<Exception>();
				AtomicReference<IView> guiObject = new AtomicReference<IView>();
				SwtUtils.getDisplay().syncExec(() -> {
					try {						
						IView realView = realTable.addView(name);
						// Columns are set in the same display-thread call that creates the view,
						// so a failure in either step is reported as one wrapped exception.
						realView.setColumns(realColumns);
						guiObject.set(realView);					
					} catch(Exception e1) {
						guiException.set(e1);
					}
				});
				if (guiException.get() != null)
					throw new Exception(LoggingUtils.wrap(guiException.get()));
				IEclipseContext localContext = EclipseContextFactory.create();
				localContext.set(Table.class, this);
				localContext.set(IView.class, guiObject.get());
				viewWrapper = ContextInjectionFactory.make(ViewWrapper.class, context, localContext);
				localContext.dispose();
			}
			return viewWrapper;
		}catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		}catch (Exception e) {
			logger.logError("Table::createView", e.getMessage());
			return null;
		}
	}
	
	@Override
	public View getView() {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			// Without a name, the view called "View" is looked up.
			return getViewInner("View");
		}catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		}catch (Exception e) {
			logger.logError("Table::getView", e.getMessage());
			return null;
		}
	}

	@Override
	public View getView(java.lang.String name) {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			return getViewInner(name);
		}catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		}catch (Exception e) {
			logger.logError("Table::getView", e.getMessage());
			return null;
		}
	}
	
	/**
	 * Shared by both getView overloads and by deleteView by name; it turns the model's
	 * NoSuchElementException into a message naming the view and table, which callers log.
	 */
	private View getViewInner(final java.lang.String name) throws Exception {		
		ITableDynamic realTable = getReal();
		try {			
			IView realView = realTable.getView(name);
			IEclipseContext localContext = EclipseContextFactory.create();
			localContext.set(Table.class, this);
			localContext.set(IView.class, realView);
			View viewWrapper = ContextInjectionFactory.make(ViewWrapper.class, context, localContext);
			localContext.dispose();
			return viewWrapper;
		} catch (NoSuchElementException e) {			
			// getName is called while building the message, so if it fails it logs its own error
			// and the message shows null as the table name.
			throw new Exception("Unable to find view '" + name + "' in table '" + getName() +"'");
		}
	}

	@Override
	public Table deleteView(final java.lang.String name) {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			// The name is resolved through getViewInner first, so an unknown name is reported as a
			// missing view before anything is deleted.
			View view = getViewInner(name);
			deleteViewInner(view);
			return this;			
		}catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		}catch (Exception e) {
			logger.logError("Table::deleteView", e.getMessage());
			// Deletion methods return this even on failure, so chained script calls continue after
			// the error has been logged.
			return this;
		}
	}

	@Override
	public Table deleteView(final eu.zenladex.grapher.scripting.api.View view) {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();	
			deleteViewInner(view);
			return this;
		}catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		}catch (Exception e) {
			logger.logError("Table::deleteView", e.getMessage());
			return this;
		}
	}

	private void deleteViewInner(final eu.zenladex.grapher.scripting.api.View view) throws Exception {
		// The cast assumes the view came from a wrapper; any other implementation throws
		// ClassCastException, which the public callers log.
		IView realView = ((ViewWrapper)view).getReal();
		ITable realTable = getReal();
		// A view from another table is rejected here, before the deletion is sent to the display
		// thread.
		if (!getReal().getViews().contains(realView))
			throw new Exception("View '" + realView.getName() + "' does not belong to table '" + getName() + "'");
		AtomicReference<Exception> guiException = new AtomicReference<Exception>();
		SwtUtils.getDisplay().syncExec(() -> {
			try {
				// The view is removed by name, so the membership check above is what ties the
				// removal to the given wrapper.
				realTable.deleteView(realView.getName());				
			} catch(Exception e) {
				guiException.set(e);
			}
		});
		if (guiException.get() != null)
			throw new Exception(LoggingUtils.wrap(guiException.get()));
	}

	@Override
	public Column createColumn(java.lang.String name, java.lang.String kind) {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			Class<?> clazz = null;
			// Matching is case-insensitive, so "Integer" and "INTEGER" both select Integer.class;
			// a null kind throws NullPointerException, which the outer handler logs before
			// returning null.
			switch (kind.toLowerCase()) {
			case "integer":
				clazz = Integer.class;
				break;
			case "string":
				clazz = String.class;
				break;
			case "boolean":
				clazz =  Boolean.class;
				break;
			case "double":
				clazz =  Double.class;
				break;
			case "date":
				clazz =  Date.class;
				break;
			case "time":
				clazz =  Time.class;
				break;
			default:
				// Any other kind, such as "float", stops here before the table is touched.
				throw new Exception("Unable to create column '" + name +  ": kind '" + kind + "' is not one of the API supported ones");
			}
			// The switch assigns clazz in several branches, so it is copied into a final local the
			// lambda can capture.
			final Class<?> realClazz = clazz;
			AtomicReference<Exception> guiException = new AtomicReference<Exception>();
			AtomicReference<IColumn<?>> guiObject = new AtomicReference<IColumn<?>>();
			SwtUtils.getDisplay().syncExec(() -> {
				try {						
					IColumn<?> realColumn = getReal().addColumn(realClazz, name);
					guiObject.set(realColumn);					
				} catch(Exception e1) {
					guiException.set(e1);
				}
			});
			if (guiException.get() != null)
				throw new Exception(LoggingUtils.wrap(guiException.get()));
			IEclipseContext localContext = EclipseContextFactory.create();
			localContext.set(Table.class, this);
			localContext.set(IColumn.class, guiObject.get());
			ColumnWrapper columnWrapper = ContextInjectionFactory.make(ColumnWrapper.class, context, localContext);
			localContext.dispose();
			return columnWrapper;
		}catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		}catch (Exception e) {
			logger.logError("Table::createColumn", e.getMessage());
			return null;
		}
	}

	@Override
	public Table deleteColumn(String name) {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			// Looking the name up first rejects an unknown column with an error message before
			// anything is removed.
			Column column = getColumnInner(name);
			deleteColumnInner(column);
			return this;			
		}catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		}catch (Exception e) {
			logger.logError("Table::deleteColumn", e.getMessage());
			return this;
		}
	}

	@Override
	public Table deleteColumn(final eu.zenladex.grapher.scripting.api.Column column) {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			deleteColumnInner(column);
			return this;
		}catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		}catch (Exception e) {
			logger.logError("Table::deleteColumn", e.getMessage());
			return this;
		}
	}

	void deleteColumnInner(final eu.zenladex.grapher.scripting.api.Column column) throws Exception
	{
		ITableDynamic realTable = getReal();
		// As with views, the script column must be a ColumnWrapper; its real column is removed
		// from the table on the display thread.
		IColumn realColumn = ((ColumnWrapper)column).getReal();
		AtomicReference<Exception> guiException = new AtomicReference<Exception>();
		SwtUtils.getDisplay().syncExec(() -> {
			try {
				realTable.remove(realColumn);				
			} catch(Exception e) {
				guiException.set(e);
			}
		});
		if (guiException.get() != null)
			throw new Exception(LoggingUtils.wrap(guiException.get()));
		
	}
	
	ColumnWrapper getColumnInner(final java.lang.String columnName) throws Exception
	{
		ITableDynamic realTable = getReal();
		// A null result and a column that is not among this table's columns are both reported with
		// the same error.
		final IColumn columnReal = realTable.getColumn(columnName); 
		if(columnReal == null || !(getReal().getColumns().contains(columnReal)))
			throw new Exception("Column '" + columnName + "' does not belong to view '" + getName() + "'");

		IEclipseContext localContext = EclipseContextFactory.create();
		localContext.set(Table.class, this);
		localContext.set(IColumn.class, columnReal);
		ColumnWrapper columnWrapper = ContextInjectionFactory.make(ColumnWrapper.class, context, localContext);
		localContext.dispose();
		return columnWrapper;
	}

	@Override
	public Row createRow() {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			ITableDynamic realTable = getReal();
			AtomicReference<Exception> guiException = new AtomicReference<Exception>();
			AtomicReference<eu.zenladex.utils.tabdata.Row> guiObject = new AtomicReference<eu.zenladex.utils.tabdata.Row>();
			SwtUtils.getDisplay().syncExec(() -> {
				try {						
					// The new row is created on the display thread and then wrapped with this
					// table, so cell access goes through a RowWrapper tied to this wrapper.
					eu.zenladex.utils.tabdata.Row realRow = realTable.addRow();
					guiObject.set(realRow);					
				} catch(Exception e1) {
					guiException.set(e1);
				}
			});
			if (guiException.get() != null)
				throw new Exception(LoggingUtils.wrap(guiException.get()));
			IEclipseContext localContext = EclipseContextFactory.create();
			localContext.set(Table.class, this);
			localContext.set(eu.zenladex.utils.tabdata.Row.class, guiObject.get());
			RowWrapper rowWrapper = ContextInjectionFactory.make(RowWrapper.class, context, localContext);
			localContext.dispose();
			return rowWrapper;
		}catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		}catch (Exception e) {
			logger.logError("Table::createRow", e.getMessage());
			return null;
		}
	}

	@Override
	public Table deleteRow(final eu.zenladex.grapher.scripting.api.Row row) {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			ITableDynamic realTable = getReal();
			// The script row must be a RowWrapper; deleting a row of another kind fails at the
			// cast and is only logged.
			eu.zenladex.utils.tabdata.Row realRow = ((RowWrapper)row).getReal();
			AtomicReference<Exception> guiException = new AtomicReference<Exception>();
			SwtUtils.getDisplay().syncExec(() -> {
				try {						
					realTable.delete(realRow);					
				} catch(Exception e1) {
					guiException.set(e1);
				}
			});
			if (guiException.get() != null)
				throw new Exception(LoggingUtils.wrap(guiException.get()));
			return this;	
		}catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		}catch (Exception e) {
			logger.logError("Table::deleteRow", e.getMessage());
			return this;
		}
	}
	
	/**
	 * Both name getters throw IllegalStateException when no registered GUI table holds this data;
	 * getName catches it, while toStringInner lets it pass.
	 */
	String getTableName() throws IllegalStateException {
		return getGuiTable(getReal(), tableManager).getName();
	}

	String getTableFullName() throws IllegalStateException {
		return getGuiTable(getReal(), tableManager).getFullName();
	}
	
	public static IGuiTable getGuiTable(ITable table, IProjectTableManager tableManager) {
		// Matching uses reference identity, not equals, so only the GUI table holding this same
		// data object is found; findAny returns whichever one the stream finds first if several
		// hold it.
		return tableManager.getTables().stream().filter(g -> g.getTableData() == table).findAny().orElseThrow(IllegalStateException::new);
	}
	
	@Override
	protected String toStringInner() {
		ITableDynamic real = getReal();
		// For a table named "Sales" with 12 rows, 3 columns and 1 view this gives "Table 'Sales'
		// (rows: 12, cols: 3, views: 1)".
		return String.format("Table '%s' (rows: %d, cols: %d, views: %d)", getTableName(), real.getRows().size(), real.getColumns().size(), real.getViews().size());
	}

	
}
