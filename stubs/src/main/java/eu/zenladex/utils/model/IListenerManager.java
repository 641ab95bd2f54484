// Stand-in for the ZenlaDex platform's listener handle (platform not served): one listener on many model objects.
package eu.zenladex.utils.model;

public interface IListenerManager {
  void subscribe(IModelObject object);

  void unsubscribe(IModelObject object);

  // subscribes, then sends the listener the current value of each listened property
  void subscribeAndSync(IModelObject object);
}
