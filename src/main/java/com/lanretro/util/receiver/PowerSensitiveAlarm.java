/*
 * Base receiver that decides whether a periodic job may run and re-arms a single AlarmManager
 * alarm for the next check. Subclasses supply the preference file and keys, the due test, the job
 * bodies and logging. onReceive stores the application context and battery state, then calls
 * checkSchedule. checkSchedule reads the interval and the last run time, then picks one path: a
 * delayed first run on a background thread, an immediate run, or a postponement to the same time
 * of day on a later day.
 */
package com.lanretro.util.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.util.Log;

import java.util.Date;

/**
 * Scheduled job to run or re-schedule the scheduled job according to the scheduled time, used for Power Sensitive App Alarms.
 */
public abstract class PowerSensitiveAlarm extends BroadcastReceiver {

    /**
     * Set by onReceive; checkSchedule, setAlarm and both preference helpers dereference it, so
     * they must run after it is set.
     */
    public Context context;

    /**
     * Static and volatile, so it is shared by every subclass. It stays true while the delayed
     * first-run thread is pending, so another check does not start a second one.
     */
    public static volatile boolean initRunning = false;

    /**
     * Called with the computed due time and required both for the first run and for a normal run.
     */
    public abstract boolean isDue(long timerNow);

    /**
     * setAlarm compares this with the new time and skips re-arming when they match.
     */
    public abstract long getScheduledTime();

    public abstract void saveScheduledTime(long timerNow);

    public abstract String getEnabledKey();

    public abstract String getIntervalKey();

    public abstract String getPrefsName();

    public abstract String getLogTag();

    public abstract long getInitDelay();

    public abstract void runInitJob();

    public abstract void startJob();

    public abstract void logPostpone();

    public abstract Class<? extends PowerSensitiveAlarm> getReceiverClass();

    /**
     * Static, so values from earlier battery broadcasts survive across receiver instances; 0 means
     * no level seen yet.
     */
    public static int batteryLevel;
    public static boolean charging;

    /**
     * Example: a level of 15 while unplugged is low, and a level of 0 is never low.
     */
    public static boolean isLowBattery() {
        return 0 < batteryLevel && batteryLevel <= 20 && !charging;
    }

