// Stand-in for the ZenlaDex platform's colour value (not served; not SWT's RGB): red, green, blue, printed as 0xrrggbb.
package eu.zenladex.gui.utils;

import java.io.Serializable;

public class RGB implements Serializable {
  private final int red, green, blue;

  protected RGB(int red, int green, int blue) {
    this.red = red;
    this.green = green;
    this.blue = blue;
  }

  public static RGB fromRGB(int r, int g, int b) { return new RGB(r, g, b); }
  public static RGB red() { return fromRGB(255, 0, 0); }
  public static RGB blue() { return fromRGB(0, 0, 255); }
  public static RGB green() { return fromRGB(0, 128, 0); }
  public static RGB yellow() { return fromRGB(255, 255, 0); }
  public static RGB black() { return fromRGB(0, 0, 0); }
  public static RGB white() { return fromRGB(255, 255, 255); }
  public static RGB gray() { return fromRGB(128, 128, 128); }
  public static RGB lightGray() { return fromRGB(211, 211, 211); }
  public static RGB orange() { return fromRGB(255, 165, 0); }
  public static RGB cyan() { return fromRGB(0, 255, 255); }
  public static RGB magenta() { return fromRGB(255, 0, 255); }

  @Override
  public String toString() { return String.format("0x%02x%02x%02x", red, green, blue); }
}
