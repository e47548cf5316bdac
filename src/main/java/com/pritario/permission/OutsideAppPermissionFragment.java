package com.pritario.permission;

import app.permission.OutsidePermissionHolder;
import app.permission.PermissionCallback;
import app.permission.PermissionChecker;
import app.core.SafeLog;

/**
 * Fragment to handle permission requests which are outside the app like Accessibility,
 * Notification access etc.
 * <p>
 * Only one outside permission can be requested here.
 */
public class OutsideAppPermissionFragment extends PermissionRationaleMainFragment implements
		PermissionCallback
{
	public boolean permissionRequested;
	public boolean resumedOnce;

	@Override
	public void proceedWithPermissions(boolean userAccepted)
	{
		// Only the first entry is handled. The activity picks this fragment only for single-entry
		// lists.
		final String permission = permissions[0];

		if (!PermissionChecker.isPermissionGranted(getContext(), permission))
		{
			openOutsideAppPermission(permission);
			permissionRequested = true;
		}
		else
		{
			// Already has permission. Return true.
			handlePermissionResult(true, null);
		}
	}

	@Override
	public void dismissRationale()
	{
		// Starts the follow-up intent once, then clears it so it is never started twice.
		if (OutsidePermissionHolder.getOnOutsideAppPermissionGrantedIntent() != null && context != null)
		{
			context.startActivity(
					OutsidePermissionHolder.getOnOutsideAppPermissionGrantedIntent());
			OutsidePermissionHolder.setOnOutsideAppPermissionGrantedIntent(null, null);
		}
	}

	@Override
	public void onPermissionGranted()
	{
		handlePermissionResult(true, null);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (PermissionChecker.isPermissionGranted(getContext(), permissions[0]))
		{
			// Permission granted. We can return true.
			handlePermissionResult(true, null);
		}
		// Return not granted only when the permission was requested from here and this
		// screen has already been resumed once before.
		else if (permissionRequested & resumedOnce)
		{
			SafeLog.debug("OAPermissionFragment",
					"permission has been already presented to user ! Either user switched back " +
							"or denied e.g. Ignore Battery Optimization");
			handlePermissionResult(false, null);
		}
		else
		{
			// The first resume without a grant only arms the check. The resume on return from the
			// opened page then reports denial.
			resumedOnce = true;
		}
	}
}
