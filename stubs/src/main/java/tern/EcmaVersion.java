// Stand-in for tern.java's ECMAScript versions (Tern is a host program, not served).
package tern;

public enum EcmaVersion {

  ES5(5);

  private final int version;

  EcmaVersion(int version) {
    this.version = version;
  }

  public int getVersion() {
    return version;
  }

}
