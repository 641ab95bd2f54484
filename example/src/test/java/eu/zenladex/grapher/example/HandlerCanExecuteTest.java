/*
 * Checks when the macro handlers can execute, as their @CanExecute methods decide from the
 * selection and from whether the application context is given. can places the selection in a local
 * context and invokes the method through ContextInjectionFactory.
 */
package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eu.zenladex.grapher.macros.IGuiMacro;
import eu.zenladex.grapher.macros.IMacroManager;
import eu.zenladex.grapher.macros.handlers.MacroCreateHandler;
import eu.zenladex.grapher.macros.handlers.MacroDeleteHandler;
import eu.zenladex.grapher.macros.handlers.MacroEditInfoHandler;
import eu.zenladex.grapher.macros.handlers.MacroRunHandler;
import eu.zenladex.grapher.scripting.IScriptManager;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;

class HandlerCanExecuteTest extends HostTestSupport {

  /** What the workbench asks before running a handler: the application context (or none) and the selection. */
  private static boolean can(Object handler, boolean withManager, Object... selected) {
    IEclipseContext local = EclipseContextFactory.create();
    // The selection goes under the key the workbench uses, so the handlers receive it as they
    // would from a view.
    local.set("org.eclipse.ui.selection", new StructuredSelection(selected));
    return (Boolean) ContextInjectionFactory.invoke(handler, CanExecute.class,
        withManager ? context : EclipseContextFactory.create(), local, null);
  }

  @Test
  void selectionAndManagerDecideWhichHandlersRun() {
    IMacroManager manager = context.get(IMacroManager.class);
    IGuiMacro a = manager.createMacro(manager.getMacroTypes().get(0), "ha", "", false);
    IGuiMacro b = manager.createMacro(manager.getMacroTypes().get(0), "hb", "", false);
    Object group = manager.getChildren().get(0);
    // Creating a macro needs only the manager, not a selection.
    assertEquals("true false", can(new MacroCreateHandler(), true) + " " + can(new MacroCreateHandler(), false));
    MacroDeleteHandler delete = new MacroDeleteHandler();
    // Deleting takes one or more macros but refuses a selection that includes the manager's first
    // child, and refuses an empty selection.
    assertEquals("true true false false", can(delete, true, a) + " " + can(delete, true, a, b) + " "
        + can(delete, true, a, group) + " " + can(delete, true));
    MacroEditInfoHandler edit = new MacroEditInfoHandler();
    // Editing info needs exactly one macro and the manager.
    assertEquals("true false false false", can(edit, true, a) + " " + can(edit, true, a, b) + " "
        + can(edit, true, group) + " " + can(edit, false, a));
    MacroRunHandler run = new MacroRunHandler();
    // Running also needs exactly one macro and the manager.
    assertEquals("true false false", can(run, true, a) + " " + can(run, true, a, b) + " " + can(run, false, a));
    IScriptManager scripts = context.get(IScriptManager.class);
    scripts.begin(); // a script is running: no other run
    boolean whileRunning = can(run, true, a);
    scripts.complete();
    assertEquals("false true", whileRunning + " " + can(run, true, a));
  }
}
