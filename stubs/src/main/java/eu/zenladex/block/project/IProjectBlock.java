// Stand-in for the ZenlaDex platform's project block (platform not served): a model object the project saves.
package eu.zenladex.block.project;

import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.exceptions.CancelException;
import eu.zenladex.utils.model.IModelObject;
import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.serialize.ICommand;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IProjectBlock extends IModelObject {
  void save(boolean realSave, ICommand properties, IProgressMonitor monitor) throws Exception, CancelException;

  abstract static class Impl extends ModelObject implements IProjectBlock {
    protected final IDisposableChain chain = IDisposableChain.newInstance();
  }
}
