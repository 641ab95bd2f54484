/*
 * Drives the macro explorer's context menu to copy a macro and paste it into the same container.
 * It checks that the pasted macro takes the next free numbered name, keeps the description, is
 * written under MACROS and shows up in the viewer. The explorer is built by injection into a part
 * inside a fresh shell, which the test disposes at the end.
 */
package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.views.MacroExplorer;

import java.io.File;
import java.util.Arrays;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class WindowContextMenuTest extends HostTestSupport {

  /** Selects the element in the explorer, opens its context menu and chooses the item. */
  private static void choose(MacroExplorer explorer, Object element, String label) {
    // Selecting first matters because the menu acts on the viewer's current selection.
    explorer.getViewer().setSelection(new StructuredSelection(element), true);
    Control tree = explorer.getViewer().getControl();
    // MenuDetect is fired so the tree's menu is there before its items are searched.
    tree.notifyListeners(SWT.MenuDetect, new Event());
    // get() throws NoSuchElementException when no item has that label, so a missing menu entry
    // fails the test.
    Arrays.stream(tree.getMenu().getItems()).filter(item -> item.getText().equals(label)).findFirst().get()
        .notifyListeners(SWT.Selection, new Event());
  }

  @Test
  void copyAndPasteInTheSameContainerGiveTheNextFreeName() {
    IMacroManager manager = context.get(IMacroManager.class);
    // A "copied" macro is made for every macro type. Adding "copied1" of the first type means the
    // first free numbered name is "copied2".
    manager.getMacroTypes().forEach(type -> manager.createMacro(type, "copied", "about", false));
    String ext = manager.getMacroTypes().get(0).getFileExtension();
    manager.createMacro(manager.getMacroTypes().get(0), "copied1", "", false);
    Shell shell = new Shell();
    MacroExplorer explorer = ContextInjectionFactory.make(MacroExplorer.class, context,
        GrapherHost.part(new Composite(shell, SWT.NONE)));
    choose(explorer, manager.getMacro("copied" + ext, false).get(), "Copy");
    // Pastes onto the manager's first child.
    choose(explorer, manager.getChildren().get(0), "Paste");
    // get() fails unless a "copied2" macro with the first type's extension now exists.
    IGuiMacro copy = manager.getMacro("copied2" + ext, false).get();
    assertEquals("about", copy.getDescription());
    assertTrue(new File(projectDir, "MACROS/copied2" + ext).isFile());
    assertNotNull(explorer.getViewer().testFindItem(copy));
    shell.dispose();
  }
}
