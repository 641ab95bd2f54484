// Stand-in for PyDev's Python editor (PyDev is a host program, not served): a plain text editor whose subclass gives
// the configuration and indentation.
package org.python.pydev.editor;

import org.eclipse.ui.editors.text.TextEditor;
import org.python.pydev.core.IIndentPrefs;
import org.python.pydev.editor.autoedit.PyAutoIndentStrategy;
import org.python.pydev.ui.ColorAndStyleCache;

public abstract class PyEdit extends TextEditor implements IPySyntaxHighlightingAndCodeCompletionEditor {

  private final ColorAndStyleCache colorCache = new ColorAndStyleCache();

  public ColorAndStyleCache getColorCache() {
    return colorCache;
  }

  /**
   * Empty here; PyDev's resets forced tabs.
   */
  public void resetForceTabs() {
  }

  public abstract PyEditConfiguration getEditConfiguration();

  public abstract IIndentPrefs getIndentPrefs();

  public abstract PyAutoIndentStrategy getAutoEditStrategy();

}
