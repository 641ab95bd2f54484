// Stand-in for the ZenlaDex platform's serialization error (platform not served).
package eu.zenladex.utils.serialize;

public class SerializeException extends Exception {
  public enum REASON {
    UNKNOWN
  }

  public SerializeException(String message, REASON reason) {
    super(message + " (" + reason + ")");
  }
}
