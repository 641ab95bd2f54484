// Stand-in for the ZenlaDex GUI framework's IRenamebleObject (not served; spelled as the code spells it).
package eu.zenladex.gui.utils.model;

public interface IRenamebleObject {
  void setName(String name);
}
