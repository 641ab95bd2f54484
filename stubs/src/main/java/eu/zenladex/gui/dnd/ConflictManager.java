// Stand-in for the ZenlaDex GUI framework's name-conflict resolution during drag and drop (not served): the plainest
// rule, a conflicting object gets the first free progressive name; it never cancels.
package eu.zenladex.gui.dnd;

import eu.zenladex.gui.utils.model.IGuiObject;
import eu.zenladex.utils.JavaUtils;

import java.util.HashSet;
import java.util.Set;

public class ConflictManager {
  private final Set<String> usedNames = new HashSet<>();

  /** Names taken in the target; reset forgets the names given before. */
  public void useName(Set<String> names, boolean reset) {
    if (reset) {
      usedNames.clear();
    }
    usedNames.addAll(names);
  }

  public void useName(String name, boolean reset) {
    useName(Set.of(name), reset);
  }

  public String manage(IGuiObject object, boolean differentContainer, boolean hasFollowing) {
    return JavaUtils.getUniqueProgressiveString(object.getName(), usedNames);
  }

  public boolean isCancel() {
    return false;
  }
}
