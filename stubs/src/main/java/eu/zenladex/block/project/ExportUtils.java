// Stand-in for the ZenlaDex platform's project export helpers (platform not served): copies files
// from the project directory to the same relative place under the export directory.
package eu.zenladex.block.project;

import eu.zenladex.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

public class ExportUtils {
  public static void recursiveFilesCopy(Collection<File> files, File originBaseDir, File destinationBaseDir) throws IOException {
    for (File file : files) {
      File target = getEquivalentExported(file, originBaseDir, destinationBaseDir);
      if (file.isDirectory()) {
        target.mkdirs();
      } else {
        target.getParentFile().mkdirs();
        FileUtils.copyFile(file, target);
      }
    }
  }

  public static File getEquivalentExported(File sourceFile, File originBaseDir, File destinationBaseDir) {
    return destinationBaseDir.toPath().resolve(originBaseDir.toPath().relativize(sourceFile.toPath())).toFile();
  }

  public static class ExportableModuleData {
    private final String name;
    private final boolean exportableByDefault;
    private final ExportablePath[] paths;

    public ExportableModuleData(String name, boolean exportableByDefault, ExportablePath... paths) {
      this.name = name;
      this.exportableByDefault = exportableByDefault;
      this.paths = paths;
    }

    public String getName() {
      return name;
    }

    public boolean isExportableByDefault() {
      return exportableByDefault;
    }

    public ExportedAbsolutePath[] getAbsolutePaths(File baseDir) {
      return Arrays.stream(paths).map(p -> new ExportedAbsolutePath(new File(baseDir, p.relativePath))).toArray(ExportedAbsolutePath[]::new);
    }

    public static class ExportablePath {
      private final String relativePath;

      public ExportablePath(String relativePath) {
        this.relativePath = relativePath;
      }
    }

    public static class ExportedAbsolutePath {
      private final File path;

      ExportedAbsolutePath(File path) {
        this.path = path;
      }

      public File getPath() {
        return path;
      }

      public boolean isNotRequired() {
        return false;
      }
    }
  }
}
