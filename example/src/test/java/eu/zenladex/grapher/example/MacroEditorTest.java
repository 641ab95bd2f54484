/*
 * Checks the macro source editors on a running host. Opening a macro records one editor part whose
 * input links to a workspace file holding the macro text. Renaming and deleting keep that part and
 * its workspace project in step. The part's persisted memento restores an equal input through each
 * language's element factory, and the editor's run action starts the macro. open creates a macro
 * by file extension and opens its editor, parts snapshots the macro's open editors, and input
 * reads the editor input the part keeps in its transient data under the IEditorInput class name.
 */
package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.javascript.editor.JavaScriptMacroEditor;
import eu.zenladex.grapher.macros.javascript.editor.JavaScriptMacroEditorInput;
import eu.zenladex.grapher.macros.javascript.editor.JavaScriptMacroEditorInputFactory;
import eu.zenladex.grapher.macros.python.editor.PythonMacroEditorInputFactory;
import eu.zenladex.grapher.macros.utils.legacy.editors.ALegacyMacroEditorInput;
import eu.zenladex.grapher.macros.utils.legacy.editors.ILegacyMacroEditor;
import eu.zenladex.grapher.macros.utils.legacy.editors.LegacyMacroEditorSupport;
import eu.zenladex.gui.application.model.handlers.PartSaveHandler;
import eu.zenladex.gui.console.ZenlaDexIOConsole;
import eu.zenladex.gui.console.utils.ConsoleUtils;
import eu.zenladex.gui.perspective.IPerspectiveService;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.XMLMemento;
import org.junit.jupiter.api.Test;

class MacroEditorTest extends HostTestSupport {

  /**
   * Picks the first macro type whose extension equals ext exactly, dot included (".js"), and get
   * throws NoSuchElementException when none matches. The description is empty, and the user flag
   * chooses the user container over the project one.
   */
  private static IGuiMacro open(String ext, String name, boolean user) {
    IMacroManager manager = context.get(IMacroManager.class);
    IGuiMacro macro = manager.createMacro(manager.getMacroTypes().stream()
        .filter(t -> t.getFileExtension().equals(ext)).findFirst().get(), name, "", user);
    macro.openSourceEditor();
    return macro;
  }

  /**
   * Copies the open editors into an immutable list, so later renames or deletes don't change the
   * list a test holds.
   */
  private static List<MPart> parts(IGuiMacro macro) {
    return List.copyOf(macro.getMacroSource().getOpenEditors());
  }

  /**
   * Returns null when the key is absent, and throws ClassCastException if the part holds a
   * different kind of input.
   */
  private static ALegacyMacroEditorInput<?> input(MPart part) {
    return (ALegacyMacroEditorInput<?>) part.getTransientData().get(IEditorInput.class.getName());
  }

