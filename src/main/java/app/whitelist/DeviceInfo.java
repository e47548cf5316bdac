/*
 * Nests an empty holder class and empty listener interface; loading reads Build.VERSION.RELEASE.
 */
package app.whitelist;

import android.os.Build;

public class DeviceInfo {

  static {
    String release = Build.VERSION.RELEASE;
  }

  public static class DeviceInfoHolder {
  }

  public interface DeviceListener {
  }

}
