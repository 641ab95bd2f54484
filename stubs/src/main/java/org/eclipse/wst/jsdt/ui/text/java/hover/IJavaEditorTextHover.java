// Stand-in for JSDT's editor text hover interface (JSDT is a host program, not served).
package org.eclipse.wst.jsdt.ui.text.java.hover;

import org.eclipse.jface.text.ITextHover;
import org.eclipse.ui.IEditorPart;

public interface IJavaEditorTextHover extends ITextHover {

  void setEditor(IEditorPart editor);

}
