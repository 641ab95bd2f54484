// Stand-in for the ZenlaDex platform's base project block (platform not served): nothing of its own to save.
package eu.zenladex.block.project;

import eu.zenladex.utils.serialize.ICommand;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class ProjectBlock extends IProjectBlock.Impl {
  @Override
  public void save(boolean realSave, ICommand properties, IProgressMonitor monitor) {
  }
}
