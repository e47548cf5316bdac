/*
 * Shows a battery-optimisation pop-up whose description is formatted with the app name. Its
 * horizontal button sends the user to the system request that exempts this package from battery
 * optimisation. The activity finishes once the button is handled, whether or not the system screen
 * could be started.
 */
package com.pritario.permission;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.pritario.safesearch.R;
import com.pritario.widgets.PopUpViewSpec2;

import app.core.SafeLog;

public class BatteryOptimizationFragmentActivity extends FragmentActivity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Has to be requested before setContentView, so it sits directly after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.fragment_battery_optimization);

		final PopUpViewSpec2 popUpViewSpec1 = findViewById(R.id.battery_optimisation);
		popUpViewSpec1.setDescription(
				getResources().getString(R.string.battery_optimisation_sub_title, getString(R.string.app_name)));

		findViewById(R.id.horizontal_button_1).setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		// Only horizontal_button_1 is given this listener; any other id falls to the default case
		// and is ignored.
		switch (view.getId())
		{
		case R.id.horizontal_button_1:

			// Ask the system to exempt this app from battery optimization.
			final String packageName = getPackageName();
			try
			{
				// The data URI takes the form package:<this package name>, so the request applies
				// to this app only.
				final Intent disableBatteryOptimizationIntent = new Intent(
						Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
						Uri.parse("package:" + packageName));
				startActivity(disableBatteryOptimizationIntent);
			}
			catch (ActivityNotFoundException e)
			{
				// When no activity handles the action, the error is only logged and the flow still
				// reaches finish below.
				SafeLog.error("PermissionUtils", "Activity not found for the intent action - " +
						"ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS & Package -" + packageName);
			}
			// Runs on both the started and the failed path, so after the click this screen always
			// closes.
			finish();
			break;
		default:
			break;
		}
	}
}
