/*
 * An embeddable form of the permission flow. It inflates the activity_permission layout and, once
 * the view exists, picks a handler fragment from the pa_permissions argument and adds it as a
 * child under the tag PermissionRationaleFragmentTag. When allPermissionsDeclared is true, a
 * single permission gets OutsideAppPermissionFragment and several get
 * MultipleOutsideAppPermissionFragment. Otherwise InAppPermissionFragment handles them.
 */
package com.pritario.permission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritario.safesearch.R;

import app.permission.PermissionChecker;

public class PermissionRationaleFragment extends Fragment
{

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		// Inflated with a null parent, so layout parameters are not taken from the container.
		return inflater.inflate(R.layout.activity_permission, null);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		Bundle args = getArguments();
		String[] permissions = args.getStringArray("pa_permissions");
		// The handler receives this same bundle, so it reads the same keys that this fragment
		// received.
		Fragment permissionRationaleFragment;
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

		// Add permissions as params and show the appropriate fragment.
		permissionRationaleFragment.setArguments(args);

		// Uses the child manager, so the handler is created and destroyed together with this
		// fragment.
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = manager.beginTransaction();
		fragmentTransaction.replace(R.id.permission_activity_empty_view, permissionRationaleFragment, "PermissionRationaleFragmentTag");
		fragmentTransaction.commit();
	}
}
