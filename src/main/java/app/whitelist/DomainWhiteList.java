/*
 * Loads, once in the constructor, a map from domain to Entry out of the JSON string under
 * domain.white.list in the private SafeWeb preferences, decoded by Gson through DomainListType.
 * Each Entry judges its own validity from its life and expiry times in milliseconds.
 */
package app.whitelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.core.SafeLog;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Domain white list, read from shared preferences as JSON.
 */
public class DomainWhiteList {
  public static final String TAG = "c";


  /** White list entry of a domain. */
  public static class Entry {
    @SerializedName("life_time") private long lifeTime;

    @SerializedName("expiring_time") private long expiringTime;

    /** @return true if the entry is not expired and expires within its life time. */
    public boolean isValid() {
      // Valid only if expiry is in the future and no farther away than lifeTime: with lifeTime
      // 60000 and expiry 30000 ms ahead, diff is 30000, so true; expiry 90000 ms ahead gives
      // false.
      long diff = expiringTime - System.currentTimeMillis();

      return diff > 0 && diff <= lifeTime;
    }


    @Override public String toString() {
      // Integer division truncates, so a lifeTime of 90500 ms prints as 90s.
      return new StringBuilder("{ Life: ").append(lifeTime / 1000).append("s, ")
          .append("Exp: ").append(new Date(expiringTime)).append(" }").toString();
    }
  }


  public final Context context;

  public final WhiteListState store;

  /** Domains read from shared preferences. */
  public final Map<String, Entry> domains;


  public DomainWhiteList(@NonNull Context context) {
    WhiteListState state = new WhiteListState();
    domains = new HashMap<>();
    this.context = context;
    this.store = state;

    SafeLog.debug(TAG, "Reading domain white list from shared preference.");
    SharedPreferences preference = context.getSharedPreferences("SafeWeb", Context.MODE_PRIVATE);
    String jsonString = preference.getString("domain.white.list", null);
    // A missing or empty preference leaves domains empty; malformed JSON makes Gson throw out of
    // the constructor.
    if (!TextUtils.isEmpty(jsonString)) {
      domains.putAll(new Gson().fromJson(
          jsonString, new DomainListType(this).getType()));
    }
    SafeLog.debug(TAG, "Reading finished!");
  }

}
