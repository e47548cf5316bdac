package app.ping;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.core.SafeLog;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * PingClient is used for sending ping data. This class shall expose only those API's which is needed
 * by end users. New APIs should be added here only on need basis.
 *
 * Example Usage
 * PingClient client = PingClient.create(context);
 *
 * A key-value pair must be specified to send a ping.
 *
 * We can now send a ping. Supply the data that needs to be sent in the form of a Map<String, String>.
 * Map<String, String> data = new HashMap<>();
 *
 * data.put("k1", "v1");
 * data.put("k2", "v2");
 *
 * client.sendPing(data);
 *
 * The above API can be called from any thread.
 */

public final class PingClient {

  /**
   * Only create checks this flag. Until it is true, create throws and no client can be built.
   */
  @VisibleForTesting
  public static final AtomicBoolean initialized = new AtomicBoolean(false);
  public final Context appContext;

  public PingClient(@NonNull Context context) {
    // Keeps the application context, so an Activity passed in is not retained.
    appContext = context.getApplicationContext();
  }

  /**
   * Creates a PingClient instance
   *
   * @param context Application Context
   * @return an instance of PingClient created for the application context
   */
  @NonNull
  public static PingClient create(@NonNull Context context) {
    if (!initialized.get()) {
      throw new IllegalStateException("Not initialized");
    }
    return new PingClient(context);
  }

  /**
   * API to send the data to the backend. This is a non-blocking function. The ping is handed
   * to the controller on the main thread; if called from another thread, it is posted there.
   *
   * @param clientData is the data that is sent to backend. It should not be empty.
   */
  public void sendPing(@NonNull final Map<String, String> clientData) {

    // An empty map is rejected before the copy, so the caller gets an exception and nothing is
    // queued.
    if (clientData.isEmpty()) {
      SafeLog.error("Ping", "clientData is empty.");
      throw new IllegalArgumentException("Ping data object is empty");
    }

    // Create a copy of the map and add custom fields
    Map pingData = new HashMap<>(clientData);
    // Adds the send time in milliseconds under "ctt". It replaces any "ctt" the caller supplied,
    // but only in the copy; the caller's map is unchanged.
    pingData.put("ctt", String.valueOf(System.currentTimeMillis()));

    // Insert the ping into the database on the main thread
    if (Looper.myLooper() == Looper.getMainLooper()) { // already on the main thread
      // Pings sent through this client are always marked non-urgent.
      PingControllerHolder.instance.getController().insertPing(pingData, false);
    } else {
      // From any other thread, insertion is posted to the main thread and happens later, after
      // this method returns.
      new Handler(Looper.getMainLooper()).post(new InsertPingTask(this, pingData, false));
    }
  }
}
