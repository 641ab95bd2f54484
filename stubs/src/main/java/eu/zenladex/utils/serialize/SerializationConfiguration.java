// Stand-in for the ZenlaDex platform's serialization configuration (platform not served): nothing to configure here.
package eu.zenladex.utils.serialize;

public class SerializationConfiguration {
}
