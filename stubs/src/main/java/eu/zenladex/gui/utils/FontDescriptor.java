// Stand-in for the ZenlaDex platform's font value (not served): name, size, bold, italic.
package eu.zenladex.gui.utils;

import java.io.Serializable;

public class FontDescriptor implements Serializable {
  public final String name;
  public final int size;
  public final boolean bold, italic;

  public FontDescriptor(String name, int size, boolean bold, boolean italic) {
    this.name = name;
    this.size = size;
    this.bold = bold;
    this.italic = italic;
  }
}
