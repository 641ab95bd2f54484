// Stand-in for the ZenlaDex platform's non-reentrant lock (platform not served): getLock fails when busy, waitForLock waits.
package eu.zenladex.utils;

import java.util.concurrent.Semaphore;

public class SimpleLock {
  private final Semaphore semaphore = new Semaphore(1);

  public AutoCloseable getLock() {
    if (!semaphore.tryAcquire()) {
      throw new IllegalStateException("Lock busy");
    }
    return semaphore::release;
  }

  public AutoCloseable waitForLock() throws InterruptedException {
    semaphore.acquire();
    return semaphore::release;
  }
}
