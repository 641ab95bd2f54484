// Stand-in for PyDev's interpreter info (PyDev is a host program, not served): name, executable or jar, version and
// predefined completion folders; no modules are indexed.
package org.python.pydev.ui.pythonpathconf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.python.pydev.core.IInterpreterInfo;

public class InterpreterInfo implements IInterpreterInfo {

  private final String version;
  private final String executableOrJar;
  private final List<String> predefinedCompletionsPath = new CopyOnWriteArrayList<>();
  private volatile String name;

  public InterpreterInfo(String version, String executableOrJar) {
    this.version = version;
    this.executableOrJar = executableOrJar;
    this.name = executableOrJar;
  }

  @Override
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getExecutableOrJar() {
    return executableOrJar;
  }

  public String getVersion() {
    return version;
  }

  public void addPredefinedCompletionsPath(String path) {
    predefinedCompletionsPath.add(path);
  }

  public List<String> getPredefinedCompletionsPath() {
    return predefinedCompletionsPath;
  }

  public void restorePythonpath(IProgressMonitor monitor) {
  }

  public ModulesManagerLike getModulesManager() {
    return () -> {
    };
  }

  /** The manager of the interpreter's modules. */
  public interface ModulesManagerLike {

    void save();

  }

}
