// Stand-in for the ZenlaDex platform's text helpers (platform not served).
package eu.zenladex.utils;

public class WordUtils {
  // breaks lines between words so that they are at most width long (longer words stay whole)
  public static String wrap(String text, int width) {
    StringBuilder out = new StringBuilder();
    String[] lines = text.split("\n", -1);
    for (int l = 0; l < lines.length; l++) {
      if (l > 0) {
        out.append('\n');
      }
      int length = 0;
      for (String word : lines[l].split(" ")) {
        if (length > 0 && length + 1 + word.length() > width) {
          out.append('\n');
          length = 0;
        } else if (length > 0) {
          out.append(' ');
          length++;
        }
        out.append(word);
        length += word.length();
      }
    }
    return out.toString();
  }
}
