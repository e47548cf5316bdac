/*
 * Connects an accessibility service's lifecycle to the outside-permission flow. When the service
 * connects, it reports the grant through the inherited onOutsideAppPermissionGranted, using the
 * application context captured in onCreate. All other callbacks do nothing, and isMonitoredApp
 * returns false for every component.
 */
package com.pritario.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.view.accessibility.AccessibilityEvent;

import com.lanretro.accessibilityhelper.AccessibilityServiceListener;
import com.lanretro.mobilesecurity.appadvisor.ScanAccessibilityService;

import app.core.SafeLog;
import app.permission.OutsidePermissionHolder;

public class AccessibilityListener extends OutsidePermissionHolder implements AccessibilityServiceListener
{
	private Context mContext;
	private static final String TAG = "PermAccessListener";


	@Override
	public void onEnterApp(ComponentName componentName)
	{
	}

	@Override
	public void onExitApp(ComponentName componentName)
	{
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent)
	{
	}

	@Override
    public boolean isMonitoredApp(final ComponentName componentToCheck)
	{
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	}

	@Override
	public void onCreate(ScanAccessibilityService applicationContext)
	{
		// Keeps the application context for the grant report made later in onServiceConnected.
		mContext = applicationContext.getApplicationContext();
	}

	@Override
	public void onServiceConnected()
	{
		SafeLog.debug(TAG, "accessibility service connected");

		// Depends on onCreate having run first; before that, or after onDestroy, mContext is null
		// here.
		onOutsideAppPermissionGranted(mContext);
	}

	@Override
	public void onDestroy()
	{
		// Drops the context so nothing is held once the service is gone.
		mContext = null;
	}
}
