package app.ping;

import static app.ping.PingConstants.PING_SHARED_PREFERENCES;

import android.content.Context;
import android.content.SharedPreferences;

import c.b.f0;
import c.b.i0;

/**
 * Class for handling the reading of preferences related to pings.
 */
@f0
public class PingPreferences {

  public final SharedPreferences preferences;

  public PingPreferences(@i0 Context context) {
    // MODE_PRIVATE keeps these settings readable only by this app.
    this.preferences = context
        .getSharedPreferences(PING_SHARED_PREFERENCES, Context.MODE_PRIVATE);
  }
}
