// Stand-in for the ZenlaDex platform's command writer (platform not served). Values: null, String, Integer,
// Long, Double, Boolean, a List of values, or an ICommand made by ISerializer (for nested objects).
package eu.zenladex.utils.serialize;

public interface ICmdPacker {
  void add(String key, Object value);
}
