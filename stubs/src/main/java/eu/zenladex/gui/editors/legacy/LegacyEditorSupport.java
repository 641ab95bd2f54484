// Stand-in for the ZenlaDex platform's support of legacy text editors (host workbench, not served): adds the editor's
// actions to its context menu; the standard, content assist and undo/redo actions of the host are not made here.
package eu.zenladex.gui.editors.legacy;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.IUpdate;

public class LegacyEditorSupport {

  protected final ILegacySourceEditor editor;

  public LegacyEditorSupport(ILegacySourceEditor editor) {
    this.editor = editor;
  }

  public void editorContextMenuAboutToShow(IMenuManager menu) {
  }

  protected void addAction(IMenuManager menu, String group, String actionId) {
    IAction action = editor.getAction(actionId);
    if (action != null) {
      if (action instanceof IUpdate update) {
        update.update();
      }
      menu.appendToGroup(group, action);
    }
  }

  public void createStandardActions() {
  }

  public void createContentAssistActions() {
  }

  public void createUndoRedoActions() {
  }

  public void dispose() {
  }

  public interface ILegacySourceEditor extends ITextEditor {

    ISourceViewer getViewer();

  }

}
