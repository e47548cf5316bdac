package app.support;

import android.util.Log;

/**
 * Debug logging helpers gated by loggable log tags.
 */
public class DebugLog {


  /** Logs as a debug in Android logger if the debug logging tag is loggable.
   *
   * @param tag Android log session tag.
   * @param message Any message.
   */
  public static void debug(String tag, String message) {

    // The gate checks one fixed debug tag, not the caller's tag.
    if (Log.isLoggable("SymantecLogDebug", Log.DEBUG)) {
      Log.d(tag, message);
    }
  }

  /** Checks whether the verbose logging tag is loggable; nothing is logged.
   *
   * @param tag Android log session tag.
   * @param message Any message.
   */
  public static void verbose(String tag, String message) {

    if (Log.isLoggable("SymantecLogVerbose", Log.VERBOSE)) {
    }
  }

}
