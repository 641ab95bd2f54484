// Stand-in for the ZenlaDex platform's observable reference that may be empty (platform not served).
package eu.zenladex.utils;

import java.util.Optional;
import java.util.function.Supplier;

public class ObjectReferenceNullable<T> extends ObjectReference<T> {
  public ObjectReferenceNullable() {
    super(null);
  }

  public boolean isPresent() {
    return getValue() != null;
  }

  public Optional<T> getOptional() {
    return Optional.ofNullable(getValue());
  }

  public synchronized T computeIfAbsent(Supplier<? extends T> supplier) {
    if (!isPresent()) {
      setValue(supplier.get());
    }
    return getValue();
  }
}
