/*
 * Notification listener that finds delegate classes named in its own manifest meta-data, creates
 * each one reflectively with the application Context, and forwards every listener-service callback
 * to all of them. Delegates are built and sent onCreate inside onCreate, and the list is cleared
 * after onDestroy is forwarded. The interruption-filter, connected, hints, posted, ranking and
 * removed callbacks are re-posted to the main thread when they arrive on another thread.
 * Disconnect and channel callbacks run directly on the calling thread. Null notifications are
 * dropped before forwarding.
 */
package com.pritario.notification;

import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import androidx.annotation.RequiresApi;

import app.core.SafeLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

@RequiresApi(26)
public class NotificationService extends NotificationListenerService {

    /**
     * Filled only during onCreate, in meta-data key order, and read by every callback without
     * locking.
     */
    public final List<NotificationListener> listeners = new ArrayList<>();

    /**
     * Contract for delegates; an implementation also needs a public constructor taking a single
     * Context, or onCreate cannot instantiate it.
     */
    public interface NotificationListener {
        public void onCreate(NotificationService s);

        public void onDestroy();

        public void onInterruptionFilterChanged(int interruptionFilter);

        public void onListenerConnected();

        public void onListenerDisconnected();

        public void onListenerHintsChanged(int hints);

        public void onNotificationChannelGroupModified(String pkg, UserHandle user, NotificationChannelGroup group, int modificationType);

        public void onNotificationChannelModified(String pkg, UserHandle user, NotificationChannel channel, int modificationType);

        public void onNotificationPosted(StatusBarNotification sbn);

        public void onNotificationRankingUpdate(RankingMap rankingMap);

        public void onNotificationRemoved(StatusBarNotification sbn);
    }

    private static final String TAG = "NotificationService";

    public final boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Created lazily with double-checked locking; volatile lets other threads see the fully built
     * Handler once the reference is set.
     */
    public volatile Handler mainHandler;
    public final void runOnMainThread(Runnable r) {
        if (mainHandler == null) {
            synchronized (NotificationService.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }

        // All posts go through one main-looper Handler, so queued callbacks run in the order they
        // were posted, but only after the calling method has returned.
        mainHandler.post(r);
    }

    @Override
    public void onCreate() {
        SafeLog.debug(TAG, "onCreate");
        super.onCreate();
        // getClass() yields the runtime class, so a subclass reads the meta-data of its own
        // manifest entry.
        Class serviceClass = getClass();
        SafeLog.debug(TAG, "get component info.");
        ArrayList<String> components = new ArrayList<>();
        ComponentName cName = new ComponentName(NotificationService.this, serviceClass);
        try {
            // GET_META_DATA is required; without it info.metaData is not filled in.
            ServiceInfo info = getPackageManager().getServiceInfo(cName, PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            if (data != null) {
                for (String key : data.keySet()) {
                    Object value = data.get(key);
                    if (value != null && value instanceof String) {
                        String string = (String) value;
                        // The key is the class name and the value must equal the exact string
                        // "notification.listener"; for example, key com.example.Foo with that
                        // value is selected, while any other value or a non-string value is
                        // ignored.
                        if ("notification.listener".equals(string)) {
                            SafeLog.debug(TAG, "listener: " + key);
                            components.add(key);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The components list stays empty, so the service runs with no delegates.
            SafeLog.error(TAG, "no notification listeners injected.");
        }

        Context context = getApplicationContext();

        SafeLog.debug(TAG, "create listeners.");
        for (String component : components) {
            Class clazz = null;
            try {
                clazz = Class.forName(component);
            } catch (ClassNotFoundException e) {
                SafeLog.error(TAG, "can not create listener: " + component);
                // A missing class is skipped so the remaining components are still created.
                continue;
            }

            Object instance = null;

            try {
                // Any failure here only logs, leaving instance null so the check below reports it.
                Constructor constructor = clazz.getConstructor(Context.class);
                instance = constructor.newInstance(context);
            } catch (NoSuchMethodException e) {
                SafeLog.error(TAG, "NoSuchMethodException when getConstructor.");
            } catch (IllegalAccessException e) {
                SafeLog.error(TAG, "IllegalAccessException when newInstance.");
            } catch (InstantiationException e) {
                SafeLog.error(TAG, "InstantiationException when newInstance.");
            } catch (IllegalArgumentException e) {
                SafeLog.error(TAG, "IllegalArgumentException when newInstance.");
            } catch (InvocationTargetException e) {
                SafeLog.error(TAG, "InvocationTargetException when newInstance.");
            }

            if (instance == null) {
                SafeLog.error(TAG, "can not create instance: " + component);
            } else if (instance instanceof NotificationListener) {
                listeners.add((NotificationListener) instance);
            } else {
                // Objects that don't implement NotificationListener are created but then dropped.
                SafeLog.debug(TAG, "the class is not a listener " + instance.getClass());
            }
        }

        // Delegates receive onCreate only after every component has been tried, in registration
        // order.
        for (NotificationListener listener : listeners) {
            listener.onCreate(this);
        }
    }

    @Override
    public void onDestroy() {
        SafeLog.debug(TAG, "onDestroy");
        for (NotificationListener listener : listeners) {
            listener.onDestroy();
        }
        // Clearing after forwarding onDestroy means later callbacks reach no delegate.
        listeners.clear();
        super.onDestroy();
    }

    @Override
    public void onInterruptionFilterChanged(final int i) {
        SafeLog.debug(TAG, "onInterruptionFilterChanged");
        for (NotificationListener listener : listeners) {
            // The thread doesn't change during the loop, so every listener takes the same branch;
            // off the main thread each listener gets its own Runnable.
            if (!isMainThread()) {
                final NotificationListener fListener = listener;
                // Final copies let the anonymous Runnable capture the loop variable and the
                // argument.
                final int fi = i;
                runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        fListener.onInterruptionFilterChanged(fi);
                    }
                });
            } else {
                listener.onInterruptionFilterChanged(i);
            }
        }
    }

    @Override
    public void onListenerConnected() {
        SafeLog.debug(TAG, "onListenerConnected");
        // The superclass is notified before any delegate sees the connection.
        super.onListenerConnected();
        for (NotificationListener listener : listeners) {
            if (!isMainThread()) {
                final NotificationListener fListener = listener;
                runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        fListener.onListenerConnected();
                    }
                });
            } else {
                listener.onListenerConnected();
            }
        }
    }

