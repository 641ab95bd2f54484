// Stand-in for the ZenlaDex platform's time value (not served): a time of day, written and parsed as ISO text (13:45:30).
package eu.zenladex.gui.types;

import java.time.LocalTime;

public record Time(LocalTime value) {

  public static Time parse(String text) {
    return new Time(LocalTime.parse(text.trim()));
  }

  @Override
  public String toString() {
    return value.toString();
  }
}
