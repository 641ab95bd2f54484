// Stand-in for the ZenlaDex platform's command files (platform not served): reads and writes "flatbinary" files.
package eu.zenladex.utils.serialize;

import java.io.File;

public interface ICmdCreator {
  ICmdCreator singleton = FlatBinary.INSTANCE;

  // null when the file cannot be read (reported if reportErrors)
  ICommand parseFile(File file, String format, boolean reportErrors);

  // false when the file cannot be written (reported if reportErrors)
  boolean saveOnFile(ICommand cmd, File file, String format, boolean reportErrors);
}
