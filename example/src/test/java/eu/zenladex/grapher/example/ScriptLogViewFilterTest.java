/*
 * Builds the script log view in a new shell and walks the widget tree to find its table, level
 * tool bar and filter text. It logs three entries at different levels, then checks which rows the
 * table shows as the level selection and filter text change. collect fills the static controls
 * list depth-first, so find returns the first control of a type in tree order. rows reads column 0
 * for the level and column 2 for the message, and assertRows waits because the view updates
 * asynchronously.
 */
package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.zenladex.grapher.scripting.IScriptManager;
import eu.zenladex.grapher.scripting.log.ScriptLogger;
import eu.zenladex.gui.utils.FilterText;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.Test;

class ScriptLogViewFilterTest extends HostTestSupport {

  private static final List<Control> controls = new ArrayList<>();

  private static <T> T find(Class<T> type) {
    // Throws NoSuchElementException when no collected control has that type.
    return type.cast(controls.stream().filter(type::isInstance).findFirst().get());
  }

  private static void collect(Control control) {
    controls.add(control);
    if (control instanceof Composite composite)
      for (Control child : composite.getChildren())
        collect(child);
  }

  /** The rows shown, as "LEVEL message", once the view has caught up. */
  private static void assertRows(Table table, String expected) {
    waitUntil(() -> rows(table).equals(expected));
  }

  private static String rows(Table table) {
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < table.getItemCount(); i++)
      rows.add(table.getItem(i).getText(0) + " " + table.getItem(i).getText(2));
    // An empty table gives "", which the literal-text check expects.
    return String.join(", ", rows);
  }

  @Test
  void levelSelectorAndFilterTextChooseTheEntriesShown() {
    Shell shell = new Shell();
    GrapherHost.scriptLog(context, new Composite(shell, SWT.NONE));
    collect(shell);
    Table table = find(Table.class);
    ScriptLogger logger = new ScriptLogger(context.get(IEventBroker.class));
    logger.startTimer();
    logger.logInfo("first step");
    // A warning given a context shows as "Within 'context': message", while the null context below
    // gives the bare message.
    logger.logWarning("Table::getView", "no view 'v'");
    logger.logError(null, "Step failed");
    assertRows(table, "INFO first step, WARNING Within 'Table::getView': no view 'v', ERROR Step failed");
    ToolItem[] levels = find(ToolBar.class).getItems();
    // Selecting the second level item hides INFO entries and keeps WARNING and ERROR.
    levels[1].notifyListeners(SWT.Selection, null);
    assertRows(table, "WARNING Within 'Table::getView': no view 'v', ERROR Step failed");
    find(FilterText.class).getFilterControl().setText("STEP"); // any case, in the message, the time or the level
    assertRows(table, "ERROR Step failed");
    // The first level item lets every level through, and "STEP" still matches "first step" and
    // "Step failed".
    levels[0].notifyListeners(SWT.Selection, null);
    assertRows(table, "INFO first step, ERROR Step failed");
    find(FilterText.class).getFilterControl().setText("warn.*("); // the text is taken literally
    assertRows(table, "");
    find(FilterText.class).getFilterControl().setText("warn");
    assertRows(table, "WARNING Within 'Table::getView': no view 'v'");
    find(FilterText.class).getFilterControl().setText("");
    context.get(IScriptManager.class).begin(); // a new script clears the log, then shows its first entry
    assertRows(table, "INFO Script execution started.");
    // Ends the script begun above, so later begins are not refused.
    context.get(IScriptManager.class).complete();
    shell.dispose();
  }
}
