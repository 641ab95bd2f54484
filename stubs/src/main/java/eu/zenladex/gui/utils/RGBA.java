// Stand-in for the ZenlaDex platform's colour value with alpha (not served), printed as 0xrrggbbaa.
package eu.zenladex.gui.utils;

public class RGBA extends RGB {
  private final int alpha;

  protected RGBA(int red, int green, int blue, int alpha) {
    super(red, green, blue);
    this.alpha = alpha;
  }

  public static RGBA fromRGB(int r, int g, int b, int a) { return new RGBA(r, g, b, a); }

  @Override
  public String toString() { return super.toString() + String.format("%02x", alpha); }
}
