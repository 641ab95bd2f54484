/*
 * Checks two rules of script log entries: how elapsed nanoseconds are formatted, and which levels
 * a level matches.
 */
package eu.zenladex.grapher.scripting.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.zenladex.grapher.scripting.log.ScriptLogEntry.ScriptLogLevel;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ScriptLogEntryTest {

  @Test
  void elapsedTimeIsMinutesSecondsMillis() {
    // The input is 61 min, 2 s, 3 ms and 999,999 ns. Minutes are not folded into hours, and the
    // part below one millisecond is dropped rather than rounded, which gives 61:02:003.
    long t = TimeUnit.MINUTES.toNanos(61) + TimeUnit.SECONDS.toNanos(2) + TimeUnit.MILLISECONDS.toNanos(3) + 999_999;
    assertEquals("61:02:003", ScriptLogEntry.create(ScriptLogLevel.INFO, t, "m").getElapsedTime());
  }

  @Test
  void levelMatchesItsMinimumAndBelow() {
    assertTrue(ScriptLogLevel.WARNING.matches(ScriptLogLevel.INFO));
    assertTrue(ScriptLogLevel.WARNING.matches(ScriptLogLevel.WARNING));
    assertFalse(ScriptLogLevel.WARNING.matches(ScriptLogLevel.ERROR));
  }
}
