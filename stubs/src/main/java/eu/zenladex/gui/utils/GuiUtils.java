// Stand-in for the ZenlaDex GUI framework's GuiUtils (not served).
package eu.zenladex.gui.utils;

import com.google.common.collect.Iterables;

public class GuiUtils {
  public static boolean checkTypes(Iterable<?> objects, Class<?> type) {
    return Iterables.all(objects, type::isInstance);
  }
}
