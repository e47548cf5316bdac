/*
 * Runnable whose run always throws a NullPointerException, since it throws null.
 */
package app.ping;

public class StubTask implements Runnable {
  @Override
  public void run() {
    throw null;
  }
}
