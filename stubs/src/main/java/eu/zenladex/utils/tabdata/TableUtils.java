// Stand-in for the ZenlaDex platform's table utilities (not served): conversion of values to a column kind.
package eu.zenladex.utils.tabdata;

import eu.zenladex.gui.types.Date;
import eu.zenladex.gui.types.Time;

import java.util.Optional;

public class TableUtils {

  private TableUtils() {}

  /** @return the value as a value of the kind (numbers, text, booleans, dates and times), or empty if it does not convert */
  public static <T> Optional<T> getCompatibleValue(Class<T> kind, Object value) {
    try {
      return Optional.ofNullable(kind.cast(convert(kind, value)));
    } catch (RuntimeException e) {
      return Optional.empty();
    }
  }

  private static Object convert(Class<?> kind, Object value) {
    if (value == null || kind.isInstance(value)) return value;
    String text = value.toString().trim();
    if (kind == String.class) return value.toString();
    if (kind == Double.class) return value instanceof Number n ? n.doubleValue() : Double.valueOf(text);
    if (kind == Integer.class) {
      double d = value instanceof Number n ? n.doubleValue() : Double.parseDouble(text);
      return d == Math.rint(d) && Math.abs(d) <= Integer.MAX_VALUE ? (int) d : null;
    }
    if (kind == Boolean.class) return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false") ? Boolean.valueOf(text) : null;
    if (kind == Date.class) return Date.parse(text);
    if (kind == Time.class) return Time.parse(text);
    return null;
  }
}
