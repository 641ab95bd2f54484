// Stand-in for the ZenlaDex platform's date value (not served): a calendar date, written and parsed as ISO text (2024-05-31).
package eu.zenladex.gui.types;

import java.time.LocalDate;

public record Date(LocalDate value) {

  public static Date parse(String text) {
    return new Date(LocalDate.parse(text.trim()));
  }

  @Override
  public String toString() {
    return value.toString();
  }
}