    public void checkSchedule() {
        // Days to milliseconds, for example 7 gives 604,800,000; 0 means disabled.
        long intervalMillis = getIntervalDays(context) * 1000L * 3600L * 24L;

        if (intervalMillis == 0) {  // Job disabled
            setAlarm(0);
            return;
        }

        // This is 0 when no run has ever been recorded.
        long timerLast = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getLong("last_scheduled_time", 0);
        long dueTime = timerLast + intervalMillis;
        long timerNow = new Date().getTime();

        boolean canRun = false;

        // && binds tighter than ||, so this branch runs when nothing was recorded, or when the
        // first run never finished and no first-run thread is pending. The due test still uses the
        // old timerLast, and canRun stays false here.
        if (timerLast <= 0 || !context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getBoolean("initRunFinished", false) && !initRunning) {
            saveLastScheduled(timerNow);

            if (isDue(dueTime)) {
                Log.i(getLogTag(), "First time of App run, run job " + ((double) getInitDelay()) / 60000d + " minutes later.");

                // Set before the thread starts so a concurrent check skips this branch.
                initRunning = true;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(getInitDelay());
                            runInitJob();
                            // Reached only when runInitJob returns normally; an interrupted sleep
                            // skips both the job and the flag.
                            setInitRunFinished(true);
                        } catch (InterruptedException e) {
                            // ignore.
                        } finally {
                            initRunning = false;
                        }
                    }

                }.start();
            }
        } else {
            // For a daily interval, the job runs once now has passed the due time, or once the
            // clock is more than a day before the last run, unless the battery is low.
            if (getIntervalDays(context) == 1) {
                // 一天更新一次
                if ((timerNow < dueTime && timerNow >= timerLast - 1000L * 3600L * 24 || isLowBattery())) {
                    // 1. Not yet due
                    // 2. Low battery
                } else {
                    canRun = true;
                }
            } else {
                // 其它更新频率
                if (timerNow >= dueTime - 1000L * 3600L * 24 && timerNow <= dueTime + 1000L * 3600L * 24 * 3) {
                    if (charging) {
                        canRun = true;
                        Log.i(getLogTag(), "Around schedule (-1 ~ +3) time, and battery is charging, do scheduled job");
                    }
                } else {
                    // Outside the window, the job runs when more than three days late or when the
                    // clock is more than a day before the last run, unless the battery is low.
                    if (timerNow >= timerLast - 1000L * 3600L * 24 && timerNow < dueTime + 1000L * 3600L * 24 * 3 || isLowBattery()) {
                        // 1. Earlier than the scheduled update time
                        // 2. Low battery
                    } else {
                        canRun = true;
                        Log.i(getLogTag(), "Schedule job was delayed 3 days, do scheduled job");
                    }
                }
            }

        }

        // The subclass test is applied on top of canRun; both must hold.
        boolean due = isDue(dueTime);

        if (canRun && due) {    // Update now
            startJob();
            saveLastScheduled(timerNow);
            // The next due time counts from this run, not from the old due time.
            dueTime = timerNow + intervalMillis;    // reset next update date
            setInitRunFinished(true);

        } else {
            // Overdue but not run: the due time moves forward by whole days and keeps its time of
            // day. Example: due at 10:00, now 15:00 the same day, so next = now + 24h − 5h, which
            // is 10:00 the following day.
            if (timerNow >= dueTime) {
                // Not available, move the next update date to the next full day after the due time.
                long nextDueTime = timerNow + 1000L * 3600L * 24 - (timerNow - dueTime) % (1000L * 3600L * 24);
                long postponeLogTime = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).getLong("last_postpone_log_time", 0);

                // Recording the due time already handled means each missed due time is logged at
                // most once, and never before a first run time exists.
                if (postponeLogTime != dueTime && timerLast > 0) {
                    if (due) {
                        logPostpone();  // Log only when the scheduled update is postponed
                    }

                    // Only log once
                    SharedPreferences.Editor editor = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
                    editor.putLong("last_postpone_log_time", dueTime);
                    editor.commit();
                }

                dueTime = nextDueTime;
            }
        }

        // For weekly or monthly runs the alarm fires a day early, so the charging window can be
        // caught, but only if that moment is still in the future.
        if (getIntervalDays(context) != 1) {
            // Wake up one day before the due time when the interval is longer than one day
            long checkTime = dueTime - 1000L * 3600L * 24;
            if (checkTime > timerNow) {
                dueTime = checkTime;
            }
        }

        setAlarm(dueTime);
    }

    /**
     * A disabled job gives 0. Setting 0 gives 1 day, 1 gives 7 and 2 gives 30. An absent setting
     * reads as 1, so it gives 7, and any other value also gives 7.
     */
    public int getIntervalDays(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);

        if (!prefs.getBoolean(getEnabledKey(), true)) {
            return 0;
        }

        int frequency = prefs.getInt(getIntervalKey(), 1);

        switch (frequency) {
            case 0:
                return 1;
            case 1:
                return 7;
            case 2:
                return 30;
        }

        return 7;   // Default 1 week
    }

    /**
     * Storing the time first makes repeat calls with the same value no-ops. The PendingIntent uses
     * an explicit receiver class and request code 0, so set replaces and cancel removes the same
     * alarm.
     */
    public void setAlarm(long dueTime) {
        if (getScheduledTime() == dueTime) {
            return;
        }

        saveScheduledTime(dueTime);

        Intent intent = new Intent(context, getReceiverClass());
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (dueTime == 0) {
            am.cancel(pi);
            Log.i(getLogTag(), "Cancel alarm");
        } else {
            // RTC alarms do not wake a sleeping device; they are delivered when it next wakes.
            am.set(AlarmManager.RTC, dueTime, pi);
            Date dateTime = new Date(dueTime);
            Log.i(getLogTag(), "Reset alarm to date:" + dateTime.toLocaleString());
        }
    }

    @Override
    public void onReceive(Context autoContext, Intent intent) {
        // The application context outlives this broadcast, which the first-run thread needs when
        // it later writes preferences.
        this.context = autoContext.getApplicationContext();
        final String action = intent.getAction();

        // The alarm's own intent carries no action, so a null action means the scheduled check
        // fired.
        if(action == null) {
            checkSchedule();
            return;
        }

        if (action.equals(Intent.ACTION_TIME_CHANGED)) {
            Log.i(getLogTag(), "Received time changed broadcast");
            checkSchedule();
            return;
        }

        // Battery broadcasts: remember the battery level and charging state
        batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, batteryLevel);

        if (intent.hasExtra(BatteryManager.EXTRA_PLUGGED)) {
            charging = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        }

        // Only plugging in triggers a recheck, since charging is what opens the run window.
        if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
            checkSchedule();
        }
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the next check reads it.
     */
    public void setInitRunFinished(boolean finished) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean("initRunFinished", finished);
        editor.commit();
    }

    public void saveLastScheduled(long timerNow) {
        SharedPreferences.Editor editor = context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE).edit();
        editor.putLong("last_scheduled_time", timerNow);
        editor.commit();
    }

}
