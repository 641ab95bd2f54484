/*
 * Adapts a table reference, either an ITableSeries or an ATableGraph, to the scripting Series API.
 * Every public method first checks the shared interrupt flag, then branches on the runtime type of
 * the wrapped object. Interrupts are logged and rethrown; other failures are logged and turned
 * into a null or empty result. Property writes run on the SWT display thread. Views are resolved
 * through the table manager and then wrapped by context injection.
 */
package eu.zenladex.grapher.scripting.api.internal;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import eu.zenladex.grapher.scripting.api.Column;
import eu.zenladex.grapher.scripting.api.Series;
import eu.zenladex.grapher.scripting.api.Table;
import eu.zenladex.grapher.scripting.api.View;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.log.ScriptLogger;
import eu.zenladex.grapher.scripting.utils.ScriptingUtils;
import eu.zenladex.gui.charts.library.ITableSeries;
import eu.zenladex.gui.charts.library.utils.ATableGraph;
import eu.zenladex.gui.charts.library.utils.ITableReference;
import eu.zenladex.gui.plot.ISeriesProperties;
import eu.zenladex.gui.tables.IGuiTable;
import eu.zenladex.gui.tables.IProjectTableManager;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.IView;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Any wrapped type other than ITableSeries or ATableGraph causes an IllegalStateException, which
 * the public methods log like any other failure.
 */
public class SeriesWrapper extends AWrapper<ITableReference> implements Series {

	/**
	 * Resolves the table path held by the reference to its GUI table in getViewInner.
	 */
	@Inject
	private IProjectTableManager tableManager;

	/**
	 * Built through context injection, so the reference is supplied by the injecting context.
	 */
	@Inject
	SeriesWrapper(ITableReference realObject) {
		super(realObject);
	}

	@Override
	public String getName() {
		try {
			// Checked before any work, so an interrupted script stops at its next API call on this
			// series.
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			String name = getNameInner();
			// An ATableGraph reference has no name, so a null here only raises a warning and is
			// still returned.
			if (name == null)
				logger.logWarning("Series::getName", "The series for this template has no name");
			return name;
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("Series::getName", e.getMessage());
			return null;
		}
	}

