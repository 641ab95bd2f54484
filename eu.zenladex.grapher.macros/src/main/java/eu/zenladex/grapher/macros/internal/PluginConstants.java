/*
 * Holds the macros plugin identifier and values derived from it, including an image registry key
 * and a preference store scoped to the plugin at instance scope.
 */
package eu.zenladex.grapher.macros.internal;

import org.eclipse.ui.preferences.ScopedPreferenceStore;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;

public interface PluginConstants {
	public static final String PLUGIN_ID = "eu.zenladex.grapher.macros";
	public static final String IMAGE_REGISTRY = PLUGIN_ID + ".imageregistry";
	
	public static final IPreferenceStore PREFERENCE_STORE = new ScopedPreferenceStore(InstanceScope.INSTANCE, PLUGIN_ID);
}
