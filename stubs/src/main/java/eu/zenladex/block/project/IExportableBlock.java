// Stand-in for the ZenlaDex platform's exportable block (platform not served).
package eu.zenladex.block.project;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IExportableBlock {
  int getBlockPriority();

  Iterable<String> getModuleKeys();

  String getModuleName(String moduleKey);

  boolean isExportableByDefault(String moduleKey);

  void export(String moduleKey, File destinationBaseDir, IProgressMonitor monitor) throws IOException;

  IExportableStatus isBlockExportableCurrently();

  interface IExportableStatus {
    enum ExportableStatus implements IExportableStatus {
      ALWAYS_EXPORTABLE
    }
  }
}
