// Stand-in for the ZenlaDex GUI framework's SwtUtils (not served): display access, shared images, viewer helpers.
package eu.zenladex.gui.utils;

import eu.zenladex.utils.IDisposable;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public class SwtUtils {
  private static final SharedImagesLike SHARED_IMAGES = new SharedImagesLike();

  public static Display getDisplay() {
    return Display.getDefault();
  }

  public static void syncExec(Runnable runnable) {
    getDisplay().syncExec(runnable);
  }

  public static void asyncExec(Runnable runnable) {
    getDisplay().asyncExec(runnable);
  }

  public static IDisposable makeDisposable(Widget widget) {
    return widget::dispose;
  }

  public static SharedImagesLike getSharedImages() {
    return SHARED_IMAGES;
  }

  /** Cells are edited only on request (F2 or editElement), not on a click. */
  public static void addKeyboardNavigation(TreeViewer viewer) {
    TreeViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer) {
      @Override
      protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent e) {
        return e.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC;
      }
    }, ColumnViewerEditor.DEFAULT);
    viewer.getControl().addKeyListener(KeyListener.keyPressedAdapter(e -> {
      Object element = viewer.getStructuredSelection().getFirstElement();
      if (e.keyCode == SWT.F2 && element != null) {
        viewer.editElement(element, 0);
      }
    }));
  }

  /** The workbench's shared images, taken from the org.eclipse.ui jar on the class path. */
  public static class SharedImagesLike {
    public String getImageURI(String key) {
      return getImageProvider(key).getURI();
    }

    public ImageProvider getImageProvider(String key) {
      return SharedImage.valueOf(key);
    }
  }

  enum SharedImage implements ImageProvider {
    IMG_TOOL_CUT("etool16/cut_edit.png"),
    IMG_TOOL_COPY("etool16/copy_edit.png"),
    IMG_TOOL_PASTE("etool16/paste_edit.png"),
    IMG_OBJ_FOLDER("obj16/fldr_obj.png");

    private final String path;

    SharedImage(String path) {
      this.path = "icons/full/" + path;
    }

    @Override
    public String getPath() {
      return path;
    }

    @Override
    public String getURI() {
      URL url = SwtUtils.class.getClassLoader().getResource(path);
      return url == null ? null : url.toString();
    }

    @Override
    public Image getImage() {
      ImageRegistry registry = JFaceResources.getImageRegistry();
      if (registry.getDescriptor(path) == null) {
        registry.put(path, getImageDescriptor());
      }
      return registry.get(path);
    }

    @Override
    public ImageDescriptor getImageDescriptor() {
      URL url = SwtUtils.class.getClassLoader().getResource(path);
      return url == null ? ImageDescriptor.getMissingImageDescriptor() : ImageDescriptor.createFromURL(url);
    }
  }
}
