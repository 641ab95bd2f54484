// Stand-in for the ZenlaDex platform's licence refusal (platform not served).
package eu.zenladex.utils.exceptions;

public class LicenseException extends Exception {
  public LicenseException(String message) {
    super(message);
  }
}
