// Stand-in for the ZenlaDex GUI framework's SelectionUtils (not served).
package eu.zenladex.gui.utils;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

public class SelectionUtils {
  public static <T> boolean confirmDeletion(IStructuredSelection sel, Class<T> type, String singular, String plural,
      Function<? super T, String> nameFunction) {
    ImmutableList<T> elements = getElements(sel, type);
    if (elements.isEmpty()) {
      return false;
    }
    String what = elements.size() == 1 ? singular : plural;
    String names = elements.stream().map(nameFunction).collect(Collectors.joining("\n"));
    return MessageDialog.openConfirm(SwtUtils.getDisplay().getActiveShell(), "Delete " + what,
        "Do you really want to delete the following " + what + "?\n\n" + names);
  }

  public static <T> ImmutableList<T> getElements(IStructuredSelection sel, Class<T> type) {
    return sel == null ? ImmutableList.of() : ImmutableList.copyOf(Iterables.filter(sel.toList(), type));
  }

  public static boolean multipleSelectionWith(IStructuredSelection sel, Class<?> type) {
    return sel != null && !sel.isEmpty() && GuiUtils.checkTypes(sel.toList(), type);
  }

  public static boolean singleSelectionWith(IStructuredSelection sel, Class<?> type) {
    return sel != null && sel.size() == 1 && type.isInstance(sel.getFirstElement());
  }
}
