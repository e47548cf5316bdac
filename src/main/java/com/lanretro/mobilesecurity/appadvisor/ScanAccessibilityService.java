/*
 * Hosts accessibility listeners that are plugged in through manifest meta-data and tells each one
 * when the foreground app it monitors is entered or left. onCreate instantiates every class
 * registered with the value "accessibility.listener" and calls its onCreate. It then builds the
 * ActivityTracker that onAccessibilityEvent queries. On Android 8 it first empties the framework's
 * AccessibilityNodeInfo pool through reflection. onServiceConnected sets the event filter and
 * forwards the call, and onDestroy tears the listeners down. The shared listener map holds, for
 * each listener, the component it last entered, or null while it is outside its monitored app.
 */
package com.lanretro.mobilesecurity.appadvisor;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityWindowInfo;

import com.lanretro.accessibilityhelper.AccessibilityAsyncTask;
import com.lanretro.accessibilityhelper.AccessibilityServiceListener;
import com.lanretro.accessibilityhelper.ActivityTracker;
import com.lanretro.accessibilityhelper.Utils;

import app.core.SafeLog;
import app.text.StringHelpers;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * To register/unregister an AccessibilityService, the configure file is required.
 * All accessibility listeners should be registered as meta-data in configure file with
 * key name is class full name and value name is "accessibility.listener". For example:
 * <service android:name="your service" >
 *     ...
 *     <!-- register accessibility listeners. -->
 *     <meta-data android:name="<the class full name>" android:value="accessibility.listener" />
 * </service>
 *
 */
@TargetApi(14)
public class ScanAccessibilityService extends AccessibilityService implements ActivityTracker.ActiveWindowProvider {
    private static final String TAG = "AccessibilityService";

    /**
     * Each value is the ComponentName last passed to that listener's onEnterApp, or null. onCreate
     * replaces the whole map, so entries added before then are lost.
     */
    public Map<AccessibilityServiceListener, ComponentName> mAccessibilityServiceListeners = new HashMap<>();

    /**
     * Created only at the end of onCreate, so onAccessibilityEvent depends on onCreate having
     * completed.
     */
    public ActivityTracker mActivityTracker;

    @Override
    public int getActiveWindowId() {
        // Listing windows depends on FLAG_RETRIEVE_INTERACTIVE_WINDOWS, which onServiceConnected
        // requests.
        List<AccessibilityWindowInfo> windows = getWindows();
        for (AccessibilityWindowInfo w : windows) {
            if (w.isActive()) {
                return w.getId();
            }
        }
        // Falls back to 0 when no window reports itself active, including when the list is empty.
        return 0;
    }

    @TargetApi(16)
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

		/*
         * TODO: improve this for multiple apps in foreground
		 * TODO: improve this for the window type (like a keyboard opens) 
		 */
        mActivityTracker.isNewActivityOrDialog(event);
        // The tracker is fed the event first, so this read already reflects any activity or dialog
        // change the event caused.
        ComponentName currForegroundApp = mActivityTracker.get();
        SafeLog.debug(TAG, StringHelpers.newBuilderFromString("EventType, currForegroundApp = [")
                .append(AccessibilityEvent.eventTypeToString(event.getEventType()))
                .append(",").append(currForegroundApp).append("]").toString());

