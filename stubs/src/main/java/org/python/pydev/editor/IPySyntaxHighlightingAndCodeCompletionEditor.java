// Stand-in for PyDev's editor interface used by its configuration (PyDev is a host program, not served).
package org.python.pydev.editor;

public interface IPySyntaxHighlightingAndCodeCompletionEditor {
}
