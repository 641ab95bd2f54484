// Stand-in for the ZenlaDex console utilities over the Eclipse console manager (not served). The Eclipse console
// manager belongs to the workbench, so this holds its own IConsoleManager: it keeps the consoles and tells the
// IConsoleListeners (the host's console list among them) about added and removed ones.
package eu.zenladex.gui.console.utils;

import eu.zenladex.gui.console.ZenlaDexIOConsole;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleListener;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.IPatternMatchListener;

public class ConsoleUtils {
  private static final IConsoleManager MANAGER = new ConsoleManager();

  public static IConsoleManager getConsoleManager() {
    return MANAGER;
  }

  public static <T extends IConsole> T getOrCreateConsole(Class<T> type, Predicate<T> matcher, IEclipseContext context,
      IEclipseContext localContext) {
    return getConsoles(type).filter(matcher).findFirst().orElseGet(() -> {
      T console = ContextInjectionFactory.make(type, context, localContext);
      MANAGER.addConsoles(new IConsole[] {console});
      return console;
    });
  }

  public static <T> Stream<T> getConsoles(Class<T> type) {
    return Arrays.stream(MANAGER.getConsoles()).filter(type::isInstance).map(type::cast);
  }

  public static <T> void removeConsoles(Class<T> type, Predicate<T> filter) {
    MANAGER.removeConsoles(getConsoles(type).filter(filter).toArray(IConsole[]::new));
  }

  public static void removeConsole(IConsole console) {
    MANAGER.removeConsoles(new IConsole[] {console});
  }

  private static class ConsoleManager implements IConsoleManager {
    private final List<IConsole> consoles = new CopyOnWriteArrayList<>();
    private final ListenerList<IConsoleListener> listeners = new ListenerList<>();

    @Override
    public void addConsoleListener(IConsoleListener listener) {
      listeners.add(listener);
    }

    @Override
    public void removeConsoleListener(IConsoleListener listener) {
      listeners.remove(listener);
    }

    @Override
    public void addConsoles(IConsole[] added) {
      // Appends every given console, even one already registered, whereas the Eclipse console
      // manager ignores consoles it already holds.
      consoles.addAll(List.of(added));
      listeners.forEach(l -> l.consolesAdded(added));
    }

    @Override
    public void removeConsoles(IConsole[] removed) {
      IConsole[] gone = Arrays.stream(removed).filter(consoles::remove).toArray(IConsole[]::new);
      if (gone.length > 0) {
        listeners.forEach(l -> l.consolesRemoved(gone));
        Arrays.stream(gone).filter(ZenlaDexIOConsole.class::isInstance).forEach(c -> ((ZenlaDexIOConsole) c).destroy());
      }
    }

    @Override
    public IConsole[] getConsoles() {
      return consoles.toArray(IConsole[]::new);
    }

    /**
     * Does nothing here; the Eclipse console manager opens the console view and shows the given
     * console.
     */
    @Override
    public void showConsoleView(IConsole console) {
    }

    @Override
    public void warnOfContentChange(IConsole console) {
    }

    @Override
    public IPatternMatchListener[] createPatternMatchListeners(IConsole console) {
      // Always empty here, whereas Eclipse creates the listeners contributed for the console
      // through its pattern match listener extension point.
      return new IPatternMatchListener[0];
    }

    @Override
    public void refresh(IConsole console) {
    }
  }
}
