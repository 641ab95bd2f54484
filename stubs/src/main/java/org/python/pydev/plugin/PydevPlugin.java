// Stand-in for PyDev's plug-in activator (PyDev is a host program, not served): an in-memory preference store and a
// Jython interpreter manager that keeps the infos it is given.
package org.python.pydev.plugin;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.python.pydev.core.IInterpreterInfo;
import org.python.pydev.core.IInterpreterManager;
import org.python.pydev.ui.pythonpathconf.InterpreterInfo;

public final class PydevPlugin {

  private static final PydevPlugin DEFAULT = new PydevPlugin();

  private static final IInterpreterManager JYTHON_INTERPRETER_MANAGER = new IInterpreterManager() {

    private volatile IInterpreterInfo[] infos = {};

    @Override
    public IInterpreterInfo[] getInterpreterInfos() {
      return infos.clone();
    }

    @Override
    public IInterpreterInfo createInterpreterInfo(String executableOrJar, IProgressMonitor monitor, boolean askUser) {
      // The version is fixed at 2.7, and monitor and askUser are ignored; PyDev itself runs the
      // interpreter to obtain this info.
      return new InterpreterInfo("2.7", executableOrJar);
    }

    @Override
    public void setInfos(IInterpreterInfo[] infos, Set<String> interpreterNamesToRestore, IProgressMonitor monitor) {
      this.infos = infos.clone();
    }

  };

  private final IPreferenceStore preferenceStore = new PreferenceStore();

  private PydevPlugin() {
  }

  public static PydevPlugin getDefault() {
    return DEFAULT;
  }

  public static IInterpreterManager getJythonInterpreterManager() {
    return JYTHON_INTERPRETER_MANAGER;
  }

  public IPreferenceStore getPreferenceStore() {
    return preferenceStore;
  }

}
