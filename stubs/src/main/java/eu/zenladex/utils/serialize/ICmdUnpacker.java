// Stand-in for the ZenlaDex platform's command reader (platform not served): the value written under the key, or null.
package eu.zenladex.utils.serialize;

public interface ICmdUnpacker {
  Object getPrimitive(String key);
}
