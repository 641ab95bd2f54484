/*
 * Runs JavaScript macro files against the scripting API and checks their output and the errors
 * they log. run writes the code into the project directory and opens a script session. It then
 * runs the file with "Ada" on standard input and both output streams captured, and completes the
 * session even when the run throws.
 */
package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import eu.zenladex.grapher.macros.javascript.JavaScriptSource;
import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.internal.ScriptManager;
import eu.zenladex.grapher.scripting.log.ScriptLogEntry.ScriptLogLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** JavaScript macros run on the API through Nashorn and js/api_wrap.js, as JavaScriptSource.doRun runs them. */
class JavaScriptApiTest extends HostTestSupport {

  private static String run(String name, String code, boolean interrupted) throws Exception {
    File file = new File(projectDir, name);
    Files.writeString(file.toPath(), code);
    ScriptManager manager = context.get(ScriptManager.class);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      var api = manager.begin();
      // The interrupt comes before the run, so the script's API call already finds the session
      // interrupted.
      if (interrupted) manager.interrupt();
      new JavaScriptSource(file).run(api, new ByteArrayInputStream("Ada\n".getBytes()), out, out);
    } finally {
      manager.complete();
    }
    return out.toString();
  }

  @Test
  void scriptBuildsATableWithAViewAndReadsStdin() throws Exception {
    // readline prints its prompt before reading Ada, and print joins its arguments with spaces and
    // arrays with commas. The view xs is made with x only, yet row 3 still gives its s value by
    // name.
    assertEquals("name? Ada xs x 10,20,30 r3\n", run("table.js", String.join("\n",
        "var t = API.createTable('js/data');",
        "var x = t.createColumn('x', 'integer'), s = t.createColumn('s', 'string');",
        "for (var i = 1; i <= 3; i++) t.createRow().setValue(x, i * 10).setValue(s, 'r' + i);",
        "var v = t.createView('xs', [x]);",
        "var name = readline('name? ');",
        "print(name, v.getName(), v.listColumns().map(function(c) { return c.getName(); }),",
        "  v.listRows().map(function(r) { return r.getValue(x); }), v.listRows()[2].getValue('s'));"), false));
  }

  @Test
  void errorsAreLoggedWithFileAndLine() throws Exception {
    run("syntax.js", "var a = 1;\nvar b = ;\n", false);
    // The error names the file and the line, here the line with the missing value.
    waitForLog(ScriptLogLevel.ERROR, "in syntax.js at line number 2");
    run("missing.js", "var t = API.createTable('m');\n\nt.noSuchMethod();\n", false);
    waitForLog(ScriptLogLevel.ERROR, "noSuchMethod is not a function in missing.js at line number 3");
    // a call the Java API refuses fails at the script's line, not inside api_wrap.js
    run("arguments.js", "var a = 1;\nAPI.createTable();\n", false);
    waitForLog(ScriptLogLevel.ERROR, "in arguments.js at line number 2");
    // an interrupted call ends the script without an error
    assertThrows(ScriptInterruptedException.class, () -> run("stop.js", "API.getTable('m');\n", true));
  }
}
