/*
 * Plugin-wide constants: the plugin id, an image-registry key, and a preference store shared by
 * all users of this interface.
 */
package eu.zenladex.grapher.scripting.internal;

import org.eclipse.ui.preferences.ScopedPreferenceStore;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;

public interface PluginConstants {
	public final static String PLUGIN_ID = "eu.zenladex.grapher.scripting";
	public final static String IMAGE_REGISTRY = "eu.zenladex.grapher.scripting.imageregistry";

	/**
	 * Created once, when the interface is initialized, and stored in the instance scope under the
	 * plugin id.
	 */
	public final static IPreferenceStore PREFERENCE_STORE = new ScopedPreferenceStore(InstanceScope.INSTANCE,
			PLUGIN_ID);
}
