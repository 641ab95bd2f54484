// Stand-in for the ZenlaDex GUI framework's image provider (not served): implemented by the plug-ins' image enums.
package eu.zenladex.gui.utils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public interface ImageProvider {
  String getPath();
  String getURI();
  Image getImage();
  ImageDescriptor getImageDescriptor();
}
