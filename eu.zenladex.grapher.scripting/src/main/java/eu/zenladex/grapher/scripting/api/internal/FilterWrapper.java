/*
 * Exposes a TableFilter to scripts through name-based property access. Each public method first
 * checks the manager's interrupt flag, then reads or writes properties reflectively through
 * ScriptingUtils. Reads run on the calling thread and pass each value through adaptReturnObject
 * with the wrapper's context. Writes are sent to the SWT display thread with syncExec, and any
 * failure there is carried back in an AtomicReference and rethrown on the caller's thread.
 * ScriptInterruptedException is logged and rethrown so the script stops, while every other
 * exception is logged under a 'Filter::' tag and turned into a null result.
 */
package eu.zenladex.grapher.scripting.api.internal;

import com.google.common.collect.Iterables;

import eu.zenladex.grapher.scripting.api.Filter;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.log.ScriptLogger;
import eu.zenladex.grapher.scripting.utils.ScriptingUtils;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.tabdata.TableFilter;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Wrapper of a {@link TableFilter} that can be used safely from a script
 *
 */
public class FilterWrapper extends AWrapper<TableFilter> implements Filter {

	/**
	 * The injected filter becomes the object that getReal() returns for every call below.
	 */
	@Inject
	public FilterWrapper(TableFilter predicate) {
		super(predicate);
	}

	@Override
	public String[] listScalarProperties() {
		try {
			// Checked before the filter is touched, so an interrupted script fails at once; the
			// first catch logs the interrupt and lets the exception propagate instead of returning
			// null.
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			String[] props = Iterables.toArray(ScriptingUtils.listProperties(getReal()), String.class);
			
			// Sorts the array from Iterables.toArray in place in natural String order, so
			// {"width","alpha"} becomes {"alpha","width"}, and uppercase names sort before
			// lowercase ones.
			Arrays.sort(props);
			return props;
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Filter::listScalarProperties", e.getMessage()); return null; }
	}

	@Override
	public String[] listArrayProperties() {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			// Array-valued property names come from a separate ScriptingUtils listing, then get
			// the same sort as the scalar list.
			String[] props = Iterables.toArray(ScriptingUtils.listArrayProperties(getReal()), String.class);
			
			Arrays.sort(props);
			return props;
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Filter::listArrayProperties", e.getMessage()); return null; }
	}

	@Override
	public Object getScalarProperty(String name) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
		
			Object value = getPropertyInner(name);
			
			// A null value passes this check, so an unset property comes back as null rather than
			// an error; an array value is refused here so that scripts use getArrayProperty for
			// it.
			if (value != null && value.getClass().isArray()) throw new Exception("The property '"+name+"' is not a scalar property");
			
			return value;
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Filter::getScalarProperty", e.getMessage()); }
		// Reached only after a non-interrupt failure, which has already been logged.
		return null;
	}

	@Override
	public Object[] getArrayProperty(String name) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			Object value = getPropertyInner(name);
			
			// Null passes again; a value that is not an array is refused before the cast below.
			if (value != null && !value.getClass().isArray()) throw new Exception("The property '"+name+"' is not an array property");
			
			return (Object[]) value;
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Filter::getArrayProperty", e.getMessage()); }
		return null;
	}
	
	/**
	 * Shared read path for both getters: it reads the named property reflectively and adapts it
	 * with the wrapper's context before the caller checks whether it is an array. A missing
	 * accessor becomes an exception whose message names the property.
	 */
	private Object getPropertyInner(String name) throws Exception {
		TableFilter filter = getReal();

		try {
			Object obj = ScriptingUtils.getPropertyValue(filter, name);
			return ScriptingUtils.adaptReturnObject(context, obj);
		} catch (NoSuchMethodException e1) {
			throw new Exception("The filter has not the property '" + name + "'");
		}
	}
	
	@Override
	public Filter setScalarProperty(String name, Object value) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			// Returns this wrapper on success so that scripts can chain setter calls; null signals
			// a failure that has already been logged.
			return setPropertyInner(name, value);
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Filter::setScalarProperty", e.getMessage()); return null; }
	}

	@Override
	public Filter setArrayProperty(String name, Object[] value) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			return setPropertyInner(name, value);
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Filter::setArrayProperty", e.getMessage()); return null; }
	}

	@Override
	protected String toStringInner() {
		TableFilter real = getReal();
		// Built from the name of the filter's view and the filter's own description text.
		return String.format("Filter in '%s' (%s)", real.getView().getName(), real.toDescription());
	}
	
	/**
	 * syncExec blocks until the UI thread has run the write. Exceptions cannot leave the Runnable,
	 * so they are stored in guiException. A NoSuchMethodException is reported as either a missing
	 * property or a wrong parameter type, since that one message covers both cases.
	 */
	private Filter setPropertyInner(String name, Object value) throws Exception {
		TableFilter filter = getReal();
		
		AtomicReference<Exception> guiException = new AtomicReference<>();
		SwtUtils.getDisplay().syncExec( () -> {
			try {
				ScriptingUtils.setPropertyValue(filter, name, value);
			} catch (NoSuchMethodException e) {
				guiException.set(new Exception("The filter has not the property '" + name + "' or the parameter type is incorrect"));
			} catch (Exception e) {
				guiException.set(new Exception(ScriptLogger.LoggingUtils.wrap(e)));
			}
		});
		// The lambda sets the holder at most once, so this rethrows that single failure on the
		// script thread for the caller's catch to log.
		if (guiException.get() != null) throw guiException.get();
		
		return this;
	}
}
