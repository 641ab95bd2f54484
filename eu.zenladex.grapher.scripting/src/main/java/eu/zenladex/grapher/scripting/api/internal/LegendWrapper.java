/*
 * Gives scripts control of a chart legend: its visibility, plus any other property reachable by
 * name through ScriptingUtils. Reads happen on the calling thread. setVisible and
 * setScalarProperty run their changes on the SWT display thread with syncExec and rethrow any
 * captured failure afterwards. Both setters return this wrapper even after a logged failure, so
 * chained calls keep going. The injected Chart lets scripts navigate back to the owning chart and
 * supplies its name to the toString text.
 */
package eu.zenladex.grapher.scripting.api.internal;

import com.google.common.collect.Iterables;

import eu.zenladex.grapher.scripting.api.Chart;
import eu.zenladex.grapher.scripting.api.Legend;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.log.ScriptLogger;
import eu.zenladex.grapher.scripting.utils.ScriptingUtils;
import eu.zenladex.gui.plot.legend.LegendProperties;
import eu.zenladex.gui.utils.SwtUtils;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import javax.inject.Inject;

/**
 * Wrapper of a {@link LegendProperties} object that can be used safely from a script
 *
 */
public class LegendWrapper extends AWrapper<LegendProperties> implements Legend {
	
	/**
	 * Injected after construction; toStringInner reads its name, so it must be set before the
	 * wrapper is printed.
	 */
	@Inject
	private Chart chart;
	
	@Inject
	LegendWrapper(LegendProperties realObject) {
		// The legend properties become the object that getReal() returns.
		super(realObject);
	}

	@Override
	public Chart getChart() {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			// Only the interrupt check can throw here, so this method has no general catch.
			return chart;
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
	}
	
	@Override
	public Legend setVisible(Boolean visible) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			LegendProperties realLegend = getReal();
			
			AtomicReference<Exception> guiException = new AtomicReference<>();
			// The toggle runs on the UI thread, and syncExec waits for it, so guiException is
			// settled before the check below.
			SwtUtils.getDisplay().syncExec( () -> {
				try {
					realLegend.setVisible(visible);
				} catch (Exception e) {
					guiException.set(e);
				}
			});
			
			if (guiException.get() != null) throw new Exception(ScriptLogger.LoggingUtils.wrap(guiException.get()));
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Legend::setVisible", e.getMessage()); }
		
		// Returned on success and after a logged failure alike; only an interrupt escapes this
		// method.
		return this;
	}

	@Override
	public String[] listScalarProperties() {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			LegendProperties properties = getReal();
			
			String[] props = Iterables.toArray(ScriptingUtils.listProperties(properties), String.class);
			
			Arrays.sort(props);
			// On failure this method returns an empty array rather than the null the other
			// wrappers return, so scripts can loop over the result without a null check.
			return props;
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Legend::listScalarProperties", e.getMessage()); return new String[0]; }
	}

	@Override
	public Object getScalarProperty(String name) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			LegendProperties properties = getReal();
			
			try {
				// Returned raw, as in the importer, without passing through adaptReturnObject.
				return ScriptingUtils.getPropertyValue(properties, name);
			} catch (NoSuchMethodException e1) {
				throw new Exception("The legend has not the property '"+name+"'");
			}
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Legend::getScalarProperty", e.getMessage()); return null; }
	}

	@Override
	public Legend setScalarProperty(String name, Object value) {
		try {
			if (manager.getInterruptReference().getValue()) throw new ScriptInterruptedException();
			
			LegendProperties properties = getReal();
			
			AtomicReference<Exception> guiException = new AtomicReference<>();
			// A missing setter or a wrong parameter type becomes a named message, and any other
			// failure is wrapped; both are rethrown after syncExec returns.
			SwtUtils.getDisplay().syncExec( () -> {
				try {
					ScriptingUtils.setPropertyValue(properties, name, value);
				} catch (NoSuchMethodException e) {
					guiException.set(new Exception("The legend has not the property '" + name + "' or the parameter type is incorrect"));
				} catch (Exception e) {
					guiException.set(new Exception(ScriptLogger.LoggingUtils.wrap(e)));
				}
			});
			if (guiException.get() != null) throw guiException.get();
		}
		catch(ScriptInterruptedException e) { logger.logInterrupt(); throw e; }
		catch(Exception e) { logger.logError("Legend::setScalarProperty", e.getMessage()); }
		
		// Failures were already logged, so chaining continues even when the property was not set.
		return this;
	}
	
	@Override
	protected String toStringInner() {
		LegendProperties real = getReal();
		// Combines the chart's name with the legend's visibility, for example "Legend in
		// 'Sales'(visible)".
		return String.format("Legend in '%s'(%s)", chart.getName(), real.isVisible() ? "visible" : "hidden");
	}
}
