package app.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.lanretro.ping.PingServer;
import com.lanretro.propertymanager.PropertyManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.pritario.safesearch.DeviceHostRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceHostRunner.class)
public class PingClientTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private PingServer server;

  @After
  public void stopServer() {
    server.stop();
  }

  @Test
  public void sentPingIsStoredThenUploadedWithRetryAndDeleted() throws Exception {
    server = new PingServer();
    // The device's active network has reached the internet.
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    NetworkCapabilities capabilities = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    // SafeSearchApp.onAppInitialized's ping set-up.
    PropertyManager.initialize(app);
    PingController.instance = new PingController(app);
    PingClient.initialized.set(true);
    // First uploads go where the server answers 404.
    PropertyManager.properties.setProperty("ping.server.url", server.url().replace("/ping", "/none"));

    PingClient.create(app).sendPing(Map.of("action", "scan done"));
    waitFor(() -> storedPings() == 1);
    waitFor(() -> uploadWork() != null && uploadWork().getRunAttemptCount() == 1
        && uploadWork().getState() == WorkInfo.State.ENQUEUED);
    assertEquals(1, storedPings());
    assertTrue(server.received.isEmpty());
    // A new start watches the upload work that is still waiting.
    PingController restarted = new PingController(app);
    waitFor(() -> restarted.uploadWork != null);
    assertEquals(uploadWork().getId(), restarted.uploadWork.getId());

    PropertyManager.properties.setProperty("ping.server.url", server.url());
    waitFor(() -> storedPings() == 0);
    assertEquals(1, server.received.size());
    assertEquals("scan done", server.received.get(0).get("action"));
    assertTrue(server.received.get(0).containsKey("ctt"));
  }

  private long storedPings() {
    SQLiteDatabase database = new PingDatabase(app).helper.getReadableDatabase();
    try {
      return DatabaseUtils.queryNumEntries(database, "task");
    } finally {
      database.close();
    }
  }

  private WorkInfo uploadWork() {
    try {
      List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("Ping_Upload_Task").get();
      return infos.isEmpty() ? null : infos.get(0);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /** Runs the main looper, as the device would, until the condition holds (a minute at most). */
  private void waitFor(BooleanSupplier condition) throws InterruptedException {
    long end = System.nanoTime() + Duration.ofMinutes(1).toNanos();
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.nanoTime() < end);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      Thread.sleep(100);
    }
  }
}
