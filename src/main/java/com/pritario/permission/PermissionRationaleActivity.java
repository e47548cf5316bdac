package com.pritario.permission;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritario.safesearch.R;

import app.permission.PermissionChecker;

/**
 * An activity to handle permissions and show a rationale if needed.
 *
 * <p>This is a public entry point to the permission architecture and flow.
 *
 * On finishing, this activity will have the following return codes:
 * <code>
 * RESULT_OK: The requested permissions have been granted.
 *
 * RESULT_CANCELED: The requested permissions have not all been granted.
 * </code>
 */
public class PermissionRationaleActivity extends AppCompatActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Orientation is locked to portrait on every release except Android 8.0 (API 26).
		if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_permission);

		// Get permissions to process.
		Bundle bundle = getIntent().getExtras();
		// Extras are required; a launch without them throws here.
		String[] permissions = bundle.getStringArray("pa_permissions");

		if (permissions == null || permissions.length <= 0)
		{
			// Nothing to request counts as success, with no granted list in the result.
			finishWithResult(true, null);
			return;
		}

		Fragment permissionRationaleFragment;
		// Declared permissions go to the outside-app fragments, single or multiple by count.
		// Anything else goes to the runtime request path.
		if (PermissionChecker.allPermissionsDeclared(permissions))
		{
			if (permissions.length == 1)
			{
				permissionRationaleFragment = new OutsideAppPermissionFragment();
			}
			else
			{
				permissionRationaleFragment = new MultipleOutsideAppPermissionFragment();
			}
		}
		else
		{
			permissionRationaleFragment = new InAppPermissionFragment();
		}

		/**
		 * Set the boolean parameter to true which indicates that the construction of this
		 * activity was
		 * completed successfully
		 */
		bundle.putBoolean("perm_rationale_activity_created", true);
		// Add permissions as params and show the appropriate fragment.
		permissionRationaleFragment.setArguments(bundle);

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		// Child screens look this fragment up by this tag, so it must match theirs.
		fragmentTransaction.replace(R.id.permission_activity_empty_view, permissionRationaleFragment, "PermissionRationaleFragmentTag");
		fragmentTransaction.commit();
	}

	/**
	 * This method first processes the return permissions to send back and then finishes the
	 * activity with the result code
	 */
	public void finishWithResult(@NonNull boolean success, @Nullable String[] permissions)
	{
		int resultCode = success ? RESULT_OK : RESULT_CANCELED;

		// With no list, the result carries no data. Callers must allow the granted-permissions
		// extra to be absent.
		if (permissions == null)
		{
			setResult(resultCode);
		}
		else
		{
			Intent data = new Intent();
			data.putExtra(
					"pa_return_intent_for_granted_permissions",
					permissions);
			setResult(resultCode, data);
		}
		super.finish();
	}
}