	/**
	 * Set the name of this series.
	 * 
	 * @param name - the new name for this series
	 */
	@Override
	public Series setName(String name) {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			// Only ITableSeries has a name to set. The change runs on the display thread and
			// blocks until done. A checked exception cannot leave the lambda, so it is stored and
			// rethrown here on the calling thread.
			if (getReal() instanceof ITableSeries) {
				ISeriesProperties realSeries = ((ITableSeries) getReal()).getProperties();
				final AtomicReference<Exception> guiException = new AtomicReference<>();
				SwtUtils.getDisplay().syncExec(() -> {
					try {
						realSeries.setName(name);
					} catch (Exception e1) {
						guiException.set(e1);
					}
				});
				if (guiException.get() != null)
					throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
			}
			// For a graph nothing is changed; the thrown error makes this call log it and return
			// null.
			if (getReal() instanceof ATableGraph)
				throw new Exception("The series for this template has no name");
			return this;
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("Series::setName", e.getMessage());
			return null;
		}
	}

	@Override
	public View getView() {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			return getViewInner();
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("Series::getView", e.getMessage());
			return null;
		}
	}

	@Override
	public Column getColumn(String tagName) {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			// A column exists only for ITableSeries; a graph gives a logged error and null.
			if (getReal() instanceof ITableSeries)
				return getColumnInner(tagName);
			else if (getReal() instanceof ATableGraph)
				throw new Exception("The series for this template have no column");
			else
				throw new IllegalStateException("Internal incostentency");
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("Series::getColumn", e.getMessage());
			return null;
		}
	}

	@Override
	public Column[] listColumns() {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			if (getReal() instanceof ITableSeries) {
				ITableSeries realSeries = (ITableSeries) getReal();
				ImmutableList.Builder<Column> columns = ImmutableList.builder();
				// Mandatory properties come before optional ones. Properties whose column name is
				// empty are skipped. Any failure in getColumnInner aborts the whole listing, and
				// the caller gets an empty array.
				for (String prop : realSeries.listMandatoryProperties()) {
					Column col = getColumnInner(prop);
					if (col != null)
						columns.add(col);
				}
				for (String prop : realSeries.listOptionalProperties()) {
					Column col = getColumnInner(prop);
					if (col != null)
						columns.add(col);
				}
				return columns.build().toArray(new Column[0]);
			} else if (getReal() instanceof ATableGraph)
				throw new Exception("The series for this template have no column");
			else
				throw new IllegalStateException("Internal incostentency");
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("Series::listColumns", e.getMessage());
			return new Column[0];
		}
	}

	private View getViewInner() throws Exception {
		// The reference stores the table path and, separately, the view name within that table.
		String fullPathname = getReal().getTable();
		IGuiTable tableGui = tableManager.getTable(fullPathname);
		// Only tables whose data is an ITableDynamic can be wrapped. A missing or static table
		// ends in the "table not found" error.
		if (tableGui != null && tableGui.getTableData() instanceof ITableDynamic) {
			// Each local context only feeds one wrapper creation on top of the inherited context.
			// It is disposed as soon as the wrapper exists.
			IEclipseContext tableLocalContext = EclipseContextFactory.create();
			tableLocalContext.set(ITableDynamic.class, (ITableDynamic) tableGui.getTableData());
			Table tableWrapper = ContextInjectionFactory.make(TableWrapper.class, context, tableLocalContext);
			tableLocalContext.dispose();
			IView view = tableGui.getTableData().getView(getReal().getView());
			if (view == null)
				throw new Exception("Cannot find the view");
			IEclipseContext viewLocalContext = EclipseContextFactory.create();
			viewLocalContext.set(Table.class, tableWrapper);
			viewLocalContext.set(IView.class, view);
			View viewWrapper = ContextInjectionFactory.make(ViewWrapper.class, context, viewLocalContext);
			viewLocalContext.dispose();
			return viewWrapper;
		} else
			throw new Exception("Cannot find the view: table not found");
	}

	private Column getColumnInner(String tagName) throws Exception {
		ITableSeries realSeries = (ITableSeries) getReal();
		try {
			// Unlike getScalarProperty, this reads the property from the series object itself, not
			// from its properties. The value must be a String naming a column of the series' view.
			Object obj = ScriptingUtils.getPropertyValue(realSeries, tagName);
			if (obj != null && obj instanceof String) {
				String columnName = (String) obj;
				// An empty column name means the property is unset. For example, an optional tag
				// whose value is "" yields null, which listColumns drops.
				if (Strings.isNullOrEmpty(columnName))
					return null;
				else {
					View view = getViewInner();
					return view.getColumn(columnName);
				}
			} else
				throw new Exception("Cannot obtain value of the property '" + tagName + "'");
		} catch (NoSuchMethodException e) {
			throw new Exception("The series has not the property '" + tagName + "'");
		}
	}

	private String getNameInner() throws Exception {
		// A graph yields a null name rather than an error, which getName and toStringInner both
		// handle.
		if (getReal() instanceof ITableSeries) {
			ITableSeries realSeries = (ITableSeries) getReal();
			return realSeries.getProperties().getName();
		} else if (getReal() instanceof ATableGraph)
			return null;
		else
			throw new IllegalStateException("Internal incostentency");
	}

	@Override
	public String[] listScalarProperties() {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			if (getReal() instanceof ITableSeries) {
				ISeriesProperties realSeries = ((ITableSeries) getReal()).getProperties();
				// Property names are sorted alphabetically so the listing order is stable for
				// scripts.
				final String[] props = Iterables.toArray(ScriptingUtils.listProperties(realSeries), String.class);
				Arrays.sort(props);
				return props;
			} else if (getReal() instanceof ATableGraph)
				return new String[0];
			else
				throw new IllegalStateException("Internal incostentency");
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("Series::listScalarProperties", e.getMessage());
			return new String[0];
		}
	}

	@Override
	public Object getScalarProperty(String name) {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			if (getReal() instanceof ITableSeries) {
				ISeriesProperties properties = ((ITableSeries) getReal()).getProperties();
				try {
					// A property that exists but holds null is returned as null, just like a
					// failed lookup after logging.
					return ScriptingUtils.getPropertyValue(properties, name);
				} catch (NoSuchMethodException e) {
					throw new Exception("The series has not the property '" + name + "'");
				}
			} else if (getReal() instanceof ATableGraph)
				throw new Exception("The series has not the property '" + name + "'");
			else
				throw new IllegalStateException("Internal incostentency");
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("Series::getScalarProperty", e.getMessage());
			return null;
		}
	}

	@Override
	public Series setScalarProperty(String name, Object value) {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			if (getReal() instanceof ITableSeries) {
				ISeriesProperties properties = ((ITableSeries) getReal()).getProperties();
				final AtomicReference<Exception> guiException = new AtomicReference<>();
				// Same display-thread pattern as setName. Here a NoSuchMethodException covers both
				// an unknown name and a value whose type matches no setter.
				SwtUtils.getDisplay().syncExec(() -> {
					try {
						ScriptingUtils.setPropertyValue(properties, name, value);
					} catch (NoSuchMethodException e) {
						guiException.set(new Exception("The chart has not the property '" + name + "' or the parameter type is incorrect"));
					} catch (Exception e) {
						guiException.set(new Exception(ScriptLogger.LoggingUtils.wrap(e)));
					}
				});
				if (guiException.get() != null)
					throw guiException.get();
				return this;
			} else if (getReal() instanceof ATableGraph)
				throw new Exception("The series has not the property '" + name + "'");
			else
				throw new IllegalStateException("Internal incostentency");
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("Series::setScalarProperty", e.getMessage());
			return null;
		}
	}

	@Override
	protected String toStringInner() throws Exception {
		// The name is quoted only when present. With name "A", view "v" and table "t" the result
		// is "Series 'A' from 'v' in 't'"; without a name it is "Series  from 'v' in 't'" with two
		// spaces.
		String sname = getNameInner();
		View view = getViewInner();
		return String.format("Series %s from '%s' in '%s'", Strings.isNullOrEmpty(sname) ? "" : "'" + sname + "'", view.getName(), view.getTable().getName());
	}

}
