/*
 * Checks the macro manager's work on disk. Creating a macro in the project or user container
 * writes a source from a language template plus a ".macro" metadata file into a MACROS folder, and
 * bad or duplicate names are refused. Renames and descriptions survive a fresh host start, and
 * delete removes both files and notifies the container. Drag-and-drop transfer copies or moves
 * macros between containers and renames on conflict, and export copies the project folder. Helpers
 * resolve the manager from the shared context, a type by extension and a container by index: 0 for
 * the project, 1 for the user. User macros carry the U prefix, and the AfterAll hook deletes them.
 */
package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.MacroType;
import eu.zenladex.grapher.macros.internal.GuiMacro;
import eu.zenladex.grapher.macros.internal.MacroContainer;
import eu.zenladex.grapher.macros.internal.dnd.MacroTransfer;
import eu.zenladex.gui.utils.dnd.TransferMode;
import eu.zenladex.gui.utils.model.IGuiObject;
import eu.zenladex.utils.JavaUtils;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.dnd.Transfer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class MacroManagementTest extends HostTestSupport {
  // user macros live under the install area, shared by all test classes: unique names, deleted at the end
  private static final String U = "t" + System.nanoTime();

  private static IMacroManager manager() {
    return context.get(IMacroManager.class);
  }

  private static MacroType type(String ext) {
    return manager().getMacroTypes().stream().filter(t -> t.getFileExtension().equals(ext)).findFirst().get();
  }

  private static MacroContainer container(boolean user) {
    // Relies on the child order the first test checks: the project container comes first, the user
    // container second.
    return (MacroContainer) manager().getChildren().get(user ? 1 : 0);
  }

  private static IGuiMacro create(String ext, String name, boolean user) {
    return manager().createMacro(type(ext), name, "about " + name, user);
  }

  private static File dir(boolean user) throws Exception {
    // User macros sit in MACROS under the install directory, and project macros in MACROS under
    // the test project.
    return new File(user ? JavaUtils.getInstallDir() : projectDir, "MACROS");
  }

  @AfterAll
  static void deleteUserMacros() {
    // Deletes only user macros with this class's prefix, leaving those of other classes alone.
    container(true).getChildren().stream().filter(m -> m.getName().startsWith(U)).forEach(GuiMacro::delete);
  }

  @Test
  void macrosOfEachTypeAreCreatedInEachContainer() throws Exception {
    assertEquals("Macros [Project Macros, User Macros]", manager().getName() + " "
        + manager().getChildren().stream().map(IGuiObject::getName).collect(Collectors.toList()));
    for (boolean user : new boolean[] {false, true}) {
      for (String[] t : new String[][] {{".js", "JavaScript Grapher Macro", "print(\"Hello from JavaScript macro!\");"},
          {".py", "Python Grapher Macro", "print(\"Hello from Python macro!\")"}}) {
        // Each of the four type and container pairs creates U_new, and the manager appends the
        // type's extension to the name.
        IGuiMacro macro = create(t[0], U + "_new", user);
        assertEquals(U + "_new" + t[0], macro.getName());
        assertEquals(user, macro.isUserMacro());
        String text = Files.readString(new File(dir(user), U + "_new" + t[0]).toPath());
        // The template names the macro type and ends with that language's hello print.
        assertTrue(text.contains(t[1]) && text.trim().endsWith(t[2]), text);
        assertTrue(new File(dir(user), U + "_new" + t[0] + ".macro").isFile());
        assertEquals(macro, manager().getMacro(U + "_new" + t[0], user).get());
        assertTrue(manager().getMacroNamesWithoutExtension(type(t[0]), user).contains(U + "_new"));
        assertTrue(container(user).getChildren().contains(macro));
      }
    }
  }

  @Test
  void badAndDuplicateNamesAreRefused() throws Exception {
    // A name starting with a digit makes createMacro return null and write no file.
    assertNull(create(".js", "1abc", false));
    IGuiMacro macro = create(".py", "dup", false);
    // "dup.py" is refused like "dup", because the extension is the same as the type's and the
    // resulting name is already taken.
    assertNull(create(".py", "dup.py", false));
    create(".py", "dup2", false);
    // setName throws IllegalArgumentException for a taken or invalid name and keeps the old name,
    // as the next assertion shows.
    assertThrows(IllegalArgumentException.class, () -> macro.setName("dup2"));
    assertThrows(IllegalArgumentException.class, () -> macro.setName("9lives"));
    assertEquals("dup.py", macro.getName());
    assertFalse(new File(dir(false), "1abc.js").exists());
  }

  @Test
  void renameAndDescriptionPersistAcrossRestart() throws Exception {
    IGuiMacro macro = create(".js", "before", false);
    List<PropertyChangeEvent> events = new ArrayList<>();
    ((GuiMacro) macro).addPropertyChangeListener(events::add);
    macro.setName("after");
    macro.setDescription("described");
    // The first event is the rename, and its new value is the full name with extension.
    assertEquals("name", events.get(0).getPropertyName());
    assertEquals("after.js", events.get(0).getNewValue());
    File dir = dir(false);
    // Renaming moves both the source and the metadata file.
    assertFalse(new File(dir, "before.js").exists() || new File(dir, "before.js.macro").exists());
    assertTrue(new File(dir, "after.js").isFile() && new File(dir, "after.js.macro").isFile());
    // A fresh host on the same project reloads macros from disk, so a different object carrying
    // "described" proves the description was written out.
    IGuiMacro reloaded = GrapherHost.start(projectDir).get(IMacroManager.class).getMacro("after.js", false).get();
    assertEquals("described", reloaded.getDescription());
    assertFalse(reloaded == macro);
  }

  @Test
  void deleteRemovesSourceAndMetadata() throws Exception {
    IGuiMacro macro = create(".py", "gone", false);
    List<String> events = new ArrayList<>();
    container(false).addPropertyChangeListener(e -> events.add(e.getPropertyName()));
    macro.delete();
    // Delete fires exactly one "children" event on its container.
    assertEquals(List.of("children"), events);
    assertFalse(manager().getMacro("gone.py", false).isPresent());
    assertFalse(new File(dir(false), "gone.py").exists() || new File(dir(false), "gone.py.macro").exists());
  }

  @Test
  void copyAndMoveBetweenContainersResolveConflicts() throws Exception {
    MacroTransfer transfer = new MacroTransfer();
    // The first source transfer type serves both the source and the target side.
    Transfer type = transfer.sourceTransfers().iterator().next();
    IGuiMacro macro = create(".js", U + "_cp", false);
    for (int i = 0; i < 2; i++) // the second copy meets the first: progressive name
      assertEquals(TransferMode.Copy, transfer.performTarget(List.of(container(true)), type, TransferMode.Copy,
          transfer.performSource(List.of(macro), type)));
    // The move lands as U_cp2.js and takes the macro out of the project container, as the last two
    // assertions check.
    assertEquals(TransferMode.Move, transfer.performTarget(List.of(container(true)), type, TransferMode.Move,
        transfer.performSource(List.of(macro), type)));
    for (String name : new String[] {U + "_cp.js", U + "_cp1.js", U + "_cp2.js"}) {
      IGuiMacro copy = manager().getMacro(name, true).get();
      // Copies keep the description given at creation, "about " plus the base name.
      assertEquals("about " + U + "_cp", copy.getDescription());
      assertTrue(new File(dir(true), name).isFile() && new File(dir(true), name + ".macro").isFile(), name);
    }
    assertFalse(manager().getMacro(U + "_cp.js", false).isPresent());
    assertFalse(new File(dir(false), U + "_cp.js").exists() || new File(dir(false), U + "_cp.js.macro").exists());
  }

  @Test
  void exportCopiesTheProjectMacrosFolder() throws Exception {
    create(".py", "exported", false);
    File destination = Files.createTempDirectory("export").toFile();
    // Exporting "/macros" places the files under destination/MACROS.
    manager().export("/macros", destination, new NullProgressMonitor());
    for (String name : new String[] {"exported.py", "exported.py.macro"})
      assertEquals(-1, Files.mismatch(new File(dir(false), name).toPath(), new File(destination, "MACROS/" + name).toPath()));
  }
}
