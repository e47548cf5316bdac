/*
 * Abstract base fragment that runs one permission request as configured by its arguments bundle.
 * onCreate reads the permissions and flags. onActivityCreated then either shows a rationale (a
 * full-screen fragment or a dialog) or hands off to the subclass through proceedWithPermissions.
 * For permissions granted outside the app, openOutsideAppPermission opens the matching system
 * screen and may register, through OutsidePermissionHolder, an intent to fire once the grant
 * happens. handlePermissionResult ends the flow: it either finishes the hosting
 * PermissionRationaleActivity or brings the host forward and lets onResume pop the navigation back
 * stack and optionally navigate to a return destination.
 */
package com.pritario.permission;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritario.safesearch.R;
import com.lanretro.accessibilityhelper.AccessibilityHelper;

import app.core.SafeLog;
import app.permission.AdminPolicyHelper;
import app.permission.OutsidePermissionHolder;
import app.permission.OverlayPermissionListener;
import app.permission.PermissionChecker;

public abstract class PermissionRationaleMainFragment extends Fragment {

  private static final String TAG = "PermRationaleFragment";
  /**
   * Taken from arguments; when true, handlePermissionResult casts the attached context to
   * PermissionRationaleActivity, so it must be set only when that activity is the host.
   */
  public boolean activityCreated = false;
  public String[] permissions;
  /**
   * Chooses between a FullScreenRationaleFragment added to a container and a
   * PermissionRationaleDialog.
   */
  public boolean fullScreenRationale;
  private final String FRAGMENT_TAG = "FullScreenFragment";
  public boolean rationaleShown;
  /**
   * Set only by handlePermissionResult; it makes the next onResume leave this destination.
   */
  public boolean navigateBackOnResume;
  /**
   * Stored in onAttach and used for the activity cast and for registering the overlay app-op
   * watcher.
   */
  public Context context;

  public void handlePermissionResult(@NonNull boolean status,
      @Nullable String[] deniedPermissions) {
    // Set before branching so that, whichever path runs, the next resume navigates back.
    navigateBackOnResume = true;
    // Inside PermissionRationaleActivity, the held rationale fragment is dismissed before the
    // activity finishes with the result.
    if (activityCreated && context != null) {
      PermissionRationaleMainFragment permissionRationaleFragment
          = OutsidePermissionHolder.getPermissionRationaleFragment();
      if (permissionRationaleFragment != null) {
        permissionRationaleFragment.dismissRationale();
      }
      ((PermissionRationaleActivity) context).finishWithResult(status, deniedPermissions);
    } else {
      // Otherwise the host activity is brought back (for example from a settings screen), and the
      // following onResume pops the back stack because of the flag above.
      if (getContext() != null && getActivity() != null) {
        // Bring the hosting activity back to the front
        Intent intent = new Intent(getContext(), getActivity().getClass());
        // REORDER_TO_FRONT brings an existing instance of the host forward rather than stacking a
        // new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
      }
    }
  }

