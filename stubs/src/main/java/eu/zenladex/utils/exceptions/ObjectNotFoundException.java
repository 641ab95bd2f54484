// Stand-in for the ZenlaDex platform's "object not in the context" exception (platform not served).
package eu.zenladex.utils.exceptions;

public class ObjectNotFoundException extends Exception {
  public ObjectNotFoundException(String message) {
    super(message);
  }
}
