// Stand-in for the ZenlaDex platform's access to the e4 application context (platform not served); the host sets it.
package eu.zenladex.utils;

import eu.zenladex.utils.exceptions.ObjectNotFoundException;

import org.eclipse.e4.core.contexts.IEclipseContext;

public class ApplicationContextUtil {
  private static volatile IEclipseContext context;

  public static void setContext(IEclipseContext applicationContext) {
    context = applicationContext;
  }

  public static IEclipseContext getContext() {
    return context;
  }

  public static <T> T getContextObject(Class<T> type) throws ObjectNotFoundException {
    return getContextObject(type.getName(), type);
  }

  public static <T> T getContextObject(String name, Class<T> type) throws ObjectNotFoundException {
    Object object = context == null ? null : context.get(name);
    if (!type.isInstance(object)) {
      throw new ObjectNotFoundException("No " + type.getName() + " named " + name + " in the application context");
    }
    return type.cast(object);
  }
}
