// Stand-in for the ZenlaDex GUI framework's IGuiGroup (not served): a node with children.
package eu.zenladex.gui.utils.model;

import java.util.List;

public interface IGuiGroup extends IGuiObject {
  List<? extends IGuiObject> getChildren();
}
