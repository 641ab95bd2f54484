/*
 * Runs at most one script at a time and owns the shared state its API wrappers read. begin creates
 * an injection context holding this manager, the table and chart managers and the logger, then
 * builds the Script from that context. complete or abortAndRollback ends the run. Each clears the
 * current script, disposes the context and resets the interrupt flag. interrupt only raises the
 * flag, which the wrappers poll at the start of each call.
 */
package eu.zenladex.grapher.scripting.internal;

import eu.zenladex.block.project.ProjectBlock;
import eu.zenladex.grapher.scripting.IScriptManager;
import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.grapher.scripting.api.internal.Script;
import eu.zenladex.grapher.scripting.log.ScriptLogger;
import eu.zenladex.gui.charts.IChartManager;
import eu.zenladex.gui.tables.IProjectTableManager;
import eu.zenladex.utils.BooleanReference;
import eu.zenladex.utils.IBooleanReference;
import eu.zenladex.utils.ObjectReferenceNullable;
import eu.zenladex.utils.model.PropertyListeners;

import java.beans.PropertyChangeEvent;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;

public class ScriptManager extends ProjectBlock implements IScriptManager {

	private final IProjectTableManager tableManager;
	private final IChartManager chartManager;
	private final ScriptLogger logger;
	
	/**
	 * Read by every wrapper through getInterruptReference; reset on begin and on both ways of
	 * ending a run.
	 */
	private final BooleanReference interruptReference = new BooleanReference(false); 
	private final ObjectReferenceNullable<IScript> currentScript = new ObjectReferenceNullable<>();
	private final ObjectReferenceNullable<IEclipseContext> currentContext = new ObjectReferenceNullable<>();
	
	@Inject
	public ScriptManager(IProjectTableManager tableManager, IChartManager chartManager, IEventBroker broker) {
		this.tableManager = tableManager;
		this.chartManager = chartManager;
		logger = new ScriptLogger(broker);
		
		// subscribe property changes of the active script
		PropertyListeners.subscribeSome((PropertyChangeEvent e) -> {
			// A non-null value means a script is running. Setting or clearing currentScript is
			// therefore reported as scriptActive going false to true or true to false.
			boolean wasActive = (e.getOldValue() != null);
			boolean isActive  = (e.getNewValue() != null);
			firePropertyChange("scriptActive", wasActive, isActive);			
		}, chain, "value").subscribe(currentScript);
	}

	@Override
	public boolean isScriptActive() {
		return currentScript.isPresent();
	}

	@Override
	public IScript begin() throws IllegalStateException {
		// No nesting is allowed: a second begin before complete or abortAndRollback fails.
		if(currentScript.isPresent())
			throw new IllegalStateException("Another script is running");
		
		// Clears any interrupt left over, so the new script does not stop on its first call.
		interruptReference.setValue(false);
		
		// prepare script context, and create it
		IEclipseContext scriptContext = EclipseContextFactory.create();
		scriptContext.set(ScriptManager.class, this);
		scriptContext.set(IProjectTableManager.class, tableManager);
		scriptContext.set(IChartManager.class, chartManager);
		scriptContext.set(ScriptLogger.class, logger);
		IScript script = ContextInjectionFactory.make(Script.class, scriptContext);
		// let's rock!
		logger.startTimer();
		logger.logInfo("Script execution started.");
		// - set up reference of current script and context
		currentScript.setValue(script);
		currentContext.setValue(scriptContext);
		return script;
	}

	@Override
	public void abortAndRollback() {
		logger.logInfo("Script aborted: rollback performed");
		// The logging and timer stop come before the script is cleared, and the disposed context
		// is then dropped so it cannot be reused.
		logger.stopTimer();
		currentScript.setValue(null);
		currentContext.getOptional().ifPresent(context -> context.dispose());
		currentContext.setValue(null);
		interruptReference.setValue(false);
	}

	@Override
	public void complete() {
		logger.logInfo("Script execution completed.");
		logger.stopTimer();
		currentScript.setValue(null);
		currentContext.getOptional().ifPresent(context -> context.dispose());
		currentContext.setValue(null);
		interruptReference.setValue(false);
	}
	
	@Override
	public void interrupt() {
		interruptReference.setValue(true);
	}
		
	public ObjectReferenceNullable<IScript> getCurrentScript() {
		return currentScript;
	}
	
	public IBooleanReference getInterruptReference() {
		return interruptReference;
	}
	
	/**
	 *  Aborts the running script, if any.
	 */
	public void close() throws Exception {
		// Without a running script nothing is logged or cleared.
		currentScript.getOptional().ifPresent(s -> abortAndRollback());
	}
	
}
