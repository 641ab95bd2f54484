/*
 * Exposes a project table view to scripts, forwarding each call to the wrapped IView and to the
 * injected table manager and Table. Every public method first checks the interrupt flag it reaches
 * through the inherited manager. An interrupt is logged and rethrown so the script stops. Any
 * other failure is logged under a "View::method" location, and the method then returns an empty
 * array or null. Child wrappers for filters, columns and rows are built by injection from the
 * inherited context. A short-lived local context supplies the real object each child wraps and is
 * disposed once the child exists.
 */
package eu.zenladex.grapher.scripting.api.internal;

import com.google.common.base.Strings;

import eu.zenladex.grapher.scripting.api.Column;
import eu.zenladex.grapher.scripting.api.Filter;
import eu.zenladex.grapher.scripting.api.Row;
import eu.zenladex.grapher.scripting.api.Table;
import eu.zenladex.grapher.scripting.api.View;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.log.ScriptLogger;
import eu.zenladex.gui.tables.IProjectTableManager;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.TableFilter;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

public class ViewWrapper extends AWrapper<IView> implements View {
	
	@Inject private IProjectTableManager tableManager;
	@Inject private Table table;

	@Inject
	ViewWrapper(IView realView) {
		super(realView);
	}

	@Override
	public String getName() {
		try {
			// Only an interrupt can escape, because the name lookup is not inside a general catch.
			if (manager.getInterruptReference().getValue()) 
				throw new ScriptInterruptedException();
			
			return getViewName();
		}
		catch(ScriptInterruptedException e) {
			logger.logInterrupt();
			throw(e);	
		}
	}
	
	@Override
	public String[] listFilterKinds() {
		try {	
			if (manager.getInterruptReference().getValue()) 
				throw new ScriptInterruptedException();
			
			// Ids are shortened to their basic name and sorted, so scripts see plain names in a
			// stable order.
			final String[] filters = tableManager.getTableFiltersIDs().stream()
					.map(ViewWrapper::getFilterBasicName)
					.sorted()
					.collect(Collectors.toList())
					.toArray(new String[0]);

			return filters;
		}
		catch(ScriptInterruptedException e) {
			logger.logInterrupt();
			throw(e);
		}
		catch(Exception e) {
			logger.logError("View::listFilterKinds", e.getMessage());	
		}
		return new String[0];
	}
	
