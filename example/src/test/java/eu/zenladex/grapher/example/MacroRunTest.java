/*
 * Runs macros through the host's manager and checks each run's console output, the runEnabled
 * property around runs, console input, the refusal of other runs while one is active, and the
 * console page's actions. run creates a macro from the name's extension, overwrites its source,
 * starts it and finds its console. waitEnd waits for the "<terminated> " name prefix and for runs
 * to be re-enabled, so no two runs overlap. actions lets the page participant fill a fresh tool
 * bar and returns the actions in order: terminate, remove, remove all.
 */
package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.internal.PluginConstants;
import eu.zenladex.grapher.macros.internal.console.MacroConsole;
import eu.zenladex.grapher.macros.internal.console.MacroConsolePageParticipant;
import eu.zenladex.grapher.macros.preferences.MacroPreferences;
import eu.zenladex.grapher.scripting.log.ScriptLogEntry.ScriptLogLevel;
import eu.zenladex.gui.console.utils.ConsoleUtils;
import eu.zenladex.gui.tables.IProjectTableManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.junit.jupiter.api.Test;

/** Macro runs through GrapherHost's MacroManager, each with its console and the console page's three actions. */
class MacroRunTest extends HostTestSupport {

  private static IMacroManager manager() {
    return context.get(IMacroManager.class);
  }

  /** Creates a project macro with that source, runs it and returns its console. */
  private static MacroConsole run(String name, String code) throws Exception {
    IGuiMacro macro = manager().createMacro(manager().getMacroTypes().stream()
        .filter(t -> name.endsWith(t.getFileExtension())).findFirst().get(), name.replaceAll("\\..*", ""), "", false);
    // Replaces the template source written by createMacro before the run starts.
    Files.writeString(new File(projectDir, "MACROS/" + name).toPath(), code);
    manager().run(macro);
    // Matching the full name followed by " (" keeps a console of a longer macro name that begins
    // the same way from matching.
    return ConsoleUtils.getConsoles(MacroConsole.class).filter(c -> c.getName().startsWith(macro.getFullName() + " ("))
        .findFirst().get();
  }

  private static void waitEnd(MacroConsole console) {
    waitUntil(() -> console.getName().startsWith("<terminated> ") && manager().isRunEnabled());
  }

  /** The console page's tool bar actions, made by MacroConsolePageParticipant as the console view would. */
  private static IAction[] actions(MacroConsole console) {
    ToolBarManager toolBar = new ToolBarManager();
    toolBar.add(new GroupMarker("launchGroup"));
    new MacroConsolePageParticipant().init(GrapherHost.page(toolBar), console);
    // Keeps only ActionContributionItems, so the group marker drops out and index 0 is the first
    // action.
    return List.of(toolBar.getItems()).stream().filter(ActionContributionItem.class::isInstance)
        .map(i -> ((ActionContributionItem) i).getAction()).toArray(IAction[]::new);
  }

  private static List<String> tables() {
    return context.get(IProjectTableManager.class).getTables().stream().map(t -> t.getName()).collect(Collectors.toList());
  }

  @Test
  void javaScriptAndPythonMacrosRunToTheEnd() throws Exception {
    List<Object> runEnabled = new CopyOnWriteArrayList<>();
    // Records every property change as "name=value" in arrival order.
    manager().addPropertyChangeListener(e -> runEnabled.add(e.getPropertyName() + "=" + e.getNewValue()));
    // JavaScript sees API as a global, while Python imports it from the zenladex module.
    MacroConsole js = run("hello.js", "var t = API.createTable('fromjs');\nprint('made ' + t.getName());\n");
    waitEnd(js);
    assertEquals("made fromjs\n", js.getText());
    MacroConsole py = run("hello.py", "from zenladex import API\nt = API.createTable('frompy')\nprint('made ' + t.getName())\n");
    waitEnd(py);
    assertEquals("made frompy\n", py.getText());
    assertTrue(tables().containsAll(List.of("fromjs", "frompy")), tables().toString());
    // Each run turns runEnabled false and then true, and waitEnd keeps the runs apart, so two runs
    // give these four events in order.
    assertEquals(List.of("runEnabled=false", "runEnabled=true", "runEnabled=false", "runEnabled=true"), runEnabled);
  }

  @Test
  void aRunReadsTheConsoleInputAndOthersAreRefusedMeanwhile() throws Exception {
    MacroConsole console = run("ask.js", "var n = readline('name? ');\nprint('hi ' + n);\n");
    // The prompt is written before the run blocks in readline.
    waitUntil(() -> console.getText().contains("name? "));
    assertFalse(manager().isRunEnabled());
    IGuiMacro other = manager().getMacro("ask.js", false).get();
    // While a run is active, starting another run throws IllegalStateException.
    assertThrows(IllegalStateException.class, () -> manager().run(other));
    // The appended input feeds readline and also shows in the console text, so the text holds the
    // prompt, the input and the output.
    console.appendInput("Ada\n");
    waitEnd(console);
    assertEquals("name? Ada\nhi Ada\n", console.getText());
  }

  @Test
  void terminateEndsALoopingRun() throws Exception {
    MacroConsole console = run("loop.js", "var t = API.createTable('loop');\nwhile (true) t.getName();\n");
    IAction[] actions = actions(console);
    // While the loop runs, terminate is enabled and remove is not.
    assertEquals("[true, false]", List.of(actions[0].isEnabled(), actions[1].isEnabled()).toString());
    actions[0].run();
    waitEnd(console);
    waitForLog(ScriptLogLevel.WARNING, "execution interrup");
    waitUntil(() -> !actions[0].isEnabled() && actions[1].isEnabled()); // set on the run's thread as it ends
  }

  @Test
  void removeRemoveAllAndAutoRemoveOfTerminatedRuns() throws Exception {
    // With auto-remove off, terminated consoles stay in the console manager.
    PluginConstants.PREFERENCE_STORE.setValue(MacroPreferences.AUTOREMOVE_TERMINATED_RUNS, false);
    MacroConsole first = run("one.js", "print(1);\n");
    waitEnd(first);
    // Remove-all is taken from the first page, yet later assertions show it also counts runs on
    // other consoles.
    IAction removeAll = actions(first)[2];
    MacroConsole second = run("two.js", "print(2);\n");
    assertTrue(List.of(ConsoleUtils.getConsoleManager().getConsoles()).contains(first)); // kept when off
    waitEnd(second);
    waitUntil(removeAll::isEnabled);
    // Remove on the second console's page removes only that console.
    actions(second)[1].run();
    assertFalse(List.of(ConsoleUtils.getConsoleManager().getConsoles()).contains(second));
    removeAll.run();
    // After remove-all, no remaining console holds a terminated run.
    assertEquals(0, ConsoleUtils.getConsoles(MacroConsole.class).filter(c -> c.getMacroRun().isTerminated()).count());
    assertFalse(removeAll.isEnabled());
    MacroConsole third = run("three.js", "print(3);\n");
    waitEnd(third);
    waitUntil(removeAll::isEnabled); // counts the runs of consoles added later
    PluginConstants.PREFERENCE_STORE.setToDefault(MacroPreferences.AUTOREMOVE_TERMINATED_RUNS); // true from the initializer
    // With auto-remove back on, starting a new run drops the third's terminated console, and
    // remove-all turns off because no terminated run is left.
    MacroConsole fourth = run("four.js", "print(4);\n");
    assertFalse(List.of(ConsoleUtils.getConsoleManager().getConsoles()).contains(third));
    assertFalse(removeAll.isEnabled());
    waitEnd(fourth);
  }
}
