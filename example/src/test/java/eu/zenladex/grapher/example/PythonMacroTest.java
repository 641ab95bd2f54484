/*
 * Runs Python sources straight through PythonSource against an API from the script manager.
 * Standard output and error go into one shared buffer, and the tests check the tables made,
 * prompted input, the error log text and interruption. start writes the file into the project,
 * begins a script and runs it on a new thread whose finally always calls complete, so the script
 * ends whatever the outcome. waitForEnd waits for the completion entry, and clearLog empties the
 * shared log before each test, so matches and counts see only that test's entries.
 */
package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapher.macros.python.PythonSource;
import eu.zenladex.grapher.scripting.IScriptManager;
import eu.zenladex.grapher.scripting.api.IScript;
import eu.zenladex.grapher.scripting.internal.ScriptManager;
import eu.zenladex.grapher.scripting.log.ScriptLogEntry.ScriptLogLevel;
import eu.zenladex.gui.tables.IProjectTableManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Python macros run through PythonSource (doRun → PythonApiUtils.runScript); Jython starts once for the class. */
class PythonMacroTest extends HostTestSupport {
  /**
   * JUnit makes an instance per test, so each test starts with an empty buffer.
   */
  private final ByteArrayOutputStream out = new ByteArrayOutputStream();

  @BeforeEach
  void clearLog() {
    log.clear();
  }

  /** Runs the script on its own thread, as a macro run does, then completes the script. */
  private void start(String name, String code, String stdin) throws Exception {
    File file = new File(projectDir, name);
    Files.writeString(file.toPath(), code);
    IScriptManager manager = context.get(ScriptManager.class);
    // begin runs on the caller's thread before the worker starts, and the worker uses the API it
    // returns.
    IScript api = manager.begin();
    new Thread(() -> {
      try {
        new PythonSource(file).run(api, new ByteArrayInputStream(stdin.getBytes()), out, out);
      } finally {
        manager.complete();
      }
    }).start();
  }

  /** Waits for the end of the run (its last log entry), while the event loop turns. */
  private void waitForEnd() {
    waitForLog(ScriptLogLevel.INFO, "Script execution completed.");
  }

  private long errors() {
    return log.stream().filter(e -> e.getLevel() == ScriptLogLevel.ERROR).count();
  }

  @Test
  void scriptFillsATableAndUsesTheConsole() throws Exception {
    start("tables.py", "from zenladex import API\n"
        + "t = API.createTable('py')\n"
        + "c = t.createColumn('n', 'integer')\n"
        + "for i in range(3):\n"
        + "    t.createRow().setValue(c, i * 10)\n"
        + "name = raw_input('name? ')\n"
        + "print('hello %s %d' % (name, t.getView().listRows()[2].getValue('n')))\n", "Ada\nBob\n");
    waitForEnd();
    // raw_input writes its prompt with no newline and reads only "Ada". listRows()[2] is the third
    // row, holding 2 * 10 = 20. Carriage returns are stripped first.
    assertEquals("name? hello Ada 20\n", out.toString().replace("\r", ""));
    // The table is addressed as "Project/py", and its view "View" holds the three rows made by the
    // loop.
    assertEquals(3, context.get(IProjectTableManager.class).getTable("Project/py").getTableData().getView("View")
        .getRows().size());
    assertEquals(0, errors());
  }

  @Test
  void pythonErrorIsLoggedWithFileAndLine() throws Exception {
    start("bad.py", "x = 1\n\nraise ValueError('bad value')\n", "");
    waitForEnd();
    // The message gives the file name, the line of the raise (3, counting the blank line) and the
    // Python exception with its text.
    assertTrue(log.stream().anyMatch(e -> e.getLevel() == ScriptLogLevel.ERROR
        && e.getMessage().equals("File \"bad.py\", line 3: ValueError: bad value")), log::toString);
  }

  @Test
  void interruptedScriptIsNotLoggedAsError() throws Exception {
    start("loop.py", "from zenladex import API\n"
        + "t = API.createTable('loop')\n"
        + "print('looping')\n"
        + "while True:\n"
        + "    t.getName()\n", "");
    waitUntil(() -> out.toString().contains("looping"));
    // Interrupting from the test thread must give a warning and no error entry.
    context.get(IScriptManager.class).interrupt();
    waitForEnd();
    assertTrue(log.stream().anyMatch(e -> e.getLevel() == ScriptLogLevel.WARNING
        && e.getMessage().contains("interruped by user")));
    assertEquals(0, errors());
  }
}
