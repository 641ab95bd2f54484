/*
 * Lets scripts configure a table reader by property name and then import a table into the project.
 * Property reads run on the calling thread through ScriptingUtils. Property writes and the
 * creation of the GUI table are sent to the SWT display thread with syncExec, and their failures
 * are carried back through AtomicReference holders. importTable reads the data, has the injected
 * project table manager build a GUI table from it on the UI thread, and wraps the resulting
 * dynamic table in a TableWrapper made by Eclipse context injection. Each public method checks the
 * interrupt flag first, rethrows interrupts, and logs other errors under an 'Importer::' tag
 * before returning null.
 */
package eu.zenladex.grapher.scripting.api.internal;

import com.google.common.collect.Iterables;

import eu.zenladex.grapher.scripting.api.Importer;
import eu.zenladex.grapher.scripting.api.Table;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.log.ScriptLogger;
import eu.zenladex.grapher.scripting.utils.ScriptingUtils;
import eu.zenladex.gui.tables.IGuiTable;
import eu.zenladex.gui.tables.IProjectTableManager;
import eu.zenladex.gui.tables.utils.ITableInfo;
import eu.zenladex.gui.tables.utils.ITableReader;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.ITableDynamic;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * A wrapper of a {@link ITableReader} that can be used safely from a script
 *
 */
public class ImporterWrapper extends AWrapper<ITableReader> implements Importer {
	
	/**
	 * Injected into the field after construction; only importTable uses it, to create the GUI
	 * table.
	 */
	@Inject
	private IProjectTableManager tableManager;
	
	@Inject
	public ImporterWrapper(ITableReader realImporter) {
		super(realImporter);
	}
	
	@Override
	public String[] listScalarProperties() {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			String[] props = Iterables.toArray(ScriptingUtils.listProperties(getReal()), String.class);
			
			Arrays.sort(props);
			return props;
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Importer::listScalarProperties", e.getMessage()); return null;}
	}

	@Override
	public Object getScalarProperty(String name) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			ITableReader reader = getReal();
			
			try {
				// Unlike the filter wrapper's getters, the value is returned as read, without
				// passing through adaptReturnObject.
				return ScriptingUtils.getPropertyValue(reader, name);
			} catch (NoSuchMethodException e1) {
				throw new Exception("The importer has not the property '"+name+"'");
			}
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Importer::getScalarProperty", e.getMessage()); return null;}
	}

	@Override
	public Importer setScalarProperty(String name, Object value) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			ITableReader reader = getReal();
			
			// set as GUI Thread
			AtomicReference<Exception> guiException = new AtomicReference<>();
			// syncExec waits for the UI thread to finish the write, so the check of guiException
			// below sees its outcome.
			SwtUtils.getDisplay().syncExec( () -> {
				try {
					ScriptingUtils.setPropertyValue(reader, name, value);
				} catch (NoSuchMethodException e1) {
					guiException.set(new Exception("The importer has not the property '" + name + "' or the parameter type is incorrect"));
				} catch (Exception e1) {
					guiException.set(new Exception(ScriptLogger.LoggingUtils.wrap(e1)));
				}
			});
			// Rethrown here so the outer catch logs it and returns null instead of this.
			if (guiException.get() != null) throw guiException.get();
			
			return this;
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Importer::setScalarProperty", e.getMessage()); return null;}
	}

	@Override
	public Table importTable(String pathname) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			// first read the table
			ITableInfo importedInfo = getReal().read();
			// The pathname is not given to the reader. Which data is read depends on the reader's
			// current properties, and a null result counts as a failed import; the pathname is
			// used only in messages and handed to createNew.
			if (importedInfo == null) throw new Exception("An Error occurred while attempting to import table '"+pathname+"'.");
			// The raw table is taken from the info's view before the thread switch, so the UI
			// lambda captures only a final local.
			ITable importedTable = importedInfo.getTableView().getTable();
			
			// then attempt to create GUI structure
			AtomicReference<Exception> guiException = new AtomicReference<>();
			AtomicReference<IGuiTable> guiObject = new AtomicReference<>();
			SwtUtils.getDisplay().syncExec( () -> {
				try {
					// The lambda cannot return a value, so the new GUI table and any exception are
					// both passed out through holders.
					IGuiTable tableGui = tableManager.createNew(pathname, importedTable);
					guiObject.set(tableGui);
				} catch (Exception e1) {
					guiException.set(e1);
				}
			});
			// The UI failure is passed through LoggingUtils.wrap to build the message of a new
			// exception, which the outer catch logs.
			if (guiException.get() != null) throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
			
			// Only a GUI table whose data is an ITableDynamic can be wrapped; a null result or any
			// other table type is reported as a failed import.
			if (guiObject.get() == null || !(guiObject.get().getTableData() instanceof ITableDynamic)) throw new Exception("An Error occurred while attempting to import table '"+pathname+"'");
			
			// at this point, we assume we have a dynamic table
			
			// everything is ok, create a table wrapper for the GUI dynamic table
			IEclipseContext localContext = EclipseContextFactory.create();
			// A throwaway child context supplies the dynamic table to TableWrapper's injection,
			// alongside the wrapper's own context.
			localContext.set(ITableDynamic.class, (ITableDynamic) guiObject.get().getTableData());
			Table tableWrapper = ContextInjectionFactory.make(TableWrapper.class, context, localContext);
			// The local context exists only to feed this one make call, so it is disposed right
			// after.
			localContext.dispose();
			
			return tableWrapper;
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Importer::importTable", e.getMessage()); return null;}
	}

	@Override
	protected String toStringInner() {
		ITableReader real = getReal();
		// Identifies the importer by the reader's own name.
		return String.format("Importer %s", real.getReaderName());
	}
}
