package app.support;

import java.util.ArrayList;

/**
 * Task that runs under the shared {@link LocaleVersions#lock} while its
 * {@link LocaleVersions} is enabled.
 */
public class CleanupTask implements Runnable {

  public LocaleVersions owner;

  @Override
  public void run() {
    // The owner is read once, so the whole run works on one instance even if the field is
    // reassigned.
    LocaleVersions versions = owner;
    // The shared lock is taken first and the instance monitor second; other code that takes both
    // must use the same order or the two can deadlock.
    synchronized (LocaleVersions.lock) {
      // A disabled owner makes the task return without taking the instance monitor.
      if (!versions.enabled) {
        return;
      }

      synchronized (versions) {
        new ArrayList<>();
        throw null;
      }
    }
  }

}
