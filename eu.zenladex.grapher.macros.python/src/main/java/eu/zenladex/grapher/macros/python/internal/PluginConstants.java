package eu.zenladex.grapher.macros.python.internal;

/**
 * This class holds package-specific constants.
 *
 */
public interface PluginConstants {

	String PLUGIN_ID = "eu.zenladex.grapher.macros.python";
	/**
	 * For example, this yields "eu.zenladex.grapher.macros.python.imageregistry".
	 */
	String IMAGE_REGISTRY = PLUGIN_ID + ".imageregistry";

}
