package app.permission;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritario.permission.MultipleOutsideAppPermissionFragment;
import com.pritario.permission.PermissionRationaleMainFragment;

// Holds the callback intent and the rationale fragment to notify when a
// permission granted on an outside settings page comes back.
public class OutsidePermissionHolder {

  public static PermissionRationaleMainFragment mOutsideAppPermissionFragment;
  public static Intent mOnOutsideAppPermissionGrantedIntent;


  /**
   * Both values are static and shared across the process. Each call replaces both values stored by
   * the previous call.
   */
  public static void setOnOutsideAppPermissionGrantedIntent(@Nullable Intent intent, @NonNull PermissionRationaleMainFragment fragment) {
    mOnOutsideAppPermissionGrantedIntent = intent;
    mOutsideAppPermissionFragment = fragment;
  }

  public static Intent getOnOutsideAppPermissionGrantedIntent() {
    return mOnOutsideAppPermissionGrantedIntent;
  }

  public static PermissionRationaleMainFragment getPermissionRationaleFragment(){
    return mOutsideAppPermissionFragment;
  }

  public static void onOutsideAppPermissionGranted(@NonNull Context context) {
    // Does nothing when no fragment was stored or the stored fragment is no longer attached to a
    // context.
    if (context != null && mOutsideAppPermissionFragment != null && mOutsideAppPermissionFragment.getContext() != null) {
      // The multi-permission fragment gets its own callback. Any other fragment receives a granted
      // result with null as the second argument.
      if (mOutsideAppPermissionFragment instanceof MultipleOutsideAppPermissionFragment) {
        ((MultipleOutsideAppPermissionFragment) mOutsideAppPermissionFragment).onPermissionGranted();
      } else {
        mOutsideAppPermissionFragment.handlePermissionResult(true, null);
      }
    }
  }
}