  @Test
  void openRecordsPartWhoseWorkspaceFileHoldsTheMacro() throws Exception {
    IGuiMacro macro = open(".js", "opened", false);
    // A second open must reuse the existing part, so exactly one part is expected.
    macro.openSourceEditor();
    List<MPart> parts = parts(macro);
    assertEquals(1, parts.size());
    MPart part = parts.get(0);
    assertEquals(JavaScriptMacroEditor.ID, part.getElementId());
    assertEquals("opened.js", part.getLabel());
    assertTrue(part.getTransientData().containsKey(PartSaveHandler.class.getName()));
    IFile file = ((JavaScriptMacroEditorInput) input(part)).getFile();
    // The linked workspace file must hold the same text, read as UTF-8, as the source in the
    // project's MACROS folder.
    assertEquals(Files.readString(new File(projectDir, "MACROS/opened.js").toPath()),
        new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8));
    // The JavaScript macro's workspace project gets two JSON definition files and a Tern config
    // set to ECMAScript 5 that names the zenlaDex definitions.
    File dir = file.getProject().getLocation().toFile();
    assertTrue(new File(dir, "zenlaDex.json").isFile() && new File(dir, "ecma5.json").isFile());
    String tern = Files.readString(new File(dir, ".tern-project").toPath());
    assertTrue(tern.contains("\"ecmaVersion\": 5") && tern.contains("\"zenlaDex\""), tern);
  }

  @Test
  void renameRefreshesLabelAndLinkAndDeleteClosesAndRemovesProject() throws Exception {
    IGuiMacro macro = open(".js", "before", false);
    MPart part = parts(macro).get(0);
    IProject project = input(part).getFile().getProject();
    // Renaming while the editor is open must update the label, the memento and the linked file,
    // leaving after.js as the only .js member of the project.
    macro.setName("after");
    assertEquals("after.js", part.getLabel());
    assertTrue(part.getPersistedState().get("memento").contains("macroName=\"after.js\""));
    IFile file = input(part).getFile();
    assertEquals(new File(projectDir, "MACROS/after.js").getAbsolutePath(), file.getLocation().toOSString());
    assertEquals(List.of("after.js"), Arrays.stream(project.members()).map(r -> r.getName())
        .filter(n -> n.endsWith(".js")).toList());
    // Deleting closes the part, removes it from the part service and removes the workspace
    // project.
    macro.delete();
    assertTrue(parts(macro).isEmpty());
    assertFalse(context.get(IPerspectiveService.class).getPartService().getParts().contains(part));
    assertFalse(project.exists());

    // renamed with no editor open: the project goes
    IGuiMacro closed = open(".js", "closed", false);
    MPart closedPart = parts(closed).get(0);
    project = input(closedPart).getFile().getProject();
    // Hiding the part closes the editor, so the rename below finds no open editor.
    context.get(IPerspectiveService.class).getPartService().hidePart(closedPart);
    closed.setName("closed2");
    assertFalse(project.exists());
  }

  @Test
  void mementoRestoresTheMacroThroughEachFactory() throws Exception {
    // the user macro lives under the install location, shared by the runs
    for (Object[] c : new Object[][] { { ".js", "kept", false, new JavaScriptMacroEditorInputFactory() },
        { ".py", "kept" + System.nanoTime(), true, new PythonMacroEditorInputFactory() } }) {
      // Each row holds extension, name, user flag and that language's factory. The nanoTime suffix
      // gives the Python user macro a fresh name on every run.
      IGuiMacro macro = open((String) c[0], (String) c[1], (Boolean) c[2]);
      MPart part = parts(macro).get(0);
      // Parses the XML stored under the "memento" key and hands its "input" child to the factory.
      XMLMemento memento = XMLMemento.createReadRoot(new StringReader(part.getPersistedState().get("memento")));
      Object restored = ((IElementFactory) c[3]).createElement(memento.getChild("input"));
      assertEquals(input(part), restored);
      // Identity check: the restored input resolves to the very macro object, not an equal copy.
      assertTrue(((ALegacyMacroEditorInput<?>) restored).getMacro() == macro);
      // Only the Python user macro is checked for the PyDev nature and then deleted, because it
      // lives outside the test project.
      if (macro.isUserMacro()) {
        assertTrue(input(part).getFile().getProject().hasNature("org.python.pydev.pythonNature"));
        macro.delete();
      }
    }
  }

  @Test
  void runActionRunsTheEditedMacro() {
    IGuiMacro macro = open(".py", "edited", false);
    ALegacyMacroEditorInput<?> input = input(parts(macro).get(0));
    IAction[] action = new IAction[1];
    // A dynamic proxy replaces the editor: setAction's second argument is captured, getEditorInput
    // returns the real input, and every other call returns null. That null only works for methods
    // returning objects or void, since a primitive result would fail on unboxing.
    ILegacyMacroEditor<?> editor = (ILegacyMacroEditor<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { ILegacyMacroEditor.class }, (p, m, a) -> {
          if (m.getName().equals("setAction"))
            action[0] = (IAction) a[1];
          return m.getName().equals("getEditorInput") ? input : null;
        });
    // createMacroActions has to call setAction for the captured action to be non-null.
    new LegacyMacroEditorSupport(editor).createMacroActions();
    assertNotNull(action[0]);
    action[0].run();
    // The run writes to a console whose name begins with the macro's full name, and get throws if
    // no such console exists.
    ZenlaDexIOConsole console = (ZenlaDexIOConsole) Arrays.stream(ConsoleUtils.getConsoleManager().getConsoles())
        .filter(c -> c.getName().startsWith(macro.getFullName())).findFirst().get();
    // Output arrives asynchronously, and runs are re-enabled only after the macro ends, so waiting
    // for both lets the next test start a run.
    waitUntil(() -> console.getText().contains("Hello from Python macro!"));
    waitUntil(() -> context.get(IMacroManager.class).isRunEnabled());
  }
}
