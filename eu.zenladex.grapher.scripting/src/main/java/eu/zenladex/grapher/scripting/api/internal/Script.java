/*
 * Exposes a scripting API that lets scripts create, fetch and delete project tables and charts,
 * build table importers, log messages, sleep, wait for a key press and save the project. Most API
 * methods first read the script manager's interrupt flag and throw ScriptInterruptedException,
 * which is logged and rethrown so the script stops; any other failure is logged as an error and
 * turned into null, an empty array, false, 0 or a silent return. Every change to project tables or
 * charts runs synchronously on the SWT display thread, with any exception carried back through an
 * AtomicReference and rethrown on the calling thread. Returned objects are TableWrapper,
 * ChartWrapper or ImporterWrapper instances built by the injector from the injected context plus a
 * short-lived local context that carries the specific table data, chart or reader.
 */
package eu.zenladex.grapher.scripting.api.internal;

import eu.zenladex.block.project.ProjectUtils;
import eu.zenladex.grapher.scripting.api.Chart;
import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.grapher.scripting.api.Importer;
import eu.zenladex.grapher.scripting.api.Table;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.internal.ScriptManager;
import eu.zenladex.grapher.scripting.log.ScriptLogger;
import eu.zenladex.grapher.scripting.log.ScriptLogger.LoggingUtils;
import eu.zenladex.gui.charts.IChart;
import eu.zenladex.gui.charts.IChartManager;
import eu.zenladex.gui.charts.IChartTemplate;
import eu.zenladex.gui.tables.IGuiTable;
import eu.zenladex.gui.tables.IProjectTableManager;
import eu.zenladex.gui.tables.utils.ITableReader;
import eu.zenladex.gui.tables.xporters.ascii.TabAsciiTxtReader;
import eu.zenladex.gui.tables.xporters.binary.TabZenlaDexReader;
import eu.zenladex.gui.tables.xporters.excel.ExcelReader;
import eu.zenladex.gui.tables.xporters.json.JSONTableReader;
import eu.zenladex.gui.tables.xporters.matlab.TabMatlabReader;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.Tables;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class Script implements IScript {

	/**
	 * Parent injection context used as the base for every wrapper built here; this and the fields
	 * below are filled by injection, so a Script created with plain new has them all null.
	 */
	@Inject
	IEclipseContext context;

	@Inject private IProjectTableManager tableManager;
	@Inject private IChartManager chartManager;
	@Inject private ScriptLogger logger;
	@Inject private ScriptManager manager;

	public Script() {

	}

	@Override
	public Table createTable(String pathname) {
		// Defaults overwrite to false, so an existing table with the same name makes creation fail
		// and return null.
		return createTable(pathname, false);
	}

	@Override
	public Table createTable(String pathname, boolean overwrite) {
		try {
			// Checked before any GUI work so a stopped script never touches the project.
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();

			// Lookup uses the prefixed path, e.g. "data" is searched as "Project/data", while
			// createNew below receives the bare pathname.
			IGuiTable oldTable = tableManager.getTable(getTableFullPath(pathname));
			if (oldTable != null) {
				if (!overwrite)
					throw new Exception("Unable to create table '" + pathname +
							"', table name is duplicated");
				// The runnable given to syncExec cannot throw checked exceptions, so the failure
				// is stored here and rethrown after syncExec returns, letting the outer catch log
				// it.
				AtomicReference<Exception> guiException = new AtomicReference<>();
				SwtUtils.getDisplay().syncExec(() -> {
					try {
						tableManager.remove(oldTable);
					} catch (Exception e1) {
						guiException.set(e1);
					}
				});
				if (guiException.get() != null)
					throw new Exception(LoggingUtils.wrap(guiException.get()));
			}

			// The same data object is handed both to the new GUI table and to the wrapper built
			// below.
			ITableDynamic tableData = Tables.createDynamic();
			AtomicReference<IGuiTable> guiObject = new AtomicReference<>();
			AtomicReference<Exception> guiException = new AtomicReference<>();
			SwtUtils.getDisplay().syncExec(() -> {
				try {
					IGuiTable realGuiTable = tableManager.createNew(pathname, tableData);
					guiObject.set(realGuiTable);
				} catch (Exception e1) {
					guiException.set(e1);
				}
			});
			if (guiException.get() != null)
				throw new Exception(LoggingUtils.wrap(guiException.get()));

			// Inner context to be passed to the wrapper constructor, uses the
			// items needed by the TableWrapper to work
			IEclipseContext localContext = EclipseContextFactory.create();
			// Only the table data goes into the local context; everything else the wrapper needs
			// is resolved from the parent context.
			localContext.set(ITableDynamic.class, tableData);

			// Uses the injector to create the instance of this plugin wrapper
			Table tableWrapper = ContextInjectionFactory.make(TableWrapper.class, context, localContext);
			// The local context only serves the construction of the wrapper and is disposed as
			// soon as it is built.
			localContext.dispose();

			logger.logInfo("Created table '" + guiObject.get().getName() + "'");
			return tableWrapper;
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			// Rethrown rather than swallowed so the running script actually stops.
			throw e;
		} catch (Exception e) {
			// Only the message is logged; the script receives null.
			logger.logError("API::createTable", e.getMessage());
			return null;
		}
	}


	@Override
	public Table getTable(String pathname)  {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			return getTableInner(pathname);
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("API::getTable", e.getMessage());
			return null;
		}
	}

	private Table getTableInner(String pathname) throws Exception {
		String fullPathname = getTableFullPath(pathname);
		IGuiTable tableGui = tableManager.getTable(fullPathname);
		// A table whose data is not an ITableDynamic is reported exactly like a missing one, and
		// this check is what makes the cast below hold.
		if (tableGui == null || !(tableGui.getTableData() instanceof ITableDynamic))
			throw new Exception("Table '" + pathname + "' does not belong to the Project ones");

		// Inner context to be passed to the wrapper constructor, uses the
		// items needed by the TableWrapper to work
		IEclipseContext localContext = EclipseContextFactory.create();
		localContext.set(ITableDynamic.class, (ITableDynamic) tableGui.getTableData());

		// Uses the injector to create the instance of this plugin wrapper
		Table tableWrapper = ContextInjectionFactory.make(TableWrapper.class, context, localContext);
		localContext.dispose();
		return tableWrapper;
	}

	@Override
	public void deleteTable(String pathname) {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			// The name is resolved first, so a missing or non-dynamic table fails inside
			// getTableInner with its message.
			Table table = getTableInner(pathname);
			deleteTableInner(table);
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("API::deleteTable", e.getMessage());
		}
	}

	@Override
	public void deleteTable(Table table) {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			deleteTableInner(table);
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("API::deleteTable", e.getMessage());
		}
	}

	/**
	 * This method synchronously delete a table
	 *
	 * @param table the table wrapper to delete
	 * @throws Exception
	 */
	private void deleteTableInner(Table table) throws Exception {
		if (table == null)
			throw new Exception("Unable to delete table 'null', no valid table provided as input");
		// Deletion re-resolves the table by the wrapper's name, e.g. a wrapper named "a" removes
		// whatever is currently registered as "Project/a".
		String name = table.getName();
		IGuiTable theTable = tableManager.getTable(getTableFullPath(name));
		if (theTable == null)
			throw new Exception("Unable to delete table, table does not exist");
		AtomicReference<Exception> guiException = new AtomicReference<>();
		SwtUtils.getDisplay().syncExec(() -> {
			try {
				tableManager.remove(theTable);
			} catch (Exception e) {
				guiException.set(e);
			}
		});
		if (guiException.get() != null)
			throw new Exception(LoggingUtils.wrap(guiException.get()));
		logger.logInfo("Table '" + name + "' deleted");
	}

	@Override
	public Importer createImporter(String type) {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			ITableReader reader = null;
				// Matching is case-insensitive, so "JSON" and "Json" both give a JSONTableReader;
				// a null type throws NullPointerException, which is caught and logged, returning
				// null.
				switch (type.toLowerCase()) {
				case "matlab":
					reader = new TabMatlabReader();
					break;
				case "ascii":
					reader = new TabAsciiTxtReader();
					break;
				case "json":
					reader = new JSONTableReader();
					break;
				case "excel":
					reader = new ExcelReader();
					break;
				case "zenladex":
					reader = new TabZenlaDexReader();
					break;
				default:
					throw new Exception("Cannot create importer: unknown type '" + type + "'");
				}
			// Inner context to be passed to the wrapper constructor, uses the
			// items needed by the ImporterWrapper to work
			IEclipseContext localContext = EclipseContextFactory.create();
			// The chosen reader is the only item placed in the local context for the
			// ImporterWrapper.
			localContext.set(ITableReader.class, reader);

			// Uses the injector to create the instance of this plugin wrapper
			Importer importerWrapper = ContextInjectionFactory.make(ImporterWrapper.class, context, localContext);
			localContext.dispose();
			return importerWrapper;
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("API::createImporter", e.getMessage());
			return null;
		}
	}

	@Override
	public String[] listChartTemplates() {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			// Template IDs are stripped of the template package prefix and sorted alphabetically,
			// giving exactly the short names createChart accepts.
			String[] templates = chartManager.getChartTemplateIDs().stream()
					.map(Script::getTemplateBasicName)
					.sorted()
					.collect(Collectors.toList())
					.toArray(new String[] {});
			return templates;
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("API::listTemplates", e.getMessage());
			// On failure the script gets an empty array rather than null.
			return new String[] {};
		}
	}

	/**
	 * Creates a chart from the template with basic name template and uses
	 * name as chart name
	 */
	@Override
	public Chart createChart(String name, String template) {
		return createChart(name, template, false);
	}


	/**
	 * Creates a chart from the template with basic name template and uses
	 * name as chart name
	 */
	@Override
	public Chart createChart(String name, String template, boolean overwrite) {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();


			// Check Duplicate
			IChart oldChart = chartManager.getChartByName(name);
			if (oldChart != null) {
				if (!overwrite)
					throw new Exception("Unable to create chart '" + name
							+ "', chart name is duplictaed");
				AtomicReference<Exception> guiException = new AtomicReference<>();
				SwtUtils.getDisplay().syncExec(() -> {
					try {
						chartManager.remove(oldChart);
					} catch (Exception e1) {
						guiException.set(e1);
					}
				});
				if (guiException.get() != null)
					throw new Exception(LoggingUtils.wrap(guiException.get()));
			}

			// Search for the template
			Optional<? extends IChartTemplate> chartTemplate = chartManager
					.getChartTemplate(getTemplateFullName(template));
			if (!chartTemplate.isPresent())
				throw new Exception("The template '" + template + "' is not on the available ones");

			// Obtain the proper template identification
			IChartTemplate t = chartTemplate.get();
			AtomicReference<IChart> guiObject = new AtomicReference<>();
			AtomicReference<Exception> guiException = new AtomicReference<>();
			// The chart is created on the display thread and the result is passed out through
			// guiObject, which is read only after syncExec has returned.
			SwtUtils.getDisplay().syncExec(() -> {
				try {
					guiObject.set(chartManager.createNewChart(t , name));
				} catch (Exception e1) {
					guiException.set(e1);
				}
			});
			if (guiException.get() != null)
				throw new Exception(LoggingUtils.wrap(guiException.get()));

			// Inner context to be passed to the wrapper constructor, uses the
			// items needed by the ChartWrapper to work
			IEclipseContext localContext = EclipseContextFactory.create();
			// The wrapper receives both the new chart and the template it was created from.
			localContext.set(IChart.class, guiObject.get());
			localContext.set(IChartTemplate.class, t);

			// Uses the injector to create the instance of this plugin wrapper
			Chart chartWrapper = ContextInjectionFactory.make(ChartWrapper.class, context, localContext);
			localContext.dispose();

			logger.logInfo("Created chart '" + guiObject.get().getName() + "'");
			return chartWrapper;

		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("API::createChart", e.getMessage());
			return null;
		}
	}

	@Override
	public Chart getChart(String name) {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			return getChartInner(name);
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("API::getChart", e.getMessage());
			return null;
		}
	}

	/**
	 * This method synchronously returns the chart of given name
	 *
	 * @param name the chart name
	 * @throws Exception
	 */
	private Chart getChartInner(String name) throws Exception {
		IChart realChart = chartManager.getChartByName(name);
		if (realChart == null)
			throw new Exception("Chart " + name + " does not belong to the Project ones");
		// The template is found from the chart's runtime class; if none matches, an
		// IllegalStateException with no message is thrown, so callers log a null message.
		IChartTemplate t = chartManager.getChartTemplate(realChart.getClass())
				.orElseThrow(IllegalStateException::new);

		// Inner context to be passed to the wrapper constructor, uses the
		// items needed by the ChartWrapper to work
		IEclipseContext localContext = EclipseContextFactory.create();
		localContext.set(IChart.class, realChart);
		localContext.set(IChartTemplate.class, t);

		// Uses the injector to create the instance of this plugin wrapper
		Chart chartWrapper = ContextInjectionFactory.make(ChartWrapper.class, context, localContext);
		localContext.dispose();

		return chartWrapper;
	}

	@Override
	public void deleteChart(String name) {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			// Resolving by name first means a missing chart fails in getChartInner before any
			// removal is attempted.
			Chart chart = getChartInner(name);
			deleteChartInner(chart);
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("API::deleteChart", e.getMessage());
		}
	}

	@Override
	public void deleteChart(Chart chart) {
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			deleteChartInner(chart);
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("API::deleteChart", e.getMessage());
		}
	}

	/**
	 * This method synchronously delete the given chart wrapper
	 *
	 * @param chart the chart wrapper to delete
	 * @throws Exception
	 */
	private void deleteChartInner(Chart chart) throws Exception {
		if (chart == null)
			throw new Exception("Unable to delete chart 'null', no valid chart provided as input");

		// The cast requires the Chart to be a ChartWrapper, as produced by this class; any other
		// implementation raises ClassCastException, which the callers catch and log.
		IChart theChart = ((ChartWrapper) chart).getReal();
		if (theChart == null)
			throw new Exception("Unable to delete chart, chart does not exist");

		// The name is read before removal so the log message below can still use it.
		String name = chart.getName();

		AtomicReference<Exception> guiException = new AtomicReference<>();
		SwtUtils.getDisplay().syncExec(() -> {
			try {
				chartManager.remove(theChart);
			} catch (Exception e) {
				guiException.set(e);
			}
		});
		if (guiException.get() != null)
			throw new Exception(LoggingUtils.wrap(guiException.get()));
		logger.logInfo("Chart '" + name + "' deleted.");
	}



	@Override
	public void logInfo(String message) {
		logger.logInfo(message);
	}

	@Override
	public void logWarning(String message) {
		// Script-issued warnings and errors pass null as the source, while internal failures pass
		// tags such as "API::createTable".
		logger.logWarning(null, message);
	}


	@Override
	public void logError(String message) {
		logger.logError(null, message);
	}

	@Override
	public void sleep(Double seconds)  {
		try {
			// Seconds are converted to milliseconds and truncated, e.g. 1.5 gives 1500 ms and
			// 0.0005 gives 0; a null argument throws NullPointerException out of this method, and
			// the interrupt flag is not checked while sleeping.
			Thread.sleep((long) (seconds * 1000));
		} catch (InterruptedException e) {
			// An interrupted sleep simply ends early
		}
	}


	@Override
	public char pause() {
		return pause(null);
	}


	@Override
	public char pause(String message) {
		// Records the character of the most recent KeyDown event; '\0' means no key has been seen
		// yet.
		class KListener implements Listener {
			private char ch = '\0';
			@Override
			public void handleEvent(Event event) {
				this.ch  = event.character;
			}
			public char getChar() {
				return ch;
			}
		}
		final KListener kListener = new KListener();
		// The same display is used to add and remove the filter, so removal in the finally block
		// matches the registration.
		final Display display = Display.getDefault();
		try {
			if (manager.getInterruptReference().getValue())
				throw new ScriptInterruptedException();
			if (message != null && !message.isEmpty())
				logger.logInfo(message);
			// The filter is registered on the display thread and sees KeyDown events from any
			// widget of the display.
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					display.addFilter(SWT.KeyDown, kListener);
				}
			});
			// Polls every 100 ms and rechecks the interrupt flag on each pass, so a stopped script
			// leaves the wait within about 100 ms; keys that produce no character, such as arrows
			// or modifiers, report '\0' and do not end the wait.
			while(kListener.getChar() == '\0') {
				if (manager.getInterruptReference().getValue())
					throw new ScriptInterruptedException();
				Thread.sleep(100);
			}
			return kListener.getChar();
		} catch (ScriptInterruptedException e) {
			logger.logInterrupt();
			throw e;
		} catch (Exception e) {
			logger.logError("API::pause", e.getMessage());
			// Returning 0 gives the same value as "no key", letting the caller tell failure from a
			// real key press only through the log.
			return 0;
		} finally {
			// Runs on every exit path, including interrupts and errors, so the filter never
			// outlives the call.
			display.syncExec(new Runnable() {
				@Override
				public void run() {
					display.removeFilter(SWT.KeyDown, kListener);
				}
			});
		}
	}


	@Override
	public boolean save() {
		try {
			// Unlike most API methods, saving does not check the interrupt flag.
			ProjectUtils.getProject().save(true);
			logger.logInfo("Project saved on file");
			return true;
		} catch (Exception e) {
			// The stack trace goes to standard error in addition to the script log, which receives
			// only the message.
			e.printStackTrace();
			logger.logError("API::save", e.getMessage());
			return false;
		}
	}
	


	@Override
	public String toString() {
		return "API";
	}

	/**
	 * Tables are stored under the "Project/" root, so every by-name table lookup goes through this
	 * prefix.
	 */
	protected static String getTableFullPath(String pathname) {
		return "Project/" + pathname;
	}

	protected static String getTemplateFullName(String template) {
		return "eu.zenladex.gui.charts.template." + template;
	}

	/**
	 * Inverse of getTemplateFullName; replace removes every occurrence of the prefix, not only a
	 * leading one.
	 */
	protected static String getTemplateBasicName(String template) {
		return template.replace("eu.zenladex.gui.charts.template.", "");
	}
}
