// Stand-in for the ZenlaDex platform's disposable (platform not served).
package eu.zenladex.utils;

@FunctionalInterface
public interface IDisposable {
  void dispose();
}
