// Stand-in for the ZenlaDex GUI framework's IGuiObject (not served): a node of the GUI object tree.
package eu.zenladex.gui.utils.model;

import eu.zenladex.gui.utils.ContextualMenuItem;
import eu.zenladex.gui.utils.ImageProvider;
import eu.zenladex.utils.model.IModelObject;

import java.util.List;

public interface IGuiObject extends IModelObject {
  String getName();

  ImageProvider getImage();

  List<List<ContextualMenuItem>> getContextualMenuItemsList();
}
