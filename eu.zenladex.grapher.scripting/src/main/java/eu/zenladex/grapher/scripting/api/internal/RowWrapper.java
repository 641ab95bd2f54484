/*
 * Lets scripts read and write single cells of one row in a dynamic table. The injected Table must
 * be a TableWrapper, and Column arguments must be ColumnWrapper instances, because both are cast
 * to reach the real table and columns. A column given by name is looked up on the real table.
 * Writes first convert the value to the column's kind with TableUtils.getCompatibleValue and then
 * store it on the SWT display thread through syncExec, while reads call the table's get directly
 * on the calling thread. Interrupts are logged and rethrown, and other failures are logged and
 * give -1, null or this.
 */
package eu.zenladex.grapher.scripting.api.internal;

import eu.zenladex.grapher.scripting.api.Column;
import eu.zenladex.grapher.scripting.api.Table;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.log.ScriptLogger;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableUtils;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Wrapper of a {@link Row} object that can be used safely from a script
 *
 */
public class RowWrapper extends AWrapper<Row> implements eu.zenladex.grapher.scripting.api.Row {
	
	/**
	 * The owning table; every cell access casts it to TableWrapper, so any other Table
	 * implementation raises a ClassCastException, which the catches log.
	 */
	@Inject
	private Table table;
	
	@Inject
	RowWrapper(Row realRow) {
		super(realRow);
	}
	
	@Override
	public int getID() {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			// The real row's number; -1 marks a failure that has already been logged.
			return getReal().getRowNumber();
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch (Exception e) { logger.logError("Row::getID", e.getMessage()); return -1; }
	}

	@Override
	public eu.zenladex.grapher.scripting.api.Row setValue(Column column, Object value) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			// The argument must be a ColumnWrapper; any other Column raises a ClassCastException,
			// which is logged, and the row is returned unchanged.
			IColumn realColumn = ((ColumnWrapper) column).getReal();
			setValueInner(realColumn, value);
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch (Exception e) { logger.logError("Row::setValue", e.getMessage()); }
		
		return this;
	}

	@SuppressWarnings("unchecked")
	@Override
	public eu.zenladex.grapher.scripting.api.Row setValue(String columnName, Object value) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			TableWrapper tableWrapper = (TableWrapper) table;
			ITableDynamic realTable = tableWrapper.getReal();
			
			IColumn<?> realColumn = realTable.getColumn(columnName);
			
			// A null lookup means the real table has no column with that name, and this is
			// reported before any conversion or write.
			if (realColumn == null) throw new Exception("Unable to assign value to column '" + columnName + "'. Column is not defined for the current row");
			
			setValueInner(realColumn, value);
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch (Exception e) { logger.logError("Row::setValue", e.getMessage()); }
		
		return this;
	}
	
	/**
	 * Generic over the column's type T so that the converted value matches what put expects. When
	 * getCompatibleValue cannot produce a T, it returns empty and the method throws a message with
	 * the column name and the kind's simple name, such as "cannot be converted into a Double
	 * value".
	 */
	private <T> void setValueInner(IColumn<T> realColumn, Object value) throws Exception {
		// Table and row are resolved before the lambda, so it captures only final locals.
		ITableDynamic realTable = ((TableWrapper) table).getReal();
		Row realRow = getReal();
		
		// we need to assign a value compatible to the kind of the column
		Class<T> kind = realColumn.getKind();
		// try to convert the value into a kind-object
		Optional<T> convertedValue = TableUtils.getCompatibleValue(kind, value);
		// if we have a success, we can proceed (else, an exception is thrown)
		if (convertedValue.isPresent()) {
			// delegate GUI update to GUI thread
			AtomicReference<Exception> guiException = new AtomicReference<>();
			// The put runs on the UI thread and syncExec waits for it; a failure comes out through
			// guiException and is wrapped below.
			SwtUtils.getDisplay().syncExec(() -> {
				try {
					realTable.put(realRow, realColumn, convertedValue.get());
				} catch (Exception e) {
					guiException.set(e);
				}
			});
			if (guiException.get() != null) throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
		} else {
			throw new Exception("Unable to assign provided value to Column '" + realColumn.getName() + "'. Provided value cannot be converted into a " + kind.getSimpleName() + " value.");
		}
	}

	
	@Override
	public Object getValue(Column column) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			ColumnWrapper col = (ColumnWrapper) column;
			// The cell is read directly on the calling thread, unlike writes, and its raw value is
			// returned without conversion.
			return ((TableWrapper) table).getReal().get(getReal(), col.getReal());
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch (Exception e) {
			logger.logError("Row::getValue", e.getMessage());
			return null;
		}
	}

	@Override
	public Object getValue(String columnName) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			TableWrapper tableWrapper = (TableWrapper) table;
			ITableDynamic realTable = tableWrapper.getReal();
			IColumn<?> columnReal = realTable.getColumn(columnName);
			// An unknown name is logged by the catch below, and null is returned.
			if (columnReal == null) throw new Exception("Unable to get value of column '" + columnName + "'. Column is not defined for the current row");
			return ((TableWrapper) table).getReal().get(getReal(), columnReal);
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch (Exception e) {
			logger.logError("Row::getValue", e.getMessage());
			return null;
		}
	}

	@Override
	public Table getTable() {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			// Only the interrupt check can throw here, so there is no general catch.
			return table;
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
	}
	
	@Override
	protected String toStringInner() {
		Row real = getReal();
		// This goes through getTable(), so printing also checks the interrupt flag and can throw
		// ScriptInterruptedException; output looks like "Row 3 in 'Data'".
		return String.format("Row %d in '%s'", real.getRowNumber(), getTable().getName());
	}
}
