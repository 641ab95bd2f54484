// Stand-in for the ZenlaDex platform's project manager (platform not served): holds the open project, set by the host.
package eu.zenladex.block.project;

public class IProjectManager {
  private static final IProjectManager INSTANCE = new IProjectManager();
  private volatile IProject project;

  public static IProjectManager getInstance() {
    return INSTANCE;
  }

  public IProject getProject() {
    return project;
  }

  public void setProject(IProject project) {
    this.project = project;
  }
}
