// Stand-in for the ZenlaDex GUI framework's drag and drop contract (not served): what a source gives and a target takes.
package eu.zenladex.gui.utils.dnd;

import org.eclipse.swt.dnd.Transfer;

public interface SourceTargetTransfer {
  Iterable<Transfer> sourceTransfers();

  TransferMode sourceMode(Iterable<?> objects);

  TransferMode sourceMode(Iterable<?> objects, Transfer transfer);

  Object performSource(Iterable<?> objects, Transfer transfer);

  Iterable<Transfer> targetTransfers();

  TransferMode targetMode(Iterable<?> objects);

  TransferMode performTarget(Iterable<?> target, Transfer transfer, TransferMode operation, Object content);
}
