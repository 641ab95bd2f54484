// Stand-in for the ZenlaDex GUI framework's inline rename of IRenamebleObject nodes (not served).
package eu.zenladex.gui.utils.model;

import eu.zenladex.utils.ErrorReport;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

public class RenamableObjectEditingSupport extends EditingSupport {
  private final CellEditor editor;

  public RenamableObjectEditingSupport(ColumnViewer viewer) {
    super(viewer);
    editor = new TextCellEditor((Composite) viewer.getControl());
  }

  @Override
  protected CellEditor getCellEditor(Object element) {
    return editor;
  }

  @Override
  protected boolean canEdit(Object element) {
    return element instanceof IRenamebleObject;
  }

  @Override
  protected Object getValue(Object element) {
    return ((IGuiObject) element).getName();
  }

  @Override
  protected void setValue(Object element, Object value) {
    try {
      ((IRenamebleObject) element).setName((String) value);
    } catch (RuntimeException e) {
      ErrorReport.report(e);
    }
  }
}
