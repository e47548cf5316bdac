package app.permission;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.lanretro.accessibilityhelper.AccessibilityHelper;

public class PermissionChecker {
  /**
   * Shared with OverlayPermissionListener, which stops watching and sets this to null after the
   * first relevant change.
   */
  public static OverlayPermissionListener overlayListener;


  /**
   * Checks whether an array of permissions is granted.
   *
   * @param context     Context to be used when performing checks.
   * @param permissions The permissions to be checked.
   * @return Whether all the permissions are granted(true) or not(false).
   */
  public boolean hasAllPermissions(@NonNull Context context, @NonNull String[] permissions) {
    // An empty array returns true. The first permission that is not granted ends the loop with
    // false.
    for (String permission : permissions) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }

    return true;
  }

  /**
   * Checks whether a permission is granted.
   *
   * @param context    Context to check the permission.
   * @param permission The permission to be checked.
   * @return Whether the permission is granted(true) or not(false).
   */
  public boolean hasPermission(@NonNull Context context, @NonNull String permission) {
    return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }







  /**
   * Checks whether the user should be shown with a dialog window to describe the event
   * regarding the required permissions.
   *
   * @param activity    Activity to be used to perform the check.
   * @param permissions Runtime permissions to be verified.
   * @return true if the rationale should be shown for any of the permissions, false if not.
   */
  public boolean shouldShowRationale(@NonNull Activity activity,
                                     @NonNull String[] permissions) {
    // An empty array returns false. The first permission that needs a rationale ends the loop with
    // true.
    for (String permission : permissions) {
      if (activity.shouldShowRequestPermissionRationale(permission)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Checks whether the app is exempt from battery optimizations.
   *
   * @param context Context.
   * @return true if battery optimizations are ignored for this package.
   */
  @SuppressLint("NewApi")
  public boolean isBatteryOptimizationIgnored(Context context) {
    boolean result = false;
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    // If the power service is unavailable, the result stays false instead of throwing.
    if (powerManager != null) {
      // This call exists from API 23. The NewApi lint warning is suppressed above, and no version
      // check is made here.
      result = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }
    return result;

  }




  /**
   * Checks whether every entry is one of the permissions granted outside the app.
   */
  public static boolean allPermissionsDeclared(@NonNull String[] requestAllPermissions) {

    // An empty array returns true. Any entry that is not one of the six values below makes the
    // whole result false.
    for (String permission : requestAllPermissions) {
      boolean found = false;
      switch (permission) {
        case "android.app.action.ADD_DEVICE_ADMIN":
        case "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS":
        case "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE":
        case "android.settings.action.MANAGE_OVERLAY_PERMISSION":
        case "android.permission.BIND_ACCESSIBILITY_SERVICE":
        case "android.permission.REQUEST_INSTALL_PACKAGES":
          found = true;
          break;
      }
      if (!found) {
        return false;
      }
    }
    return true;
  }


  /**
   * Checks whether a permission that is granted outside the app is granted.
   *
   * @param context    Context.
   * @param permission The permission for check.
   * @return true if the permission is granted.
   */
  public static boolean isPermissionGranted(@NonNull Context context, String permission) {
    boolean result = false;
    // A null permission throws NullPointerException in the string switch. Unrecognised values
    // reach default and return false.
    switch (permission) {
      case "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE": {
        String listeners = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                "enabled_notification_listeners");
        if (listeners != null) {
          // This is a substring match against the stored listener list, so any entry containing
          // this package name counts as granted.
          result = listeners.contains(context.getPackageName());
        }
        break;
      }
      case "android.permission.BIND_ACCESSIBILITY_SERVICE": {
        result = AccessibilityHelper.isAccessibilityServiceEnabled(context, context.getPackageName());
        break;
      }
      case "android.permission.REQUEST_INSTALL_PACKAGES": {
        boolean status = true;
        // From API 26 the per-app install check is used. Earlier versions read the global
        // unknown-sources setting, and a missing setting counts as not granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          status = context.getPackageManager().canRequestPackageInstalls();
        } else {
          try {
            status = Settings.Secure.getInt(context.getContentResolver(), "install_non_market_apps") == 1;
          } catch (Settings.SettingNotFoundException e) {
            status = false;
          }
        }
        result = status;
        break;
      }
      case "android.settings.action.MANAGE_OVERLAY_PERMISSION":
        result = Settings.canDrawOverlays(context);
        break;
      case "android.app.action.ADD_DEVICE_ADMIN":
        AdminPolicyHelper adminPolicyHelper = new AdminPolicyHelper(context);
        // True only while this app's own admin receiver is active.
        result = adminPolicyHelper.mDevicePolicyManager.isAdminActive(adminPolicyHelper.mAdminComponent);
        break;

      case "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS": {


        // A new instance is created because this method is static and the battery check is an
        // instance method.
        PermissionChecker pc = new PermissionChecker();
        result = pc.isBatteryOptimizationIgnored(context);
      }
      break;

      default:
        break;
    }
    return result;

  }


}
