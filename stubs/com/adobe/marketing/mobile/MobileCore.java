// Stand-in for the core of the Adobe mobile analytics SDK, an outside service that no registry here serves.
// It sends nothing anywhere: it keeps, in order, what the app hands it (extensions, app ID, lifecycle calls,
// tracked actions and states with their context data) in `sent`, and holds only the members the app calls.
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MobileCore {
    /** One call that reached the SDK: its name, its text argument and a copy of its context data. */
    public static final class Sent {
        public final String call;
        public final String value;
        public final Map<String, String> data;

        Sent(String call, String value, Map<String, String> data) {
            this.call = call;
            this.value = value;
            this.data = data == null ? null : new HashMap<>(data);
        }
    }

    public static final List<Sent> sent = new ArrayList<>();
    public static LoggingMode logLevel = LoggingMode.ERROR;
    static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setLogLevel(LoggingMode mode) {
        logLevel = mode;
    }

    /** Calls back once the registered extensions are started. */
    public static void start(AdobeCallback<?> callback) {
        record("start", null, null);
        if (callback != null) {
            callback.call(null);
        }
    }

    /** An empty app ID configures nothing. */
    public static void configureWithAppID(String appId) {
        if (appId == null || appId.isEmpty()) {
            Log.w("MobileCore", "Unable to configure with null or empty AppID");
        } else {
            record("configureWithAppID", appId, null);
        }
    }

    public static void lifecycleStart(Map<String, String> contextData) {
        record("lifecycleStart", null, contextData);
    }

    public static void lifecyclePause() {
        record("lifecyclePause", null, null);
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        record("trackAction", action, contextData);
    }

    public static void trackState(String state, Map<String, String> contextData) {
        record("trackState", state, contextData);
    }

    static void registerExtension(String name) throws InvalidInitException {
        if (application == null) {
            throw new InvalidInitException();
        }
        record("registerExtension", name, null);
    }

    static boolean isRegistered(String extension) {
        for (Sent each : sent) {
            if (each.call.equals("registerExtension") && each.value.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    /** Like the SDK, drops every call made before the application is set. */
    private static synchronized void record(String call, String value, Map<String, String> data) {
        if (application == null) {
            Log.w("MobileCore", "Failed " + call + " (" + value + "): context must be set before calling SDK methods");
        } else {
            sent.add(new Sent(call, value, data));
        }
    }
}
