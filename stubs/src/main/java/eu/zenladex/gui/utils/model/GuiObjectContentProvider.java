// Stand-in for the ZenlaDex GUI framework's tree content of IGuiGroup/IGuiObject nodes (not served):
// refreshes the viewer when a shown node fires "children" or "name".
package eu.zenladex.gui.utils.model;

import eu.zenladex.gui.utils.SwtUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;

public class GuiObjectContentProvider implements ITreeContentProvider, PropertyChangeListener {
  private final Set<IGuiObject> watched = new HashSet<>();
  private StructuredViewer viewer;

  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
    dispose();
    this.viewer = (StructuredViewer) viewer;
  }

  @Override
  public Object[] getElements(Object input) {
    return getChildren(input);
  }

  @Override
  public Object[] getChildren(Object parent) {
    if (!(parent instanceof IGuiGroup group)) {
      return new Object[0];
    }
    List<? extends IGuiObject> children = group.getChildren();
    watch(group);
    children.forEach(this::watch);
    return children.toArray();
  }

  @Override
  public Object getParent(Object element) {
    return null;
  }

  @Override
  public boolean hasChildren(Object element) {
    return element instanceof IGuiGroup group && !group.getChildren().isEmpty();
  }

  @Override
  public void propertyChange(PropertyChangeEvent e) {
    SwtUtils.syncExec(() -> {
      if (viewer == null || viewer.getControl().isDisposed()) {
        return;
      }
      if ("children".equals(e.getPropertyName())) {
        viewer.refresh(e.getSource());
      } else if ("name".equals(e.getPropertyName())) {
        viewer.update(e.getSource(), new String[] {"name"});
      }
    });
  }

  @Override
  public void dispose() {
    watched.forEach(o -> o.removePropertyChangeListener(this));
    watched.clear();
  }

  private void watch(IGuiObject object) {
    if (watched.add(object)) {
      object.addPropertyChangeListener(this);
    }
  }
}
