// Stand-in for PyDev's interpreter manager (PyDev is a host program, not served).
package org.python.pydev.core;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IInterpreterManager {

  IInterpreterInfo[] getInterpreterInfos();

  IInterpreterInfo createInterpreterInfo(String executableOrJar, IProgressMonitor monitor, boolean askUser);

  void setInfos(IInterpreterInfo[] infos, Set<String> interpreterNamesToRestore, IProgressMonitor monitor);

}
