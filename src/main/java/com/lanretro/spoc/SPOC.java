/*
 * Lazily created SPOC singleton that holds a volatile state and reports it in toString. initialize
 * throws IllegalStateException when its arguments are valid and IllegalArgumentException when they
 * are not.
 */
package com.lanretro.spoc;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.text.TextUtils;

import app.text.StringHelpers;

/**
 * Singleton entry point of SPOC.
 */
public class SPOC {

  public volatile SPOCState state = SPOCState.INIT;
  public static SPOC instance;

  /**
   * Returns the singleton instance.
   */
  public static synchronized SPOC getInstance() {
    // The method is synchronized, so concurrent first calls create only one instance.
    if (instance == null) {
      instance = new SPOC();
    }
    return instance;
  }

  /**
   * Checks the arguments; always throws, as SPOC is not initialized here.
   */
  public synchronized void initialize(SPOCListener spocListener, String entityId, int channel, String senderId) {
    // Valid means a non-null listener, a non-empty entity and a non-zero channel. For example,
    // channel 0 gives "Invalid argument. entity=x channel=0".
    if (spocListener != null && !TextUtils.isEmpty(entityId) && channel != 0) {
      throw new IllegalStateException("Not initiallized");
    }
    throw new IllegalArgumentException("Invalid argument. entity=" + entityId + " channel=" + channel);
  }

  /**
   * Listener handed to {@link #initialize}.
   */
  public interface SPOCListener {
  }

  @Override
  public String toString()

  {
    // With the default state this gives "SPOC status is INIT.\nSPOC is not initialized.\n".
    StringBuilder builder = StringHelpers.newBuilderFromString("SPOC status is ");
    builder.append(state).append(".\n");
    return builder.toString() + "SPOC is not initialized.\n";
  }

  public enum SPOCState {
    INIT,
    REGISTERING,
    IDLE,
    STOPPED,
  }

  public Handler handler;
  public BroadcastReceiver receiver;

}
