// Stand-in for the ZenlaDex platform's project helpers (platform not served).
package eu.zenladex.block.project;

import eu.zenladex.block.BlockNotFoundException;

public class ProjectUtils {
  public static IProject getProject() throws BlockNotFoundException {
    IProject project = IProjectManager.getInstance().getProject();
    if (project == null) {
      throw new BlockNotFoundException("No project is open");
    }
    return project;
  }

  public static <T> T getBlock(Class<T> blockClass) throws BlockNotFoundException {
    return getProject().getBlock(blockClass);
  }
}
