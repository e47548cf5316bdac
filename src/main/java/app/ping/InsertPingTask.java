package app.ping;

import java.util.Map;

/**
 * This task passes the ping to the PingController for insertion into the database
 */
public class InsertPingTask implements Runnable {

  public final PingClient client;
  public final Map params;
  public final boolean urgent;

  public InsertPingTask(PingClient client, Map params, boolean urgent) {
    this.client = client;
    this.params = params;
    this.urgent = urgent;
  }

  @Override
  public void run() {
    // Runs on whatever thread posts it. It throws IllegalStateException if no PingController has
    // been set yet.
    PingControllerHolder.instance.getController().insertPing(params, urgent);
  }
}
