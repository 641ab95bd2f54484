/*
 * Holds one immutable script log record: a level, the time since the script started as text, and a
 * message. ScriptLogger creates these and posts them through the event broker.
 */
package eu.zenladex.grapher.scripting.log;

import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.NonNull;

public final class ScriptLogEntry {

	public static enum ScriptLogLevel {
		INFO, WARNING, ERROR;

		public boolean matches(@NonNull ScriptLogLevel minimumLevel) {
			// Compares by declaration order INFO < WARNING < ERROR. For example,
			// WARNING.matches(INFO) is true and INFO.matches(WARNING) is false.
			return ordinal() >= minimumLevel.ordinal();
		}
	}

	private final ScriptLogLevel level; 
	private final String elapsedTime;
	private final String message;

	static final ScriptLogEntry create(ScriptLogLevel level, long elapsedTime, String message) {
		return new ScriptLogEntry(level, elapsedTime, message);
	}

	private ScriptLogEntry(ScriptLogLevel level, long elapsedTime, String message) {
		this.level = level;
		this.elapsedTime = computeElapsedTime(elapsedTime);
		this.message = message;
	}

	public ScriptLogLevel getLevel() {
		return level;
	}
	
	public String getElapsedTime() {
		return elapsedTime;
	}

	public String getMessage() {
		return message;
	}
	
	private static String computeElapsedTime(long t) {
		long m = TimeUnit.NANOSECONDS.toMinutes(t);
		// Whole minutes go first and each finer unit is taken from the rest. For example,
		// 125,432,000,000 ns gives m=2, s=125-120=5 and ms=125432-120000-5000=432, shown as
		// "02:05:432". Minutes above 99 just widen the field.
		long s = TimeUnit.NANOSECONDS.toSeconds(t) - TimeUnit.MINUTES.toSeconds(m);
		long ms = TimeUnit.NANOSECONDS.toMillis(t) - 
				TimeUnit.MINUTES.toMillis(m) - 
				TimeUnit.SECONDS.toMillis(s);
		return String.format("%02d:%02d:%03d", m, s, ms);
	}

}
