// Stand-in for the ZenlaDex platform's property listener factory (platform not served): the returned
// manager forwards the events of the named properties (or all) and unsubscribes when the chain is disposed.
package eu.zenladex.utils.model;

import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.JavaUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PropertyListeners {
  public static IListenerManager subscribeSome(PropertyChangeListener listener, IDisposableChain chain, String... propertyNames) {
    return chain.addElementToDispose(new Manager(listener, Set.of(propertyNames)));
  }

  public static IListenerManager subscribeAll(PropertyChangeListener listener, IDisposableChain chain) {
    return chain.addElementToDispose(new Manager(listener, null));
  }

  private static final class Manager implements IListenerManager, IDisposable, PropertyChangeListener {
    private final PropertyChangeListener listener;
    private final Set<String> names; // null: all
    private final Set<IModelObject> subscribed = ConcurrentHashMap.newKeySet();

    Manager(PropertyChangeListener listener, Set<String> names) {
      this.listener = listener;
      this.names = names;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
      if (names == null || names.contains(e.getPropertyName())) {
        listener.propertyChange(e);
      }
    }

    @Override
    public void subscribe(IModelObject object) {
      if (subscribed.add(object)) {
        object.addPropertyChangeListener(this);
      }
    }

    @Override
    public void unsubscribe(IModelObject object) {
      if (subscribed.remove(object)) {
        object.removePropertyChangeListener(this);
      }
    }

    @Override
    public void subscribeAndSync(IModelObject object) {
      subscribe(object);
      if (names == null) { // java.beans: a null name means any property may have changed
        listener.propertyChange(new PropertyChangeEvent(object, null, null, null));
      } else {
        for (String name : names) {
          listener.propertyChange(new PropertyChangeEvent(object, name, null, read(object, name)));
        }
      }
    }

    @Override
    public void dispose() {
      subscribed.forEach(this::unsubscribe);
    }

    private static Object read(Object bean, String property) {
      for (String prefix : new String[] { "get", "is" }) {
        try {
          Method getter = bean.getClass().getMethod(prefix + JavaUtils.capitalizeFirst(property));
          getter.setAccessible(true);
          return getter.invoke(bean);
        } catch (NoSuchMethodException e) {
          // try the next prefix
        } catch (ReflectiveOperationException e) {
          throw new IllegalStateException(e);
        }
      }
      throw new IllegalArgumentException("No property " + property + " in " + bean.getClass().getName());
    }
  }
}
