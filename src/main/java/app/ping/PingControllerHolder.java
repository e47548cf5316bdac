/*
 * Singleton access point to PingController: getController returns PingController.instance,
 * throwing IllegalStateException while that static field is still null.
 */
package app.ping;

/**
 * Provides access to the PingController singleton
 */
public class PingControllerHolder {

  public static PingControllerHolder instance = new PingControllerHolder();

  public PingController getController() {
    if (PingController.instance == null) {
      throw new IllegalStateException("not initialized");
    }
    return PingController.instance;
  }
}
