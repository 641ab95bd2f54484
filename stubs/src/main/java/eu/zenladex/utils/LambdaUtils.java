// Stand-in for the ZenlaDex platform's lambda helpers (platform not served).
package eu.zenladex.utils;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

public class LambdaUtils {
  // for flatMap: keeps the elements of the type, cast to it
  public static <T> Function<Object, Stream<T>> instanceOf(Class<T> type) {
    return o -> type.isInstance(o) ? Stream.of(type.cast(o)) : Stream.empty();
  }

  public static <T> Optional<T> castOptional(Optional<?> value, Class<T> type) {
    return value.filter(type::isInstance).map(type::cast);
  }
}
