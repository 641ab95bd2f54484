/*
 * Holds the plugin's bundle identifier, used to look up its bundle at runtime.
 */
package eu.zenladex.grapher.scripting.javascript.internal;

public interface PluginConstants {
	
	// ------------------------------------------------------------------ FIELDS
	String PLUGIN_ID = "eu.zenladex.grapher.scripting.javascript";

}
