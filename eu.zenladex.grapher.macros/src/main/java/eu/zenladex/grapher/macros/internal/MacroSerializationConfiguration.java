/*
 * Declares a macro serialization configuration that adds nothing to its base class.
 */
package eu.zenladex.grapher.macros.internal;

import eu.zenladex.utils.serialize.SerializationConfiguration;

public class MacroSerializationConfiguration extends SerializationConfiguration {

}
