/*
 * Shows a rationale pop-up in a dialog fragment whose parent fragment is a
 * PermissionRationaleMainFragment. Its texts come from the arguments: the positive button falls
 * back to the turn-on string, and the negative button appears only when negative text is supplied.
 * Pressing positive asks the parent to proceed and sets positiveClicked before dismissing.
 * onDismiss reads that flag, so any other dismissal, including the negative button, finishes the
 * hosting PermissionRationaleActivity as cancelled.
 */
package com.pritario.permission;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pritario.safesearch.R;
import com.pritario.widgets.ButtonType;
import com.pritario.widgets.PopUpViewSpec2;

import java.util.Objects;

public class PermissionRationaleDialog extends DialogFragment
{
	/**
	 * Must be true before dismiss() is called, because onDismiss reads it to tell acceptance apart
	 * from cancellation.
	 */
	public boolean positiveClicked = false;

	@Override
	public @Nullable
	View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		// A transparent window background leaves only the pop-up view visible.
		getDialog().getWindow().
				setBackgroundDrawableResource(R.color.naw_transparent);

		String negativeButtonText = null;
		Bundle args = getArguments();
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_permission_rational_title, null);
		PopUpViewSpec2 popUpViewSpec1 = view.findViewById(R.id.popUpView_spec1);
		popUpViewSpec1.setElevation(0f);

		if (args != null)
		{
			popUpViewSpec1.setTitle(args.getString("pa_title_id"));
			// requireNonNull throws when the description key is absent instead of showing an empty
			// text.
			popUpViewSpec1.setDescription(Objects.requireNonNull(
					args.getString("pa_description")));
			String positiveButtonText = args.getString(
					"pa_positive_action",
					getString(R.string.permission_dialog_turn_on));
			negativeButtonText = args.getString("pa_negative_action");
			popUpViewSpec1.setButtonTitle(ButtonType.H_BUTTON2, positiveButtonText);
		}

		// This listener is attached even when there are no arguments; in that case the button
		// keeps its layout title.
		popUpViewSpec1.setButtonOnClickListener(ButtonType.H_BUTTON2, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((PermissionRationaleMainFragment) Objects.requireNonNull(getParentFragment())).
						proceedWithPermissions(true);

				positiveClicked = true;
				dismiss();
			}
		});
		// TextUtils.isEmpty treats both null and "" as absent, and in either case the first button
		// is left unset.
		if (!TextUtils.isEmpty(negativeButtonText))
		{
			popUpViewSpec1.setButtonTitle(ButtonType.H_BUTTON1, negativeButtonText);
			popUpViewSpec1.setButtonOnClickListener(ButtonType.H_BUTTON1,
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dismiss();
						}
					});
		}
		return view;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog)
	{
		super.onDismiss(dialog);
		// Not clicking on primary button should definitely cancel the task.
		if (!positiveClicked)
		{
			// The cast expects the parent fragment to be hosted in a PermissionRationaleActivity;
			// any other host throws ClassCastException.
			PermissionRationaleActivity activity =
					(PermissionRationaleActivity) Objects.requireNonNull(
							Objects.requireNonNull(getParentFragment()).getActivity());
			activity.finishWithResult(false, null);
		}
	}
}
