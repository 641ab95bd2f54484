// Stand-in for the ZenlaDex platform's observable bean (platform not served).
package eu.zenladex.utils.model;

import java.beans.PropertyChangeListener;

public interface IModelObject {
  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);
}
