package d.e.spoc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * This is the helper class for some network & android util methods needed by SPOC.
 */
public class NetworkHelper {

  public final Context context;

  public NetworkHelper(@NonNull final Context context) {
    // Keeps the application context so that an Activity passed in is not retained.
    this.context = context.getApplicationContext();
  }

  /**
   * Open HttpURLConnection for the trimmed URL.
   *
   * @param urlStr http URL String.
   * @return HttpURLConnection initialized.
   * @throws IOException if error opening connection
   */
  public HttpURLConnection openConnection(final String urlStr) throws IOException {
    // Surrounding whitespace is trimmed first; a null urlStr throws NullPointerException.
    String url = urlStr.trim();
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    if (connection instanceof HttpsURLConnection) {}
    return connection;
  }

  public NetworkInfo getNetworkInfo() {
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    // Returns null when there is no active network.
    return cm.getActiveNetworkInfo();
  }

  /**
   * This method returns the current application's versionCode.
   *
   * @return the application version code
   */
  public int getAppVersionCode() {
    try {
      PackageManager manager = context.getPackageManager();
      PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
      return info.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // NameNotFoundException is rethrown unchecked, so callers such as saveFcmToken see a
      // RuntimeException.
      throw new RuntimeException("Could not get package name: " + e);
    }
  }

  public SharedPreferences getPreferences() {
    // This private file also holds the registration revisions and the FCM token.
    return context.getSharedPreferences("pref_spoc", Context.MODE_PRIVATE);
  }

  /**
   * Check if we are currently connected and not roaming. If network type is
   * WIFI, then we assume roaming is false since roaming only for mobile network.
   *
   * @return true if device is connected and roaming is not on, otherwise false.
   */
  public boolean isConnectedNotRoaming() {
    NetworkInfo info = getNetworkInfo();

    // No active network counts as not connected.
    if (info == null) {
      return false;
    }

    boolean isConnectedNotRoaming;
    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
      // 1. WIFI connected, note we treat WIFI not roaming
      isConnectedNotRoaming = info.isConnected();
    } else {
      // 2. Other network types: check roaming state
      boolean roaming = false;
      // Any failure reading roaming state, including a missing TelephonyManager, is treated as not
      // roaming.
      try {
        TelephonyManager manager = (TelephonyManager) context
            .getSystemService(Context.TELEPHONY_SERVICE);

        roaming = manager.isNetworkRoaming();
      } catch (Exception e) {
        // ignore
      }

      isConnectedNotRoaming = !roaming && info.isConnected();
    }

    return isConnectedNotRoaming;
  }

  /**
   * Send bump broadcast as internal message.
   *
   * @param type message type
   * @param entity entity name
   * @param channel message channel
   * @param revision device revision
   * @param payload payload content
   */
  public void sendBumpBroadcast(final int type, final String entity, final int channel,
      final int revision, final byte[] payload) {
    Intent intent = new Intent();
    // Action and extra keys must match those SpocBumpReceiver reads.
    intent.setAction("com.lanretro.spoc.ACTION_SPOC_BUMP_INTERNAL");
    intent.putExtra("com.lanretro.spoc.EXTRA_TYPE", type);
    intent.putExtra("com.lanretro.spoc.EXTRA_ENTITY_ID", entity);
    intent.putExtra("com.lanretro.spoc.EXTRA_CHANNEL", channel);
    intent.putExtra("com.lanretro.spoc.EXTRA_REVISION", revision);
    intent.putExtra("com.lanretro.spoc.EXTRA_PAYLOAD", payload);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * Save FCM token to local shared preference.
   *
   * @param regId the token to save.
   */
  public void saveFcmToken(final String regId) {
    SharedPreferences prefs = getPreferences();
    // The current versionCode is stored next to the token.
    int appVersion = getAppVersionCode();
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("fcm_token", regId);
    editor.putInt("appVersion", appVersion);
    // apply writes asynchronously and reports no failure to the caller.
    editor.apply();
  }
}
