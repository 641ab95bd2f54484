/*
 * Writes the built-in default for the auto-remove preference into the default scope.
 */
package eu.zenladex.grapher.macros.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class MacroPreferencesInitializer extends AbstractPreferenceInitializer {

	public static final boolean DEFAULT_AUTOREMOVE_TERMINATED_RUNS = true;
	
	/**
	 *  Initializes default preferences (not user preferences, the actual default value),
	 *  namespace : DefaultScope.INSTANCE.getNode("pluginId")
	 */
	@Override
	public void initializeDefaultPreferences() {
		// The node name must match the plugin's preference namespace, or the default will not back
		// the store the page edits.
		IEclipsePreferences preferencesStore = DefaultScope.INSTANCE.getNode("eu.zenladex.grapher.macros");
		// This runs before any user value exists, so unset stores read true.
		preferencesStore.putBoolean(MacroPreferences.AUTOREMOVE_TERMINATED_RUNS, DEFAULT_AUTOREMOVE_TERMINATED_RUNS);
	}
	
}
