/*
 * Holds the preference key names shared by the page and the defaults initializer.
 */
package eu.zenladex.grapher.macros.preferences;

public class MacroPreferences {

	// Preference names
	public static final String AUTOREMOVE_TERMINATED_RUNS = "eu.zenladex.grapher.macros.autoRemoveTerminatedRuns";
	
	// No instantiation
	private MacroPreferences(){}
	
}
