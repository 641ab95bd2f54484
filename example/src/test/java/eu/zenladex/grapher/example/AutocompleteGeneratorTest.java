/*
 * Runs the JavaScript and Python autocomplete generators in child JVMs and checks the definitions
 * they write. It then checks that the bundles ship the generated files. generate prepares
 * autocomplete/ in a temporary working directory, requires exit code 0 and reads the named file
 * back.
 */
package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutocompleteGeneratorTest extends HostTestSupport {

  /** Runs a generator's main in its own JVM whose working directory holds autocomplete/; returns its output file. */
  private static String generate(Class<?> generator, File dir, String output) throws Exception {
    new File(dir, "autocomplete").mkdir();
    // The child runs the same java executable with this JVM's class path, so the generator's main
    // sees the same classes. inheritIO sends the child's output to the test console.
    Process process = new ProcessBuilder(ProcessHandle.current().info().command().get(), "-cp",
        System.getProperty("java.class.path"), generator.getName()).directory(dir).inheritIO().start();
    assertEquals(0, process.waitFor());
    return Files.readString(dir.toPath().resolve("autocomplete/" + output));
  }

  @Test
  void javaScriptDefinitionsDescribeTheApi(@TempDir Path dir) throws Exception {
    JsonObject json = Json.parse(generate(eu.zenladex.grapher.macros.javascript.internal.APIAutoCompleteGenerator.class,
        dir.toFile(), "zenlaDex.json")).asObject();
    JsonObject table = json.get("Table").asObject().get("prototype").asObject();
    assertEquals("fn(name: string, kind: string) -> +Column", table.get("createColumn").asObject().getString("!type", null));
    assertNotNull(table.get("createColumn").asObject().get("!doc"));
    // getView exists with and without a name. The JavaScript definition folds both into one
    // optional argument, while the Python file below has one def for each form.
    assertEquals("fn(name?: string) -> +View", table.get("getView").asObject().getString("!type", null));
    assertEquals("fn(column: +Column|string) -> +Table", table.get("deleteColumn").asObject().getString("!type", null));
    assertEquals("+IScript", json.get("API").asObject().getString("!type", null));
    assertEquals("fn(prompt?: string) -> string", json.get("readline").asObject().getString("!type", null));
  }

  @Test
  void pythonPredefinitionsDescribeTheApi(@TempDir Path dir) throws Exception {
    String predef = generate(eu.zenladex.grapher.macros.python.internal.APIAutoCompleteGenerator.class, dir.toFile(),
        "zenladex.pypredef");
    assertTrue(predef.contains("class Table"));
    // (?s) lets .* cross line breaks, so the pattern requires the createColumn def to be followed
    // by a docstring that starts with its text and later holds the :type and :rtype lines. The
    // whole file is the failure message.
    assertTrue(predef.matches("(?s).*    def createColumn\\(self, name, kind\\):\\s+'''\\s+Add a new column.*"
        + ":type name: str\\s+:type kind: str\\s+:rtype: Column.*"), predef);
    assertTrue(predef.contains("def getView(self):") && predef.contains("def getView(self, name):"));
    assertTrue(predef.contains("\nAPI = IScript"));
  }

  @Test
  void bundlesShipTheAutocompleteFiles() {
    // Besides the generated zenlaDex.json, the JavaScript bundle also carries ecma5.json.
    assertNotNull(Platform.getBundle("eu.zenladex.grapher.macros.javascript").getEntry("autocomplete/zenlaDex.json"));
    assertNotNull(Platform.getBundle("eu.zenladex.grapher.macros.javascript").getEntry("autocomplete/ecma5.json"));
    assertNotNull(Platform.getBundle("eu.zenladex.grapher.macros.python").getEntry("autocomplete/zenladex.pypredef"));
  }
}
