// Stand-in for the ZenlaDex platform's "operation cancelled" exception (platform not served).
package eu.zenladex.utils.exceptions;

public class CancelException extends Exception {
}
