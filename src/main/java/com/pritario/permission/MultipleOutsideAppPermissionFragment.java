package com.pritario.permission;

import android.content.Intent;

import androidx.annotation.NonNull;

import app.permission.PermissionCallback;
import app.permission.PermissionChecker;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Walks the outside-app permissions one at a time. It leaves the app for each settings page and
 * continues the walk from onResume.
 */
public class MultipleOutsideAppPermissionFragment extends PermissionRationaleMainFragment implements
		PermissionCallback
{
	/**
	 * Number of entries already visited. The next request starts here, and
	 * permissions[permissionIndex - 1] is the one last opened.
	 */
	public int permissionIndex;
	public boolean wasResumed;

	@Override
	public void proceedWithPermissions(boolean userAccepted)
	{
		requestFromIndex(permissions, permissionIndex);
	}

	@Override
	public void dismissRationale()
	{
		if (getArguments().containsKey(
				"pa_intent_on_multiple_permission_grant"))
		{
			final Intent intent = getArguments().getParcelable(
					"pa_intent_on_multiple_permission_grant");
			if (intent != null)
			{
				context.startActivity(intent);
			}
		}
	}

	public final void finishWithGrantedPermissions(@NonNull boolean finishSuccessful)
	{
		Set<String> grantedPermissions = new HashSet<>();
		for (String permission : permissions)
		{
			if (PermissionChecker.isPermissionGranted(context, permission))
			{
				grantedPermissions.add(permission);
			}
		}
		// Returns only the granted subset, in set order rather than request order.
		handlePermissionResult(finishSuccessful,
				Arrays.copyOf(grantedPermissions.toArray(), grantedPermissions.size(),
						String[].class));
	}

	/**
	 * Requests the outside app permissions one by one, starting at the given index.
	 */
	public final void requestFromIndex(String permissions[], int startIndex)
	{
		boolean launchSettings = false;
		for (int index = startIndex; index < permissions.length; ++index)
		{
			String permission = permissions[index];
			// Counts the entry whose settings page is opened too, so index - 1 names it on return.
			// E.g. [A, B, C] with A granted and B not: the index ends at 2 and B is opened.
			++permissionIndex;
			if (!PermissionChecker.isPermissionGranted(context, permission))
			{
				openOutsideAppPermission(permission);
				launchSettings = true;
				// we need to break here because when we will call requestPermission,
				// the app will goto the background and it onResume will again call
				// the same function. So here we will only process for one permission
				// and return from here. Then from onResume it will go the
				// next permission or if it has finished processing, then it will
				// return the grant result.
				break;
			}
		}

		// The list was walked with all remaining entries already granted, so finish now instead of
		// waiting for a resume.
		if (!launchSettings && permissionIndex >= permissions.length)
		{
			finishWithGrantStatus();
		}
	}

	public void finishWithGrantStatus()
	{
		if (permissionIndex >= permissions.length)
		{
			boolean finishSuccessful = true;
			for (String permission : permissions)
			{
				if (!PermissionChecker.isPermissionGranted(context, permission))
				{
					finishSuccessful = false;
					break;
				}
			}
			if (finishSuccessful)
			{
				finishWithGrantedPermissions(true);
			}
			else
			{
				finishWithGrantedPermissions(false);
			}
		}
		else
		{
			// If permission granted for any permission request in between continue.
			String permission = permissionIndex > 0 ? permissions[permissionIndex - 1] : null;
			if (permission != null && PermissionChecker.isPermissionGranted(context, permission))
			{
				requestFromIndex(permissions, permissionIndex);
			}
			else
			{
				// The last opened permission is still not granted. Stop and return whatever subset
				// is granted.
				finishWithGrantedPermissions(false);
			}
		}
	}

	@Override
	public void onPermissionGranted()
	{
		// The page opened last was granted: go on with the rest of the walk.
		finishWithGrantStatus();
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
		// The first resume only sets the flag. Later ones mean the user came back from a settings
		// page.
		if (wasResumed && !navigateBackOnResume && permissionIndex > 0)
		{
			finishWithGrantStatus();
		}
		else
		{
			wasResumed = true;
		}
	}
}
