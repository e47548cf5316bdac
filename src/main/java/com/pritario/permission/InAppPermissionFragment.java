package com.pritario.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pritario.safesearch.R;

import app.core.SafeLog;
import app.permission.PermissionChecker;

/**
 * Fragment to handle in app runtime permissions.
 *
 * <p>This will show additional rationales, if requested, for a combination of error cases with
 * user choosing to deny permissions from the run-time permission dialog.
 */
public class InAppPermissionFragment extends PermissionRationaleMainFragment
{
	public PermissionChecker permissionHelper = new PermissionChecker();
	public boolean userAccepted;
	/**
	 * Counts resumes only after the settings page was opened; see onResume.
	 */
	public int resumeCount;
	public boolean showRationale;
	public boolean openedSettings;

	@Override
	public void proceedWithPermissions(boolean userAccepted)
	{
		this.userAccepted = userAccepted;

		if (!permissionHelper.hasAllPermissions(getActivity(), permissions))
		{
			// Captured before requesting. If the system would show a rationale now, a later denial
			// is an ordinary one, not "don't ask again".
			showRationale = permissionHelper.shouldShowRationale(getActivity(), permissions);

			// We need to request the permissions.
			requestPermissions(permissions, 1);
		}
		else
		{
			// All granted. Just finish.
			handlePermissionResult(true, null);
		}
	}

	@Override
	public void dismissRationale()
	{
		SafeLog.debug("InAppPermFragment", "onFinish() called. Finishing the inAppPermissionRequest");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
			@NonNull int[] grantResults)
	{
		if (requestCode == 1)
		{
			// Granted only if there is at least one result and every result is a grant.
			boolean permitted = grantResults.length >= 1;
			// An empty result array, as after an interrupted request, leaves permitted false.
			for (int grantResult : grantResults)
			{
				if (grantResult != PackageManager.PERMISSION_GRANTED)
				{
					permitted = false;
					break;
				}
			}
			if (permitted)
			{
				// All good. Finish.
				handlePermissionResult(true, null);
				return;
			}

			if (!userAccepted && hasTitleAndDescription())
			{
				// A rationale is available but the user has not accepted it yet. Show it once
				// and stay here for the user to decide.
				if (!rationaleShown)
				{
					showRationale(getArguments());
				}
				return;
			}

			// Either check being true means the system can still ask again, so this is a plain
			// denial rather than "don't ask again".
			if (showRationale ||
					permissionHelper.shouldShowRationale(getActivity(), this.permissions))
			{
				// Should show rationale. Return false for permission denied.
				handlePermissionResult(false, null);
				return;
			}

			/* User denied with "don't ask again" selected. Show a toast and open application
			 * permission settings page.
			 */
			final Activity activity = getActivity();
			boolean settingsOpened;
			try
			{
				// The package URI opens this app's own details page in settings.
				Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
				activity.startActivity(intent);
				settingsOpened = true;
			}
			catch (ActivityNotFoundException e)
			{
				SafeLog.error("PermissionUtils", "Activity not found for the intent action - " +
						"ACTION_APPLICATION_DETAILS_SETTINGS & Package -" + activity.getPackageName());
				settingsOpened = false;
			}

			if (settingsOpened)
			{
				// Do not finish here. We are letting user switch back to us and
				// when onResume() is called we'll check for permissions again.
				openedSettings = true;

				// Show toast to help user reach required settings.
				PermissionChecker checker = new PermissionChecker();
				// Only the first permission still denied picks the toast. If it falls in none of
				// the groups below, no toast is shown.
				String deniedPermission = "";
				for (String permission : this.permissions)
				{
					if (!checker.hasPermission(getContext(), permission))
					{
						deniedPermission = permission;
						break;
					}
				}

				switch (deniedPermission)
				{
					case "android.permission.GET_ACCOUNTS":
					case "android.permission.READ_CONTACTS":
					case "android.permission.WRITE_CONTACTS":
						Toast.makeText(getActivity().getApplicationContext(),
								R.string.tap_on_contacts_permission, Toast.LENGTH_LONG).show();
						break;
					case "android.permission.CALL_PHONE":
					case "android.permission.READ_CALL_LOG":
					case "android.permission.READ_PHONE_STATE":
					case "android.permission.USE_SIP":
					case "android.permission.PROCESS_OUTGOING_CALLS":
					case "com.android.voicemail.permission.ADD_VOICEMAIL":
						Toast.makeText(getActivity().getApplicationContext(),
								R.string.tap_on_phone_permission, Toast.LENGTH_LONG).show();
						break;
					case "android.permission.READ_EXTERNAL_STORAGE":
					case "android.permission.WRITE_EXTERNAL_STORAGE":
						Toast.makeText(getActivity().getApplicationContext(),
								R.string.tap_on_storage_permission, Toast.LENGTH_LONG)
								.show();
						break;
					default:
						break;
				}
			}
			else
			{
				Toast.makeText(getActivity(),
						getActivity().getString(R.string.system_error_dialog_body),
						Toast.LENGTH_SHORT).show();

				// Failed somehow to open application settings.
				handlePermissionResult(false, null);
			}
		}
		else
		{
			// Other request codes belong to the base class.
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Any resume with everything granted finishes successfully, including the return from
		// settings.
		if (permissionHelper.hasAllPermissions(getActivity(), permissions))
		{
			handlePermissionResult(true, null);
		}
		else if (openedSettings)
		{
			// After the settings page was opened, treat the permissions as denied
			// from the second resume on.
			if (++resumeCount > 1)
			{
				// One resume is let through, because one can arrive before the user comes back
				// from settings. The counts go 1 then 2, and the denial comes on 2.
				handlePermissionResult(false, null);
			}
		}
	}
}
