package eu.zenladex.grapher.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapher.scripting.log.ScriptLogEntry;
import eu.zenladex.grapher.scripting.log.ScriptLogger;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;

/** Starts GrapherHost on a new project directory for each test class, and collects the script log entries. */
public abstract class HostTestSupport {
  protected static File projectDir;
  protected static IEclipseContext context;
  /**
   * Entries are added on the event thread while the test thread reads them.
   */
  protected static final List<ScriptLogEntry> log = new CopyOnWriteArrayList<>();

  @BeforeAll
  static void startHost() throws Exception {
    projectDir = Files.createTempDirectory("grapher").toFile();
    // Only the first start subscribes; later starts only clear the log.
    boolean first = context == null;
    context = GrapherHost.start(projectDir);
    // Entries of an earlier class must not satisfy a later waitForLog.
    log.clear();
    if (first)
      context.get(IEventBroker.class).subscribe(ScriptLogger.EVENT_TOPIC, null, // headless: on the event thread
          e -> log.add((ScriptLogEntry) e.getProperty(IEventBroker.DATA)), true);
  }

  /** Turns the SWT event loop until the condition holds (30 s at most). */
  protected static void waitUntil(BooleanSupplier condition) {
    Display display = Display.getDefault();
    long end = System.currentTimeMillis() + 30_000;
    while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
      if (!display.readAndDispatch()) {
        // The timer wakes sleep() after 5 ms, so the condition is checked again even when no event
        // comes.
        display.timerExec(5, () -> {});
        display.sleep();
      }
    }
    // On timeout the test fails instead of going on.
    assertTrue(condition.getAsBoolean(), "condition not reached in time");
  }

  /** Waits for a log entry of that level whose message contains the text. */
  protected static ScriptLogEntry waitForLog(ScriptLogEntry.ScriptLogLevel level, String text) {
    waitUntil(() -> log.stream().anyMatch(e -> e.getLevel() == level && e.getMessage().contains(text)));
    // Gives the first matching entry, which can be an older one with the same text.
    return log.stream().filter(e -> e.getLevel() == level && e.getMessage().contains(text)).findFirst().get();
  }
}
