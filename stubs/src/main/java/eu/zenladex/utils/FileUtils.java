// Stand-in for the ZenlaDex platform's file helpers (platform not served).
package eu.zenladex.utils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class FileUtils {
  public static final FileFilter FILES = File::isFile;

  public static boolean deleteFile(File file) {
    return file.delete();
  }

  public static boolean renameFile(File from, File to) {
    try {
      Files.move(from.toPath(), to.toPath());
      return true;
    } catch (IOException e) {
      ErrorReport.report(e);
      return false;
    }
  }

  public static File copyFile(File from, File to) throws IOException {
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    return to;
  }

  // "a/b.js", "*.js", ".js" and "js" give "js" (MacroType escapes an extension given with or without the dot)
  public static String getExtension(String fileNameOrExtension) {
    return fileNameOrExtension.substring(fileNameOrExtension.lastIndexOf('.') + 1);
  }

  public static Collection<File> listFilesAndDirsRecursive(File dir) throws IOException {
    try (Stream<Path> paths = Files.walk(dir.toPath())) {
      return paths.map(Path::toFile).collect(Collectors.toList());
    }
  }
}
