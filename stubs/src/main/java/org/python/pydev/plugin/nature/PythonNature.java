// Stand-in for PyDev's Python project nature (PyDev is a host program, not served): adds the nature id to the project
// description without configuring it (no PyDev builder runs here).
package org.python.pydev.plugin.nature;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

public class PythonNature {

  private static final String PYTHON_NATURE_ID = "org.python.pydev.pythonNature";

  public static void addNature(IProject project, IProgressMonitor monitor, String version, String projectPythonpath,
      String externalProjectPythonpath, String projectInterpreter, Map<String, String> variableSubstitution)
      throws CoreException {
    IProjectDescription description = project.getDescription();
    if (!description.hasNature(PYTHON_NATURE_ID)) {
      description.setNatureIds(Stream.concat(Arrays.stream(description.getNatureIds()), Stream.of(PYTHON_NATURE_ID))
          .toArray(String[]::new));
      project.setDescription(description, IResource.AVOID_NATURE_CONFIG, monitor);
    }
  }

}
