/*
 * Drives the script manager directly. begin admits one script at a time and turns macro runs off
 * until complete or abortAndRollback. interrupt makes the next API call throw and log, log entries
 * carry level, message and elapsed time, and pause waits for a key pressed in the application.
 * save writes tables that the zenladex importer reads back. The AfterEach hook completes any
 * script a test left active, so the next begin is not refused.
 */
package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.scripting.IScriptManager;
import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.grapher.scripting.api.Table;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.log.ScriptLogEntry;
import eu.zenladex.grapher.scripting.log.ScriptLogEntry.ScriptLogLevel;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ScriptLifecycleTest extends HostTestSupport {

  private static IScriptManager manager() {
    return context.get(IScriptManager.class);
  }

  @AfterEach
  void end() {
    if (manager().isScriptActive()) manager().complete();
  }

  @Test
  void beginIsExclusiveAndCompleteOrAbortEndTheScript() {
    // Gathers the values of the script-active property in the order they are fired.
    List<Object> active = new CopyOnWriteArrayList<>();
    manager().addPropertyChangeListener(e -> {
      if (IScriptManager.PROPERTY_SCRIPT_ACTIVE.equals(e.getPropertyName())) active.add(e.getNewValue());
    });
    IMacroManager macros = context.get(IMacroManager.class);
    manager().begin();
    assertTrue(manager().isScriptActive());
    assertFalse(macros.isRunEnabled());
    // A second begin while a script is active throws IllegalStateException.
    assertThrows(IllegalStateException.class, () -> manager().begin());
    manager().complete();
    assertFalse(manager().isScriptActive());
    assertTrue(macros.isRunEnabled());
    waitForLog(ScriptLogLevel.INFO, "Script execution completed.");
    manager().begin();
    // abortAndRollback ends the script as complete does, but logs a rollback instead.
    manager().abortAndRollback();
    assertFalse(manager().isScriptActive());
    waitForLog(ScriptLogLevel.INFO, "Script aborted: rollback performed");
    // Two begin and end pairs give true, false, true, false.
    assertEquals(List.of(true, false, true, false), active);
  }

  @Test
  void interruptMakesTheNextCallThrowAndLog() {
    IScript api = manager().begin();
    Table table = api.createTable("t");
    // Clearing after the table is made leaves only the interruption warnings to count.
    log.clear();
    manager().interrupt();
    // Every call after interrupt throws and logs, so the two calls give two warnings.
    assertThrows(ScriptInterruptedException.class, () -> api.getTable("t"));
    assertThrows(ScriptInterruptedException.class, () -> table.createRow());
    waitUntil(() -> log.stream().filter(e -> e.getMessage().equals("Script execution interruped by user")
        && e.getLevel() == ScriptLogLevel.WARNING).count() == 2);
    manager().complete();
    // The table made before the interrupt survives complete and is found by the next script, which
    // the AfterEach hook completes.
    assertEquals("t", manager().begin().getTable("t").getName());
  }

  @Test
  void logEntriesCarryLevelMessageAndElapsedTime() {
    IScript api = manager().begin();
    api.logWarning("careful");
    api.sleep(0.3);
    api.logError("broken");
    api.logInfo("done");
    ScriptLogEntry warning = waitForLog(ScriptLogLevel.WARNING, "careful");
    assertEquals("careful", warning.getMessage());
    // The warning comes before the sleep, so its time lies between 00:00:000 and 00:00:299.
    assertTrue(warning.getElapsedTime().matches("00:00:[0-2][0-9][0-9]"), warning.getElapsedTime());
    assertEquals("broken", waitForLog(ScriptLogLevel.ERROR, "broken").getMessage());
    String time = waitForLog(ScriptLogLevel.INFO, "done").getElapsedTime();
    // Removing the colons yields a number: "00:00:305" gives 305, and "00:01:020" gives 1020, both
    // at least 300.
    assertTrue(time.matches("00:\\d\\d:\\d{3}") && Integer.parseInt(time.replace(":", "")) >= 300, time); // slept 0.3 s
  }

  @Test
  void pauseReturnsTheCharacterOfAKeyPressedInTheApplication() throws Exception {
    IScript api = manager().begin();
    AtomicReference<Character> key = new AtomicReference<>();
    // pause blocks, so it runs on its own thread and stores the character it returns.
    Thread macro = new Thread(() -> key.set(api.pause("Press a key")));
    macro.start();
    // The log entry with the prompt shows pause is waiting.
    waitForLog(ScriptLogLevel.INFO, "Press a key");
    Shell shell = new Shell(Display.getDefault());
    Event event = new Event();
    event.character = 'k';
    waitUntil(() -> {
      // The event is resent on each turn until the pause thread ends, so no single delivery has to
      // land while pause is listening.
      shell.notifyListeners(SWT.KeyDown, event); // reaches the display's filters, as a real key press does
      return !macro.isAlive();
    });
    shell.dispose();
    assertEquals('k', key.get());
    AtomicReference<Throwable> error = new AtomicReference<>();
    // An assertion error on another thread would not fail the test, so the handler stores it and
    // it is checked at the end.
    Thread waiting = new Thread(() -> assertThrows(ScriptInterruptedException.class, () -> api.pause()));
    waiting.setUncaughtExceptionHandler((t, e) -> error.set(e));
    waiting.start();
    // Gives the second pause 300 ms to start waiting before the interrupt.
    long until = System.currentTimeMillis() + 300;
    waitUntil(() -> System.currentTimeMillis() > until);
    manager().interrupt();
    waitUntil(() -> !waiting.isAlive());
    // null means pause ended by throwing ScriptInterruptedException.
    assertEquals(null, error.get());
  }

  @Test
  void saveWritesTheTablesThatTheZenlaDexImporterReadsBack() {
    IScript api = manager().begin();
    // The slash puts the table in a "saved" subfolder, and save writes saved/t.ztab under the
    // project.
    Table table = api.createTable("saved/t");
    table.createColumn("n", "integer");
    table.createColumn("s", "string");
    table.createColumn("x", "double");
    table.createColumn("b", "boolean");
    // Row i holds n = i, s = "r" + i, x = i / 4.0 (0.0, 0.25, 0.5) and b true for even i.
    for (int i = 0; i < 3; i++) table.createRow().setValue("n", i).setValue("s", "r" + i).setValue("x", i / 4.0).setValue("b", i % 2 == 0);
    assertTrue(api.save());
    File file = new File(projectDir, "saved/t.ztab");
    assertTrue(file.isFile());
    // The "zenladex" importer reads the path given as its scalar "file" property.
    Table back = api.createImporter("zenladex").setScalarProperty("file", file.getPath()).importTable("back");
    assertEquals("n:Integer[0, 1, 2] s:String[r0, r1, r2] x:Double[0.0, 0.25, 0.5] b:Boolean[true, false, true]",
        ImporterTest.describe(back));
  }
}
