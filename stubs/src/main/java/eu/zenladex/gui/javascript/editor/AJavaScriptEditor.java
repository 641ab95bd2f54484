// Stand-in for the ZenlaDex platform's JavaScript editor base (a JSDT/Tern editor of the host, not served): a plain
// text editor with a legacy editor support.
package eu.zenladex.gui.javascript.editor;

import eu.zenladex.gui.editors.legacy.LegacyEditorSupport;

import java.util.function.Function;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextEditor;

public abstract class AJavaScriptEditor<S extends LegacyEditorSupport> extends TextEditor
    implements LegacyEditorSupport.ILegacySourceEditor {

  protected final S editorSupport;

  protected AJavaScriptEditor(Function<? super AJavaScriptEditor<S>, ? extends S> editorSupportFactory) {
    editorSupport = editorSupportFactory.apply(this);
  }

  public static void setEditorPreferences() {
    // The host's JavaScript editor preferences are not served
  }

  @Override
  public ISourceViewer getViewer() {
    return getSourceViewer();
  }

  @Override
  protected void editorContextMenuAboutToShow(IMenuManager menu) {
    super.editorContextMenuAboutToShow(menu);
    editorSupport.editorContextMenuAboutToShow(menu);
  }

}
