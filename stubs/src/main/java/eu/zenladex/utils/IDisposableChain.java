// Stand-in for the ZenlaDex platform's disposable chain (platform not served): disposes its elements, last added first.
package eu.zenladex.utils;

import java.util.Deque;
import java.util.concurrent.ConcurrentLinkedDeque;

public interface IDisposableChain extends IDisposable {
  static IDisposableChain newInstance() {
    return new Impl();
  }

  <T extends IDisposable> T addElementToDispose(T element);

  void removeElementToDispose(IDisposable element);

  class Impl implements IDisposableChain {
    private final Deque<IDisposable> elements = new ConcurrentLinkedDeque<>();

    @Override
    public <T extends IDisposable> T addElementToDispose(T element) {
      elements.push(element);
      return element;
    }

    @Override
    public void removeElementToDispose(IDisposable element) {
      elements.remove(element);
    }

    @Override
    public void dispose() {
      for (IDisposable element; (element = elements.poll()) != null;) {
        element.dispose();
      }
    }
  }
}
