package app.permission;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import app.core.SafeLog;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class OverlayPermissionListener extends OutsidePermissionHolder
        implements AppOpsManager.OnOpChangedListener {
  public final Context context;
  // Set once the first op change for this package has been handled.
  public boolean overlayGranted;

  public OverlayPermissionListener(@NonNull Context context) {
    this.context = context.getApplicationContext();
  }



  @Override
  public void onOpChanged(String op, String packageName) {
    // Acts only on the first change for this app's own package. Later calls and changes for other
    // packages are ignored.
    if (packageName != null && packageName.equals(context.getPackageName()) && !overlayGranted) {
      overlayGranted = true;
      AppOpsManager localAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
      // Stops watching through the shared listener in PermissionChecker and clears it, so this
      // handler does not run again.
      if (PermissionChecker.overlayListener != null) {
        localAppOpsManager.stopWatchingMode(PermissionChecker.overlayListener);
        PermissionChecker.overlayListener = null;
      }

      SafeLog.debug("PermDrawOverListener", "draw overlay permission is updated");

      // An op change alone is not a grant. The holder is told only when overlays are actually
      // allowed now.
      if (PermissionChecker.isPermissionGranted(context, "android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
        OutsidePermissionHolder.onOutsideAppPermissionGranted(context);
      }
    }
  }

}
