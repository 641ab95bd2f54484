// Stand-in for the ZenlaDex platform's observable reference (platform not served): fires "value" when set.
package eu.zenladex.utils;

import eu.zenladex.utils.model.ModelObject;

public class ObjectReference<T> extends ModelObject {
  private volatile T value;

  public ObjectReference(T initialValue) {
    value = initialValue;
  }

  public T getValue() {
    return value;
  }

  public void setValue(T value) {
    T old = this.value;
    this.value = value;
    firePropertyChange("value", old, value);
  }
}
