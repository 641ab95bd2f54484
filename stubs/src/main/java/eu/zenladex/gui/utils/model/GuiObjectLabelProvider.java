// Stand-in for the ZenlaDex GUI framework's label of IGuiObject nodes (not served): name and image.
package eu.zenladex.gui.utils.model;

import eu.zenladex.gui.utils.ImageProvider;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class GuiObjectLabelProvider extends LabelProvider {

  public GuiObjectLabelProvider(GuiObjectContentProvider contentProvider) {
  }

  @Override
  public String getText(Object element) {
    return element instanceof IGuiObject o ? o.getName() : super.getText(element);
  }

  @Override
  public Image getImage(Object element) {
    ImageProvider image = element instanceof IGuiObject o ? o.getImage() : null;
    return image == null ? null : image.getImage();
  }
}