	@Override
	public Filter createFilter(final String id) {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			
			final IView view = getReal();
			
			// Null or empty ids are rejected before any filter is created, so the view is left
			// untouched.
			if(Strings.isNullOrEmpty(id))
				throw new Exception("Cannot create importer: unknown type '"+id+"'");
			
			// Create on the fly the real TableFilter, not yet added to View
			TableFilter realFilter = tableManager.createTableFilter(getFilterFullName(id), view);
			// Actually add the filter
			AtomicReference<Exception> guiException = new AtomicReference<>();
			// The predicate is added on the SWT display thread, and syncExec blocks until that has
			// finished. An exception inside the runnable is stored instead of thrown, so it can be
			// reported from the calling thread.
			SwtUtils.getDisplay().syncExec(() -> {
				try {
					view.addPredicate(realFilter);
				}
				catch(Exception exc) {
					guiException.set(exc);
				}
			});
			
			// if exception were thrown, rebundle them
			if(guiException.get() != null) 
				throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));

			// Now create the filter wrapper, with the needed table filter in the context
			IEclipseContext localContext = EclipseContextFactory.create();
			localContext.set(TableFilter.class, realFilter);
			// The local context only supplies the TableFilter while the wrapper is built; it can
			// be disposed right after make returns.
			Filter filterWrapper = ContextInjectionFactory.make(FilterWrapper.class, context, localContext);
			localContext.dispose();

			// Finally return the wrapper
			return filterWrapper;
		}
		catch(ScriptInterruptedException e) {
			logger.logInterrupt();
			throw(e);			
		}
		catch(Exception e) {
			logger.logError("View::createFilter", e.getMessage());
		}
		return null;
	}
	
	@Override
	public Column getColumn(final String columnName) {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			
			/* 
			 * A View Column is basically a Table Column with a set of rows hidden.
			 * Thus, here we fetch the Column these manner:
			 *   - we retrieve the Table Column containing the wanted name
			 *   - by the rules in TableWrapper's getColumnInner,
			 *     the returned column already is filtered (containing only visible rows)
			 *   - this column is the one we return
			 *     
			 */
			TableWrapper tableWrapper = (TableWrapper) table; 
			// A ClassCastException from the cast above, or any failure here, is caught below and
			// logged, and null is returned.
			ColumnWrapper columnWrapper = tableWrapper.getColumnInner(columnName);
			
			// Here the filtered column is returned 
			return columnWrapper;
		}
		catch(ScriptInterruptedException e) {
			logger.logInterrupt();
			throw(e);			
		}
		catch(Exception e) {
			logger.logError("View::getColumn", e.getMessage());
		}

		return null;
	}

	@Override
	public Column[] listColumns() {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			
			// Wrappers are built in the same order as the view's column list, one per index.
			List<IColumn<?>> columnsReal = getReal().getColumns();
			Column[] columns = new Column[columnsReal.size()];
			for(int i=0; i<columnsReal.size(); i++) {
				IColumn<?> columnReal = columnsReal.get(i);

				IEclipseContext localContext = EclipseContextFactory.create();
				localContext.set(Table.class, table);
				localContext.set(IColumn.class, columnReal);
				// Each ColumnWrapper gets this view's Table and its own IColumn through a fresh
				// local context, disposed straight after.
				columns[i] = ContextInjectionFactory.make(ColumnWrapper.class, context, localContext);
				localContext.dispose();
			}

			return columns;			
		}
		catch(ScriptInterruptedException e) {
			logger.logInterrupt();
			throw(e);	
		}
		catch(Exception e) {
			logger.logError("View::listColumns", e.getMessage());
		}
		return new Column[0];
	}
	
	@Override
	public Table getTable() {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
				
			return table;
		}
		catch(ScriptInterruptedException e) {
			logger.logInterrupt();
			throw(e);	
		}
	}
	
	@Override
	public Row[] listRows() {
		try {
			if(manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			
			// Wrappers are built in the same order as the view's rows, each getting this view's
			// Table and one real Row.
			List<eu.zenladex.utils.tabdata.Row> rowsReal = getReal().getRows();
			Row[] rows = new Row[rowsReal.size()];
			for(int i=0; i<rowsReal.size(); i++) {
				eu.zenladex.utils.tabdata.Row rowReal = rowsReal.get(i);

				IEclipseContext localContext = EclipseContextFactory.create();
				localContext.set(Table.class, table);
				localContext.set(eu.zenladex.utils.tabdata.Row.class, rowReal);
				rows[i] = ContextInjectionFactory.make(RowWrapper.class, context, localContext);
				localContext.dispose();
			}

			return rows;
		}
		catch(ScriptInterruptedException e) {
			logger.logInterrupt();
			throw(e);	
		}
		catch(Exception e) {
			logger.logError("View::listRows", e.getMessage());
		}
		// Unlike listColumns, a failure here returns null rather than an empty array.
		return null;
	}
	
	String getViewName() {
		return getReal().getName();
	}
	
	@Override
	protected String toStringInner() {
		IView real = getReal();
		// The row count comes from getMaskedRows and the filter count from the view's predicates.
		return String.format("View '%s' in '%s' (rows: %d, filters: %d)", 
				real.getName(), table.getName(), real.getMaskedRows().size(), real.getPredicates().size());
	}
	
	// utility functions
	
	private static String getFilterFullName(String id) {
		// Lower-cases the id under the filter prefix, e.g. "Sum" becomes
		// "eu.zenladex.filters.sum", so any case of a listed name resolves to the same id.
		return "eu.zenladex.filters."+id.toLowerCase();
	}
	
	private static String getFilterBasicName(String filter) {
		// Strips the prefix wherever it occurs and capitalizes the first letter.
		final String basic = filter.replace("eu.zenladex.filters.", "");
		return JavaUtils.capitalizeFirst(basic);
	}
	
}
