// Stand-in for the ZenlaDex GUI framework's drop-down shell sizes (not served).
package eu.zenladex.gui.utils;

public enum ShellSize {
  SMALL(300, 400);

  public final int width;
  public final int height;

  ShellSize(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
