// Stand-in for the ZenlaDex GUI framework's drag and drop support of a viewer (not served): SWT drag and drop
// of the viewer's selection onto a viewer element through the given transfers.
package eu.zenladex.gui.utils.dnd;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

public class DNDSupportViewer extends DNDSupport {

  public DNDSupportViewer(StructuredViewer viewer, SourceTargetTransfer... transfers) {
    super(transfers);
    int operations = DND.DROP_MOVE | DND.DROP_COPY;
    viewer.addDragSupport(operations, allTransfers(true), new DragSourceAdapter() {
      @Override
      public void dragStart(DragSourceEvent event) {
        event.doit = copy(viewer.getStructuredSelection().toList(), false);
      }

      @Override
      public void dragSetData(DragSourceEvent event) {
        List<?> selection = viewer.getStructuredSelection().toList();
        for (SourceTargetTransfer st : DNDSupportViewer.this.transfers) {
          for (Transfer t : st.sourceTransfers()) {
            if (t.isSupportedType(event.dataType)) {
              event.data = st.performSource(selection, t);
            }
          }
        }
      }
    });
    viewer.addDropSupport(operations, allTransfers(false), new ViewerDropAdapter(viewer) {
      @Override
      public boolean validateDrop(Object target, int operation, TransferData type) {
        SourceTargetTransfer st = find(target, type);
        TransferMode mode = st == null ? TransferMode.None : st.targetMode(List.of(target));
        return operation == DND.DROP_MOVE ? mode.isMoveEnabled() : operation == DND.DROP_COPY && mode.isCopyEnabled();
      }

      @Override
      public boolean performDrop(Object data) {
        Object target = getCurrentTarget();
        TransferData type = getCurrentEvent().currentDataType;
        SourceTargetTransfer st = find(target, type);
        TransferMode operation = getCurrentOperation() == DND.DROP_MOVE ? TransferMode.Move : TransferMode.Copy;
        return st != null && st.performTarget(List.of(target), transfer(st, type), operation, data) != TransferMode.None;
      }
    });
  }

  private Transfer[] allTransfers(boolean source) {
    return transfers.stream().flatMap(st -> ImmutableList.copyOf(source ? st.sourceTransfers() : st.targetTransfers()).stream())
        .distinct().toArray(Transfer[]::new);
  }

  private SourceTargetTransfer find(Object target, TransferData type) {
    return target == null ? null : Iterables.find(transfers, st -> transfer(st, type) != null, null);
  }

  private static Transfer transfer(SourceTargetTransfer st, TransferData type) {
    return Iterables.find(st.targetTransfers(), t -> t.isSupportedType(type), null);
  }
}
