/*
 * Reports a notification-access grant to the outside-permission flow. When the notification
 * listener connects, it calls the inherited onOutsideAppPermissionGranted with the context passed
 * to the constructor. Every other notification callback is empty, so posted, removed, ranking and
 * channel events are ignored. onDestroy clears the context, so a connection after that passes
 * null.
 */
package com.pritario.permission;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.pritario.notification.NotificationService;

import app.core.SafeLog;
import app.permission.OutsidePermissionHolder;

public class NotificationAccessListener extends OutsidePermissionHolder implements
		NotificationService.NotificationListener
{
	/**
	 * Set by the constructor and cleared in onDestroy; onListenerConnected is its only reader.
	 */
	private Context mContext;

	public NotificationAccessListener(Context context)
	{
		mContext = context;
	}

	@Override
	public void onCreate(NotificationService service)
	{

	}

	@Override
	public void onNotificationPosted(StatusBarNotification statusBarNotification)
	{

	}

	@Override
	public void onNotificationRemoved(StatusBarNotification statusBarNotification)
	{

	}

	@Override
	public void onNotificationRankingUpdate(NotificationListenerService.RankingMap rankingMap)
	{

	}

	@Override
	public void onListenerConnected()
	{
		SafeLog.debug(TAG, "NotificationListener Service connected");

		// A listener connection is taken as the grant, and the report is repeated on every
		// connection.
		onOutsideAppPermissionGranted(mContext);
	}

	@Override
	public void onListenerHintsChanged(int i)
	{

	}

	/**
	 * A disconnection neither revokes nor reports anything.
	 */
	@Override
	public void onListenerDisconnected()
	{

	}

	@Override
	public void onInterruptionFilterChanged(int interruptionFilter)
	{

	}

	@Override
	public void onNotificationChannelModified(String s, UserHandle userHandle,
			NotificationChannel notificationChannel, int i)
	{

	}

	@Override
	public void onNotificationChannelGroupModified(String s, UserHandle userHandle,
			NotificationChannelGroup notificationChannelGroup, int i)
	{

	}

	@Override
	public void onDestroy()
	{
		mContext = null;
	}

	/**
	 * Tag for the connection debug log.
	 */
	private static final String TAG = "PermNotifListener";
}
