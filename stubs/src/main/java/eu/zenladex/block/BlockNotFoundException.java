// Stand-in for the ZenlaDex platform's "block not found" error (platform not served).
package eu.zenladex.block;

public class BlockNotFoundException extends Exception {
  public BlockNotFoundException(String message) {
    super(message);
  }
}
