// Stand-in for the ZenlaDex platform's boolean reference (platform not served), shared between threads.
package eu.zenladex.utils;

public class BooleanReference implements IBooleanReference {
  private volatile boolean value;

  public BooleanReference(boolean initial) {
    value = initial;
  }

  @Override
  public boolean getValue() {
    return value;
  }

  public void setValue(boolean value) {
    this.value = value;
  }
}
