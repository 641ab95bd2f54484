package eu.zenladex.grapher.macros.javascript.internal;

/**
 * This interface contains Plugin IDs of this module
 */
public interface PluginConstants {
    /**
     * Matches the module name; NON-NLS keeps it out of translation.
     */
    String PLUGIN_ID = "eu.zenladex.grapher.macros.javascript"; //$NON-NLS-1$
    /**
     * Plugin ID plus a suffix, scoping the key to this plugin.
     */
    String IMAGE_REGISTRY = "eu.zenladex.grapher.macros.javascript.imageregistry"; //$NON-NLS-1$
}
