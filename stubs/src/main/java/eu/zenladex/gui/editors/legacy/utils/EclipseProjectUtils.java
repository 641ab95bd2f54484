// Stand-in for the ZenlaDex platform's workspace project utilities (not served): a new project of the Eclipse workspace
// per macro source, holding a link to the source file.
package eu.zenladex.gui.editors.legacy.utils;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public final class EclipseProjectUtils {

  private EclipseProjectUtils() {
  }

  public static synchronized IProject createProject(String fileExtension) throws CoreException {
    IProject project;
    int i = 0;
    do {
      project = ResourcesPlugin.getWorkspace().getRoot().getProject("macro_" + fileExtension + "_" + ++i);
    } while (project.exists());
    project.create(null);
    project.open(null);
    return project;
  }

  public static IFile createFileLink(File file, IProject project) throws CoreException {
    IFile link = project.getFile(file.getName());
    link.createLink(IPath.fromOSString(file.getAbsolutePath()), IResource.REPLACE, null);
    return link;
  }

}
