// Stand-in for the ZenlaDex GUI framework's IDeletableObject (not served).
package eu.zenladex.gui.utils.model;

public interface IDeletableObject {
  void delete();
}
