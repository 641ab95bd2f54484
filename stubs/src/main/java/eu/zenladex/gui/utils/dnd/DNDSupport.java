// Stand-in for the ZenlaDex GUI framework's drag and drop support (not served): also serves cut/copy/paste,
// which go through the same transfers as a drag and a drop.
package eu.zenladex.gui.utils.dnd;

import java.util.List;

import org.eclipse.swt.dnd.Transfer;

public abstract class DNDSupport {
  protected final List<SourceTargetTransfer> transfers;
  private boolean cut;

  protected DNDSupport(SourceTargetTransfer... transfers) {
    this.transfers = List.of(transfers);
  }

  /** Keeps what the sources give for the objects, as the start of a drag does; false if no source takes them. */
  @SuppressWarnings("unchecked")
  public boolean copy(Iterable<?> objects, boolean cut) {
    boolean taken = false;
    for (SourceTargetTransfer st : transfers) {
      for (Transfer t : st.sourceTransfers()) {
        if (t instanceof ObjectTransfer && st.sourceMode(objects, t) != TransferMode.None) {
          ((ObjectTransfer<Object>) t).setObject(st.performSource(objects, t));
          taken = true;
        }
      }
    }
    this.cut = cut;
    return taken;
  }

  /** Drops what was copied (moves it if it was cut) on the target, as a drop does. */
  public TransferMode paste(Iterable<?> target) {
    for (SourceTargetTransfer st : transfers) {
      if (st.targetMode(target) == TransferMode.None) {
        continue;
      }
      for (Transfer t : st.targetTransfers()) {
        if (t instanceof ObjectTransfer<?> ot && ot.getObject() != null) {
          TransferMode done = st.performTarget(target, t, cut ? TransferMode.Move : TransferMode.Copy, ot.getObject());
          if (done == TransferMode.Move) {
            ot.setObject(null);
          }
          return done;
        }
      }
    }
    return TransferMode.None;
  }
}
