/*
 * Turns script messages into ScriptLogEntry events posted on the "grapher/script" topic. Each
 * entry carries the time since startTimer was last called. startTime is null while stopped, and
 * each log method unboxes it. startTimer must therefore run before any log call, and no log call
 * may follow stopTimer until it runs again.
 */
package eu.zenladex.grapher.scripting.log;

import com.google.common.base.Strings;

import org.eclipse.e4.core.services.events.IEventBroker;

public class ScriptLogger {
	
	public static final String EVENT_TOPIC = "grapher/script";
	
	public static class LoggingUtils {
		
		/**
		 * A location is put in front of the message, e.g. "Within 'View::getColumn': " followed by
		 * the text.
		 */
		private final static String LOCATION_MSG = "Within '%s': ";
		private final static String INTERNAL_MSG = "Internal error caused by: %s";
		private final static String INTERRUPT_MSG = "Script execution interruped by user";
		
	    /**
	     * Keeps only the wrapped exception's message, not its type or stack.
	     */
	    public final static String wrap(Exception wrappingExc) {		    	
			return String.format(INTERNAL_MSG, wrappingExc.getMessage());
		}
		
	}

	private final IEventBroker broker;
	/**
	 * Null until startTimer and again after stopTimer.
	 */
	private Long startTime;

	public ScriptLogger(IEventBroker broker) {
		this.broker = broker;
	}

	public void startTimer() {
		startTime = System.nanoTime();	
	}

	public void stopTimer() {
		startTime = null;
	}

	public final void logError(String location, String msg) {
		// A null or empty location leaves the message with no prefix.
		if(!Strings.isNullOrEmpty(location))
			msg = String.format(LoggingUtils.LOCATION_MSG, location)+msg;
		
		long elapsedTime = System.nanoTime() - startTime;
		broker.post(EVENT_TOPIC, ScriptLogEntry.create(ScriptLogEntry.ScriptLogLevel.ERROR, elapsedTime, msg));
	}
	
	public final void logWarning(String location, String msg) {
		if(!Strings.isNullOrEmpty(location))
			msg = String.format(LoggingUtils.LOCATION_MSG, location)+msg;
		
		long elapsedTime = System.nanoTime() - startTime;
		broker.post(EVENT_TOPIC, ScriptLogEntry.create(ScriptLogEntry.ScriptLogLevel.WARNING, elapsedTime, msg));
	}
	
	public final void logInfo(String msg) {
		long elapsedTime = System.nanoTime() - startTime;
		broker.post(EVENT_TOPIC, ScriptLogEntry.create(ScriptLogEntry.ScriptLogLevel.INFO, elapsedTime, msg));
	}
	
	public final void logInterrupt() {
		long elapsedTime = System.nanoTime() - startTime;
		// Interrupts are recorded as warnings with a fixed text, not as errors.
		broker.post(EVENT_TOPIC, ScriptLogEntry.create(ScriptLogEntry.ScriptLogLevel.WARNING, elapsedTime, LoggingUtils.INTERRUPT_MSG));
	}
	
}
