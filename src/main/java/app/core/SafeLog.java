package app.core;

import android.util.Log;

/**
 * Logs to the Android logger if the logging tag is loggable at the requested level.
 * Verbose messages are never logged.
 */
public  class SafeLog {

  /**
   * Logs in Android logger if the logging tag is loggable at level {@code level}.
   *
   * @param level Android log level {@link Log#DEBUG}, {@link Log#INFO}, {@link Log#WARN}, {@link Log#ERROR}
   * @param tag Android log session tag.
   * @param message Any message about the exception.
   * @param t exception associated with message, if not present, null must be used.
   */
  public static void log(int level, String tag, String message, Throwable t) {
    // Verbose is dropped whatever the tag's loggable level.
    if (level == Log.VERBOSE) {
      return;
    }

    // Loggability is checked against one fixed tag, not the caller's tag, so the caller's tag only
    // labels the output line.
    if (Log.isLoggable("SymantecLog", level)) {
      // If an exception was provided, convert that exception to a usable
      // string and attach it to the end of the log message.
      if (t != null)
        message += "\n" + Log.getStackTraceString(t);

      // println writes at the given level, so the message and the appended stack trace go out as a
      // single entry.
      Log.println(level, tag, message);
    }
  }

  /** Low level log, see {@link #log(int, String, String, Throwable)}.
   *
   * @param tag Android log session tag.
   * @param message Any message.
   */
  public static void debug(String tag, String message) {
    log(Log.DEBUG, tag, message, null);
  }

  /** Low level log, see {@link #log(int, String, String, Throwable)}.
   *
   * @param tag Android log session tag.
   * @param message Any message.
   */
  public static void error(String tag, String message) {
    log(Log.ERROR, tag, message, null);
  }

  /** Low level log, see {@link #log(int, String, String, Throwable)}.
   *
   * @param tag Android log session tag.
   * @param message Any message.
   */
  public static void info(String tag, String message) {
    log(Log.INFO, tag, message, null);
  }

  /** Low level log, see {@link #log(int, String, String, Throwable)}.
   *
   * @param tag Android log session tag.
   * @param message Any message.
   */
  public static void warn(String tag, String message) {
    log(Log.WARN, tag, message, null);
  }
}