  @SuppressLint("InlinedApi")
  public void openOutsideAppPermission(final String permission) {
    // Clears any earlier grant intent first, so a branch that opens no screen or stores no intent
    // leaves nothing stale behind.
    OutsidePermissionHolder.setOnOutsideAppPermissionGrantedIntent(null, this);

    switch (permission) {
      case Manifest.permission.BIND_ACCESSIBILITY_SERVICE: {
        if (AccessibilityHelper.launchAccessibilitySettings(getContext())) {
          Bundle bundle = getArguments();
          // Optional intent from the arguments, kept by the holder to be fired once the user
          // enables the accessibility service.
          if (bundle.containsKey("pa_intent_on_accessibility_grant")) {
            Intent intent = (Intent) bundle.getParcelable("pa_intent_on_accessibility_grant");
            OutsidePermissionHolder.setOnOutsideAppPermissionGrantedIntent(intent, this);
          }
          Toast.makeText(getActivity(),
              getString(R.string.accessibility_service_setup_toast,
                  getString(R.string.accessibility_service_label)), Toast.LENGTH_LONG)
              .show();
        } else {
          Toast.makeText(getActivity(),
              getString(R.string.accessibility_settings_not_found), Toast.LENGTH_LONG)
              .show();
        }
      }
      break;

      case Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS: {
        if (getContext() != null) {
          // Battery optimization is delegated to a separate activity; no grant intent is stored
          // for it.
          Intent intent = new Intent(requireContext(), BatteryOptimizationFragmentActivity.class);
          getContext().startActivity(intent);
        } else {
          SafeLog.warn(TAG,
              "Context is null hence unable to launch battery permission");
        }
      }
      break;

      case android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION: {
        if (openOverlayPermissionSetting(getActivity())) {
          Toast.makeText(getActivity(),
              getString(R.string.draw_overlay_toast_message), Toast.LENGTH_LONG).show();

          // Start watching the overlay app op once
          Context context = this.context;
          // The static field makes the app-op watcher register once, and later overlay requests
          // reuse it. The listener watches the overlay app op for this package.
          if (PermissionChecker.overlayListener == null) {
            PermissionChecker.overlayListener = new OverlayPermissionListener(context);
            ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .startWatchingMode("android:system_alert_window", context.getPackageName(),
                    PermissionChecker.overlayListener);
          }

          Bundle bundle = getArguments();
          if (bundle.containsKey("pa_intent_on_overlay_grant")) {
            Intent intent = (Intent) bundle.getParcelable("pa_intent_on_overlay_grant");
            OutsidePermissionHolder.setOnOutsideAppPermissionGrantedIntent(intent, this);
          }
        } else {
          Toast.makeText(getActivity(),
              getString(R.string.draw_overlay_settings_not_found), Toast.LENGTH_LONG).show();
        }
      }
      break;
      case Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE: {
        // Same pattern as accessibility: open the settings screen, store the optional grant
        // intent, then show a toast naming what to enable.
        if (openNotificationListenerSetting(getActivity())) {
          Bundle bundle = getArguments();
          if (bundle.containsKey("pa_intent_on_notification_grant")) {
            Intent intent = (Intent) bundle.getParcelable("pa_intent_on_notification_grant");
            OutsidePermissionHolder.setOnOutsideAppPermissionGrantedIntent(intent, this);
          }
          Toast.makeText(getActivity(),
              getString(R.string.notification_service_setup_toast,
                  getString(R.string.notification_service_label)), Toast.LENGTH_LONG)
              .show();
        } else {
          Toast.makeText(getActivity(),
              getString(R.string.notification_settings_not_found), Toast.LENGTH_LONG)
              .show();

        }
      }
      break;

      case DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN: {
        FragmentActivity activity = getActivity();
        AdminPolicyHelper adminPolicyHelper = new AdminPolicyHelper(activity);

        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminPolicyHelper.mAdminComponent);
        // The request goes through the activity, so result code 1001 arrives in the host
        // activity's onActivityResult, not in this fragment.
        getActivity().startActivityForResult(intent, 1001);
      }
      break;

      case Manifest.permission.REQUEST_INSTALL_PACKAGES: {
        // No toast and no grant intent for unknown-app installs.
        openInstallUnknownApps(getActivity());
      }
      break;
      default:
        // Unrecognized values are only logged; the grant intent stays cleared.
        SafeLog.debug(TAG, "outside app permission " + permission + " not handled");
    }
  }

  @SuppressWarnings("deprecation")
  private void openInstallUnknownApps(Activity activity) {
    Intent intent = new Intent();

    // From Android O, this opens the per-app unknown-sources screen for this package; earlier
    // versions get the general security settings.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
      intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
    } else {
      intent.setAction(android.provider.Settings.ACTION_SECURITY_SETTINGS);
    }

    // A missing settings screen is only logged, and the caller gets no status back.
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException ex) {
      SafeLog.error("PermissionUtils",
          new StringBuilder().append("Activity not found for the intent action - ACTION_APPLICATION_DETAILS_SETTINGS & Package -")
              .append(activity.getPackageName())
              .toString());
    }
  }

  /**
   * Returns false only when no activity handles the action; the caller then shows the not-found
   * toast.
   */
  private boolean openNotificationListenerSetting(Activity activity) {
    boolean status = true;
    try {
      Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
      // NEW_TASK and CLEAR_TASK open settings in its own fresh task. NO_HISTORY and
      // EXCLUDE_FROM_RECENTS drop that screen once the user leaves, so returning lands back in the
      // app.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_NO_HISTORY
          | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
          | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      SafeLog.error("PermissionUtils",
          new StringBuilder().append("Activity not found for the intent action - ACTION_NOTIFICATION_LISTENER_SETTINGS & Package -")
              .append(activity.getPackageName())
              .toString());
      status = false;
    }
    return status;
  }

  private boolean openOverlayPermissionSetting(Activity activity) {
    boolean status = true;
    try {
      Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
      // The package URI points the overlay screen at this app's own entry.
      intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_NO_HISTORY
          | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
          | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      SafeLog.error("PermissionUtils",
          "Activity not found for the intent action - "
              + "ACTION_MANAGE_OVERLAY_PERMISSION"
              + " & Package -" + activity.getPackageName());
      status = false;
    }
    return status;
  }

  /**
   * Missing keys default to "", so if either the title or the description is absent this returns
   * false and no rationale is shown.
   */
  public final boolean hasTitleAndDescription() {
    String titleResId = getArguments()
        .getString("pa_title_id", "");
    String description = getArguments().getString("pa_description", "");

    return !TextUtils.isEmpty(titleResId) && !TextUtils.isEmpty(description);
  }

  /**
   * The full-screen variant goes into the permission_rationale_fragment container under
   * FRAGMENT_TAG using the parent fragment manager; the dialog uses the child fragment manager.
   */
  public void showRationale(Bundle bundle) {
    if (fullScreenRationale) {
      FragmentManager fragmentManager = getFragmentManager();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      Fragment prev = new FullScreenRationaleFragment();
      prev.setArguments(bundle);
      transaction.add(R.id.permission_rationale_fragment, prev, FRAGMENT_TAG);
      transaction.commit();
    } else {
      PermissionRationaleDialog permissionRationaleDialog = new PermissionRationaleDialog();
      permissionRationaleDialog.setArguments(bundle);

      permissionRationaleDialog.show(getChildFragmentManager(), "PermissionRationaleDialog");
    }
  }

  /**
   * Subclasses hide whichever rationale they showed; handlePermissionResult calls this on the
   * holder's fragment.
   */
  public abstract void dismissRationale();

  /**
   * The flag tells the subclass whether a rationale led to this call; onActivityCreated passes
   * false.
   */
  public abstract void proceedWithPermissions(boolean rationaleTriggered);

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Bundle bundle = getArguments();

    boolean isPermissionRequired = bundle
        .getBoolean("pa_permission_before_rationale", true);
    // The rationale comes first only when the arguments set pa_permission_before_rationale to
    // false (it defaults to true) and both a title and a description are present; otherwise
    // permissions are requested directly.
    if (!isPermissionRequired && hasTitleAndDescription()) {
      showRationale(bundle);
      rationaleShown = true;
    } else {
      proceedWithPermissions(false);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle bundle = getArguments();
    // Arguments must be set before onCreate; permissions stays null if the key is absent.
    permissions = bundle.getStringArray("pa_permissions");
    fullScreenRationale = bundle.getBoolean("pa_fullscreen_rationale_request", false);
    activityCreated = bundle.getBoolean("perm_rationale_activity_created", false);
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // Empty placeholder layout; the visible UI comes from the rationale fragment or dialog.
    return inflater.inflate(R.layout.permission_rationale_empty_view, container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears both the intent and the fragment reference, so the holder keeps no link to a
    // destroyed fragment.
    OutsidePermissionHolder.setOnOutsideAppPermissionGrantedIntent(null, null);
  }

  @Override
  public void onResume() {
    super.onResume();
    if (navigateBackOnResume) {
      // Pops back through permission_main_fragment inclusive, then navigates to the return
      // destination with the same arguments. An id of 0, which is also what a missing key yields,
      // means only the pop happens.
      NavHostFragment.findNavController(PermissionRationaleMainFragment.this).popBackStack(R.id.permission_main_fragment, true);
      Bundle bundle = getArguments();
      int navId = bundle.getInt("pa_nav_return_destination_id");
      if (navId != 0) {
        NavHostFragment.findNavController(PermissionRationaleMainFragment.this).navigate(navId, bundle, null);
      }
    }
  }
}
