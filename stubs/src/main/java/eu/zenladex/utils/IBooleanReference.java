// Stand-in for the ZenlaDex platform's read-only boolean reference (platform not served).
package eu.zenladex.utils;

public interface IBooleanReference {
  boolean getValue();
}