        for (Map.Entry<AccessibilityServiceListener, ComponentName> item : mAccessibilityServiceListeners
                .entrySet()) {
            AccessibilityServiceListener listener = item.getKey();
            ComponentName prevForegroundApp = item.getValue();

            // Example: a listener whose last entered app was com.a/.Main now sees com.b/.X. If
            // com.b is monitored, it gets onExitApp(com.a) and then onEnterApp(com.b). If it sees
            // com.a/.Other instead, no callbacks fire, because only package names are compared,
            // and the stored value stays com.a/.Main.
            boolean isTarget = listener.isMonitoredApp(currForegroundApp);
            if (isTarget) {
                if (prevForegroundApp == null) {
                    listener.onEnterApp(currForegroundApp);
                    // Writing through the entry updates the map during iteration without
                    // structurally modifying it, so the loop stays valid.
                    item.setValue(currForegroundApp);
                } else if (!prevForegroundApp.getPackageName().equals(currForegroundApp.getPackageName())) {
                    // leaving prev app, entering this app
                    listener.onExitApp(prevForegroundApp);
                    listener.onEnterApp(currForegroundApp);
                    item.setValue(currForegroundApp);
                }
                // Every event is forwarded while the current app is monitored, whether or not an
                // enter or exit fired for it.
                listener.onAccessibilityEvent(event);
            } else {
                if (prevForegroundApp != null) {
                    listener.onExitApp(prevForegroundApp);
                }
                // Reset even when it is already null, so the next monitored app always triggers
                // onEnterApp.
                item.setValue(null);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes reach every listener, whatever app is in the foreground.
        for (AccessibilityServiceListener listener : mAccessibilityServiceListeners.keySet()) {
            listener.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SafeLog.info(TAG, "onCreate");

        // the patch is only applied on Android 8
        if (!Utils.isAndroid8()) {
            SafeLog.debug(TAG, "skipping patch for AccessibilityNodeInfo pool");
        } else {
            // reflection to patch the AccessibilityNodeInfo pool

            try {
                SafeLog.debug(TAG, "applying patch for AccessibilityNodeInfo pool");
                {
                    // get field that holds accessibilityNodeInfoPool
                    Field field = AccessibilityNodeInfo.class.getDeclaredField("sPool");
                    field.setAccessible(true);

                    // get fields of Pools.SimplePool that need to be modified
                    Class<?> simplePoolCls = Class.forName("android.util.Pools$SimplePool");

                    Field fieldMPool = simplePoolCls.getDeclaredField("mPool");
                    fieldMPool.setAccessible(true);

                    Field fieldMSize = simplePoolCls.getDeclaredField("mPoolSize");
                    fieldMSize.setAccessible(true);

                    // The pool field is static, so it is read with a null receiver.
                    Object target = field.get(null);

                    // these modifications result in the pool having no room left
                    fieldMSize.setInt(target, 0);
                    fieldMPool.set(target, new Object[0]);
                }
                SafeLog.debug(TAG, "successfully applied patch to AccessibilityNodeInfo pool");
            } catch (ClassNotFoundException e) {
                // Any of these failures is only logged, and startup continues without the patch.
                SafeLog.log(Log.WARN, TAG, e.getMessage(), e);
            } catch (NoSuchFieldException e) {
                SafeLog.log(Log.WARN, TAG, e.getMessage(), e);
            } catch (IllegalAccessException e) {
                SafeLog.log(Log.WARN, TAG, e.getMessage(), e);
            } catch (IllegalArgumentException e) {
                SafeLog.log(Log.WARN, TAG, e.getMessage(), e);
            } catch (SecurityException e) {
                SafeLog.log(Log.WARN, TAG, e.getMessage(), e);
            }
        }

        // get listener information and instantiate them
        //
        Context context = this.getApplicationContext();
        Class<?> cls = this.getClass();
        ArrayList<String> clsNames = new ArrayList<>();

        // load the package metadata for this service. The package metadata
        // contains a list of class names that are registered as accessibility
        // listeners of this service
        ComponentName componentName = new ComponentName(context, cls);
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is needed for info.metaData to be filled in. Without it, no listener
            // would be found.
            ServiceInfo info = packageManager.getServiceInfo(componentName,
                    PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                for (String key : keys) {
                    Object value = bundle.get(key);
                    if (value == null) {
                        continue;
                    }

                    // collect all class names registered as accessibility listeners
                    if (value instanceof String && "accessibility.listener".equals(value)) {
                        clsNames.add(key);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A missing service entry leaves clsNames empty, so the service runs with no
            // listeners.
            SafeLog.warn(TAG, "no accessibility listeners injected.");
        }

        // instantiate all class names using reflection
        // cls must have constructor with one paramter context
        // or constructor with no paramter
        //
        context = this.getApplicationContext();
        // Every listener starts with a null foreground app, so its first monitored event calls
        // onEnterApp.
        Map<AccessibilityServiceListener, ComponentName> listeners = new HashMap<>();
        for (String clsName : clsNames) {

            Class<?> listenerCls = null;
            try {
                listenerCls = Class.forName(clsName);
            } catch (ClassNotFoundException e) {
                StringHelpers.logWarningMessage("can not initiate listener: ", clsName, TAG);
                continue;
            }

            // The Context constructor is preferred. The no-argument constructor is tried only when
            // that attempt yields null.
            Object listenerObject = createInstance(listenerCls, true, context);
            if (listenerObject == null) {
                listenerObject = createInstance(listenerCls, false, null);
            }

            if (listenerObject == null) {
                StringHelpers.logWarningMessage("can not create instance: ", clsName, TAG);
                continue;
            }

            // Instantiated classes that do not implement AccessibilityServiceListener are logged
            // and discarded.
            if (listenerObject instanceof AccessibilityServiceListener) {
                listeners.put((AccessibilityServiceListener) listenerObject, null);
            } else {
                SafeLog.error(TAG, StringHelpers.newBuilderFromString("the class is not a listener ")
                        .append(listenerObject.getClass()).toString());
            }
        }
        mAccessibilityServiceListeners = listeners;

        mAccessibilityServiceListeners.size();

        // now call onCreate() for each accessibility listener
        for (AccessibilityServiceListener listener : mAccessibilityServiceListeners
                .keySet()) {
            // Listeners are created before mActivityTracker exists at this point, so their
            // onCreate must not trigger event handling that needs it.
            listener.onCreate(this);
        }

        mActivityTracker = new ActivityTracker(getApplicationContext(), this);
    }

    @Override
    public void onDestroy() {

        SafeLog.info(TAG, "onDestroy ");

        // destroying listerners
        for (AccessibilityServiceListener listener : mAccessibilityServiceListeners
                .keySet()) {
            // Each listener gets onDestroy before the map is cleared, so none is notified twice.
            listener.onDestroy();
        }

        mAccessibilityServiceListeners.clear();
        // Shared accessibility tasks are cleared as well, so queued work does not outlive the
        // service.
        AccessibilityAsyncTask.clearAllTasks();

        super.onDestroy();
    }

    @Override
    public void onInterrupt() {
        SafeLog.info(TAG, "service been interrupted.");
    }

    public AccessibilityServiceInfo serviceInfo;

    @SuppressLint("InlinedApi")
    @Override
    public void onServiceConnected() {
        super.onServiceConnected();

        SafeLog.info(TAG, "onServiceConnected");

        serviceInfo = this.getServiceInfo();
        // Only clicks, focus, window state and content changes, and scrolls reach
        // onAccessibilityEvent.
        serviceInfo.eventTypes =
                AccessibilityEvent.TYPE_VIEW_CLICKED
                        | AccessibilityEvent.TYPE_VIEW_FOCUSED
                        | AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                        | AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED
                        | AccessibilityEvent.TYPE_VIEW_SCROLLED;

        // View IDs and interactive windows are requested. The window flag is what lets
        // getActiveWindowId see the window list.
        serviceInfo.flags = AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS
                | AccessibilityServiceInfo.FLAG_RETRIEVE_INTERACTIVE_WINDOWS;

        serviceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        // Events of the same type are delivered at most once per 100 ms.
        serviceInfo.notificationTimeout = 100L;

        // receive events from all packages
        serviceInfo.packageNames = null;

        // The modified info must be set back on the service for the new filter to take effect.
        setServiceInfo(serviceInfo);

        // now call onServiceConnected() for each accessibility listener
        for (AccessibilityServiceListener listener : mAccessibilityServiceListeners
                .keySet()) {
            // Listeners are told about the connection only after the service's own configuration
            // is applied.
            listener.onServiceConnected();
        }
    }

    /**
     * Instantiates cls through its public Context constructor when withparamter is true, or its
     * public no-argument constructor otherwise. It returns null on failure, and a missing
     * constructor returns null without any log entry.
     */
    public static Object createInstance(Class<?> cls, boolean withparamter,
            Context context) {
        try {
            Constructor<?> constructor = null;
            if (withparamter) {
                constructor = cls.getConstructor(Context.class);
            } else {
                constructor = cls.getConstructor();
            }
            Object object = null;
            if (withparamter) {
                object = constructor.newInstance(context);
            } else {
                object = constructor.newInstance();
            }
            // The instance is returned as Object, so callers must check its type.
            return object;
        } catch (NoSuchMethodException e) {
            // Ignore here
        } catch (IllegalAccessException e) {
            SafeLog.error(TAG, "IllegalAccessException when newInstance.");
        } catch (InstantiationException e) {
            SafeLog.error(TAG, "InstantiationException when newInstance.");
        } catch (IllegalArgumentException e) {
            SafeLog.error(TAG, "IllegalArgumentException when newInstance.");
        } catch (InvocationTargetException e) {
            SafeLog.error(TAG, "InvocationTargetException when newInstance.");
        }
        // A null here means the other constructor form may still succeed, which onCreate tries
        // next.
        return null;
    }
}
