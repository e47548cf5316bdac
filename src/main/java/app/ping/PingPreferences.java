/*
 * Wraps the private SharedPreferences file named by PING_SHARED_PREFERENCES; PingController reads
 * the Wi-Fi-only, not-roaming and battery-not-low upload flags from its preferences field.
 */
package app.ping;

import static app.ping.PingConstants.PING_SHARED_PREFERENCES;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * Class for handling the reading of preferences related to pings.
 */
@MainThread
public class PingPreferences {

  public final SharedPreferences preferences;

  public PingPreferences(@NonNull Context context) {
    this.preferences = context
        .getSharedPreferences(PING_SHARED_PREFERENCES, Context.MODE_PRIVATE);
  }
}
