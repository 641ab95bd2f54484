/*
 * Base class for script-facing wrappers around an application object of type T. It holds the
 * wrapped object and receives the Eclipse context, logger and script manager by injection.
 * Equality and hashing go by the wrapped object, so a wrapper equals another wrapper of the same
 * class, or an object of exactly the wrapped object's class, when the wrapped objects are equal.
 * toString checks the script interrupt flag and then delegates to the subclass.
 */
package eu.zenladex.grapher.scripting.api.internal;

import eu.zenladex.grapher.scripting.exceptions.ScriptInterruptedException;
import eu.zenladex.grapher.scripting.internal.ScriptManager;
import eu.zenladex.grapher.scripting.log.ScriptLogger;

import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;

public abstract class AWrapper<T> {
  private final T realObject;
  
  /**
   * Package-visible so subclasses such as ColumnWrapper can pass it as the parent context when
   * they build new wrappers.
   */
  @Inject
  IEclipseContext context;
  
  @Inject
  protected ScriptLogger logger;
  
  @Inject
  protected ScriptManager manager;
  
  AWrapper(T realObject) {
    this.realObject = realObject; 
  }
  
  public T getReal() {
    return realObject;
  }
  
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + ((realObject == null) ? 0 : realObject.hashCode());
    return result;
  }
  
  @SuppressWarnings("unchecked")
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() == obj.getClass()) {
      AWrapper<T> other = (AWrapper<T>) obj;
      if (realObject == null) {
        if (other.realObject != null) return false;
      } else if (!realObject.equals(other.realObject)) return false;
      return true;
    } else if (realObject != null && realObject.getClass() == obj.getClass()) {
      T other = (T) obj;
      if (realObject == null) return false;
      if (!realObject.equals(other)) return false;
      return true;
    } 
    return false;
  }
  
  protected abstract String toStringInner() throws Exception;
  
  @Override
  public String toString() {
    // An interrupt is logged and rethrown so the script stops. Any other exception from
    // toStringInner, including a NullPointerException before injection has set manager, falls back
    // to Object's identity string.
    try {
      if (manager.getInterruptReference().getValue())
        throw new ScriptInterruptedException();
      return toStringInner();
    } catch (ScriptInterruptedException e) {
      logger.logInterrupt();
      throw e;
    } catch (Exception e) {
      return super.toString();
    }
  }
  
}
