/*
 * Builds a full-screen rationale page from the fragment arguments: action-bar text, icon resource
 * id, title, description and button text. Its two buttons are routed to the fragment tagged
 * PermissionRationaleFragmentTag. The primary button continues the request with
 * proceedWithPermissions(true), and the close button reports a denial through
 * handlePermissionResult(false, null).
 */
package com.pritario.permission;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pritario.safesearch.R;
import com.pritario.widgets.PageSpec2;

public class FullScreenRationaleFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Precondition: arguments are set before the view is created, because every value on this
		// page is read from them.
		Bundle args = getArguments();
		View fragmentView = inflater.inflate(R.layout.fragment_permission_setup, container, false);

		PageSpec2 pageSpec2 = fragmentView.findViewById(R.id.permission_rationale);

		// With no action-bar text, the bar is hidden rather than shown empty.
		if (args.getString("pa_fullscreen_action_bar_text") != null)
		{
			pageSpec2.setActionBarTitleText(
					args.getString("pa_fullscreen_action_bar_text"));
		}
		else
		{
			pageSpec2.setActionBarVisibility(false);
		}

		// The icon key holds a drawable resource id, which is resolved against this fragment's
		// context.
		pageSpec2.setIcon(
				androidx.core.content.ContextCompat.getDrawable(getContext(), (args.getInt(
						"pa_fullscreen_icon_resid"))));
		pageSpec2.setTitle(args.getString("pa_title_id"));
		pageSpec2.setSubTitle(args.getString("pa_description"));
		pageSpec2.setPrimaryButtonText(
				args.getString("pa_fullscreen_action_button_text"));
		// The handler is looked up by tag in this fragment's manager, so a
		// PermissionRationaleMainFragment must be registered there under that tag or the cast and
		// call fail.
		pageSpec2.setPrimaryButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Accept button clicked
				((PermissionRationaleMainFragment) getFragmentManager().
						findFragmentByTag("PermissionRationaleFragmentTag"))
						.proceedWithPermissions(true);
			}
		});
		// Closing counts as a denial and sends no list of granted permissions.
		pageSpec2.setModalCloseButtonOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Close button clicked
				((PermissionRationaleMainFragment) getFragmentManager().
						findFragmentByTag("PermissionRationaleFragmentTag"))
						.handlePermissionResult(false, null);
			}
		});

		return fragmentView;
	}
}
