// Stand-in for PyDev's interpreter info builder (PyDev is a host program, not served).
package org.python.pydev.ui.pythonpathconf;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IInterpreterInfoBuilder {

  BuilderResult syncInfoToPythonPath(IProgressMonitor monitor, InterpreterInfo info);

  enum BuilderResult {
    OK
  }

}