    @Override
    public void onListenerDisconnected() {
        SafeLog.debug(TAG, "onListenerDisconnected");
        for (NotificationListener listener : listeners) {
            // Unlike the connect callback, this is forwarded directly on whatever thread calls it.
            listener.onListenerDisconnected();
        }
    }

    @Override
    public void onListenerHintsChanged(final int i) {
        SafeLog.debug(TAG, "onListenerHintsChanged");
        for (NotificationListener listener : listeners) {
            if (!isMainThread()) {
                final NotificationListener fListener = listener;
                final int fi = i;
                runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        fListener.onListenerHintsChanged(fi);
                    }
                });
            } else {
                listener.onListenerHintsChanged(i);
            }
        }
    }

    @Override
    public void onNotificationChannelGroupModified(String pkg, UserHandle user, NotificationChannelGroup group, int modificationType) {
        SafeLog.debug(TAG, "onNotificationChannelGroupModified");
        for (NotificationListener listener : listeners) {
            // Channel group changes are forwarded synchronously on the calling thread.
            listener.onNotificationChannelGroupModified(pkg, user, group, modificationType);
        }
    }

    @Override
    public void onNotificationChannelModified(String pkg, UserHandle user, NotificationChannel channel, int modificationType) {
        SafeLog.debug(TAG, "onNotificationChannelModified");
        for (NotificationListener listener : listeners) {
            // Channel changes are also forwarded synchronously, without main-thread posting.
            listener.onNotificationChannelModified(pkg, user, channel, modificationType);
        }
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification sbn) {
        SafeLog.debug(TAG, "onNotificationPosted");
        // A null notification returns early, so no delegate ever receives null here.
        if (sbn == null) {
            SafeLog.debug(TAG, "StatusBarNotification instance is null");
            return;
        }
        for (NotificationListener listener : listeners) {
            if (!isMainThread()) {
                final NotificationListener fListener = listener;
                runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        // sbn is captured by reference, so the delegate sees the same object later
                        // on the main thread.
                        fListener.onNotificationPosted(sbn);
                    }
                });
            } else {
                listener.onNotificationPosted(sbn);
            }
        }
    }

    @Override
    public void onNotificationRankingUpdate(final RankingMap rankingMap) {
        SafeLog.debug(TAG, "onNotificationRankingUpdate");
        for (NotificationListener listener : listeners) {
            if (!isMainThread()) {
                final NotificationListener fListener = listener;
                runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        // The ranking map is passed through unchanged to each delegate's Runnable.
                        fListener.onNotificationRankingUpdate(rankingMap);
                    }
                });
            } else {
                listener.onNotificationRankingUpdate(rankingMap);
            }
        }
    }

    @Override
    public void onNotificationRemoved(final StatusBarNotification sbn) {
        SafeLog.debug(TAG, "onNotificationRemoved");
        // Mirrors the posted callback: a null notification is logged and not forwarded.
        if (sbn == null) {
            SafeLog.debug(TAG, "StatusBarNotification instance is null");
            return;
        }
        for (NotificationListener listener : listeners) {
            if (!isMainThread()) {
                final NotificationListener fListener = listener;
                runOnMainThread(new Runnable() {

                    @Override
                    public void run() {
                        fListener.onNotificationRemoved(sbn);
                    }
                });
            } else {
                listener.onNotificationRemoved(sbn);
            }
        }
    }
}
