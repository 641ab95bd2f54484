// Stand-in for the ZenlaDex platform's Java helpers (platform not served).
package eu.zenladex.utils;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;

public class JavaUtils {
  // a letter first, then letters, digits or underscores
  public static final Pattern nameValidator = Pattern.compile("[A-Za-z][A-Za-z0-9_]*");

  // the install location of the running OSGi framework
  public static File getInstallDir() throws URISyntaxException {
    return URIUtil.toFile(URIUtil.toURI(Platform.getInstallLocation().getURL()));
  }

  // clazz and all its superclasses and interfaces that are still assignable to upTo
  public static Collection<Class<?>> getAllSuperclasses(Class<?> clazz, Class<?> upTo) {
    Set<Class<?>> result = new LinkedHashSet<>();
    collect(clazz, upTo, result);
    return result;
  }

  private static void collect(Class<?> clazz, Class<?> upTo, Set<Class<?>> result) {
    if (clazz == null || !upTo.isAssignableFrom(clazz) || !result.add(clazz)) {
      return;
    }
    collect(clazz.getSuperclass(), upTo, result);
    for (Class<?> i : clazz.getInterfaces()) {
      collect(i, upTo, result);
    }
  }

  public static String getClassName(Object object) {
    return object == null ? "null" : object.getClass().getName();
  }

  // base1, base2, ...: the first one not used
  public static String getUniqueProgressiveString(String base, Set<String> usedNames) {
    for (int i = 1;; i++) {
      if (!usedNames.contains(base + i)) {
        return base + i;
      }
    }
  }

  public static String capitalizeFirst(String s) {
    return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  public static String decapitalizeFirst(String s) {
    return s.isEmpty() ? s : Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }
}
