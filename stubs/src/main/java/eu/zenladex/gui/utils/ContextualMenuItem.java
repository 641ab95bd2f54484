// Stand-in for the ZenlaDex GUI framework's contextual menu entry (not served): a command with its label, icon and parameters.
package eu.zenladex.gui.utils;

import java.util.Map;

public record ContextualMenuItem(String commandId, String label, String iconUri, Map<String, String> commandParameters) {
  public ContextualMenuItem(String commandId, String label, String iconUri) {
    this(commandId, label, iconUri, Map.of());
  }
}
