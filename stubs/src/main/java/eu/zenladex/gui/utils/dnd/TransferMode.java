// Stand-in for the ZenlaDex GUI framework's transfer modes (not served).
package eu.zenladex.gui.utils.dnd;

public enum TransferMode {
  None, Copy, Move, MoveOrCopy;

  public boolean isMoveEnabled() {
    return this == Move || this == MoveOrCopy;
  }

  public boolean isCopyEnabled() {
    return this == Copy || this == MoveOrCopy;
  }
}
