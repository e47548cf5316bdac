/*
 * Opens the system accessibility settings and, when ScanAccessibilityService is not yet enabled,
 * records the start time and the caller's PendingIntent. It then sets a one-minute RTC alarm that
 * broadcasts back to this receiver. finishAccessibilityServiceSetup, called directly or from
 * onReceive when the alarm fires, sends the caller's intent if less than a minute has passed and
 * cancels it otherwise. It then cancels the alarm and clears the state. The alarm carries that
 * state in a Bundle extra because the instance handling the broadcast has none of its own.
 */
package com.lanretro.accessibilityhelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * AccessibilitySetupHelper is used for setup accessibility and cancellation might be needed after service setup period.
 */
public class AccessibilitySetupHelper extends BroadcastReceiver
{
    // The Accessibility service setup window.
    private static final int SERVICE_SETUP_TIMEOUT = 60 * 1000;

    /**
     * Holds the setup start time and the caller's callback; both travel as plain values in the
     * alarm intent's extra.
     */
    public static class AccessibilityServiceSetup implements Parcelable
    {
        public static final Parcelable.Creator<AccessibilityServiceSetup> CREATOR = new Parcelable.Creator<AccessibilityServiceSetup>(){
            @Override
            public AccessibilityServiceSetup createFromParcel (Parcel in)
            {
                return new AccessibilityServiceSetup(in);
            }

            @Override
            public AccessibilityServiceSetup[] newArray (int size)
            {
                return new AccessibilityServiceSetup[size];
            }
        };
        /**
         * Compared with SERVICE_SETUP_TIMEOUT to decide between sending and cancelling
         * pendingIntent.
         */
        public long time;  // Current time at setup
        /**
         * The caller's callback: sent when setup finishes within the window, cancelled after it.
         */
        public PendingIntent pendingIntent;

        public AccessibilityServiceSetup ()
        {
        }

        @Override
        public int describeContents ()
        {
            return 0;
        }

        @Override
        public void writeToParcel (Parcel dest, int flags)
        {
            dest.writeLong(time);
            dest.writeParcelable(pendingIntent, flags);
        }

        /**
         * Reads must follow writeToParcel's order: the long first, then the PendingIntent.
         */
        public AccessibilityServiceSetup (Parcel in)
        {
            time = in.readLong();
            pendingIntent = (PendingIntent) in.readParcelable(AccessibilityServiceSetup.class.getClassLoader());
        }
    }

    /**
     * Application context from the one-argument constructor or onReceive; it must be set before
     * setupAccessibilityService runs.
     */
    private Context mContext;

    /**
     * Non-null only between starting a setup and finishing it.
     */
    private AccessibilityServiceSetup mAccessibilityServiceSetup;

    /**
     * Used by the system to deliver the alarm broadcast.
     */
    public AccessibilitySetupHelper()
    {
    }

    /**
     * @param context non-null Context
     */
    public AccessibilitySetupHelper(Context context)
    {
        mContext = context.getApplicationContext();
    }

    /**
     * Example: setup at time T schedules the broadcast for T + 60000. Request code 0 with
     * FLAG_UPDATE_CURRENT means a repeated setup replaces the pending broadcast's extras instead
     * of adding a second one. The bundle keys must match those read in onReceive.
     */
    private void startFinishAlarm ()
    {
        Intent intent = new Intent(mContext, AccessibilitySetupHelper.class);
        Bundle setup = new Bundle();
        setup.putLong("time", mAccessibilityServiceSetup.time);
        setup.putParcelable("pendingIntent", mAccessibilityServiceSetup.pendingIntent);
        intent.putExtra("mAccessibilityServiceSetup", setup);
        PendingIntent  pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);

        // RTC does not wake the device, so the broadcast may arrive later than the deadline.
        alarm.set(AlarmManager.RTC,
                System.currentTimeMillis() + SERVICE_SETUP_TIMEOUT, pendingIntent);
    }

    /**
     * PendingIntent matching ignores extras, so this intent identifies the same broadcast that
     * startFinishAlarm scheduled. The alarm and the PendingIntent itself are both cancelled.
     */
    private void stopFinishAlarm ()
    {
        Intent intent = new Intent(mContext, AccessibilitySetupHelper.class); // To detect onReceive
        intent.putExtra("mAccessibilityServiceSetup", mAccessibilityServiceSetup);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Example: time 1000 and now 62000 give 61000 > 60000, so the callback is cancelled; now 30000
     * gives 29000, so it is sent.
     */
    public void finishAccessibilityServiceSetup ()
    {
        if (mAccessibilityServiceSetup == null)
            return;

        try
        {
            if (System.currentTimeMillis() - mAccessibilityServiceSetup.time > SERVICE_SETUP_TIMEOUT)
                mAccessibilityServiceSetup.pendingIntent.cancel();
            else
                mAccessibilityServiceSetup.pendingIntent.send();
        }
        catch (PendingIntent.CanceledException e)
        {
        }

        // Runs in both branches so that finishing before the deadline also removes the pending
        // alarm.
        stopFinishAlarm();
        mAccessibilityServiceSetup = null;
    }

    @Override
    public void onReceive (Context context, Intent intent){
        // The instance receiving the alarm has no fields from the one that set it, so all state is
        // rebuilt from the intent extra.
        mContext = context.getApplicationContext();
        Bundle setup = intent.getBundleExtra("mAccessibilityServiceSetup");
        mAccessibilityServiceSetup = null;
        if (setup != null) {
            mAccessibilityServiceSetup = new AccessibilityServiceSetup();
            mAccessibilityServiceSetup.time = setup.getLong("time");
            mAccessibilityServiceSetup.pendingIntent = (PendingIntent) setup.getParcelable("pendingIntent");
        }
        finishAccessibilityServiceSetup();
    }

    /**
     * Returns false only when the settings screen cannot be opened, and true otherwise, even when
     * the service was already enabled, in which case no alarm is set. Throws
     * IllegalArgumentException for a null pendingIntent.
     */
    public boolean setupAccessibilityService(PendingIntent pendingIntent){
        if (pendingIntent == null)
            throw new IllegalArgumentException();
        mAccessibilityServiceSetup = null;
        if (AccessibilityHelper.launchAccessibilitySettings(mContext)) {
            if (!AccessibilityHelper.isAccessibilityServiceEnabled(mContext, mContext.getPackageName())) {
                mAccessibilityServiceSetup = new AccessibilityServiceSetup();
                mAccessibilityServiceSetup.time = System.currentTimeMillis();
                mAccessibilityServiceSetup.pendingIntent = pendingIntent;
                startFinishAlarm();
            }
            return true;
        }
        return false;
    }
}
