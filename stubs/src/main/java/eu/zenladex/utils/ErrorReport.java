// Stand-in for the ZenlaDex platform's error reporting (platform not served): prints to stderr.
package eu.zenladex.utils;

public class ErrorReport {
  public static void report(String message) {
    System.err.println(message);
  }

  public static void report(Throwable t) {
    t.printStackTrace();
  }

  public static void reportWithStack(String message) {
    new Throwable(message).printStackTrace();
  }

  public static <T extends Throwable> void reportAndThrow(T t) throws T {
    report(t);
    throw t;
  }

  public static boolean isEnabledExtensive() {
    return false;
  }
}
