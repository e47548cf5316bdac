package app.analytics.adobe;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.bootstrap.SdkBootstrap;
import app.core.SafeLog;
import app.text.StringHelpers;

import c.b.i0;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.AdobeCallbackWithError;
import com.adobe.marketing.mobile.AdobeError;
import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.AnalyticsCore;
import com.adobe.marketing.mobile.AnalyticsCore$3;
import com.adobe.marketing.mobile.Core;
import com.adobe.marketing.mobile.Event;
import com.adobe.marketing.mobile.EventData;
import com.adobe.marketing.mobile.EventHub;
import com.adobe.marketing.mobile.EventHub$7;
import com.adobe.marketing.mobile.EventHub$8;
import com.adobe.marketing.mobile.EventSource;
import com.adobe.marketing.mobile.EventType;
import com.adobe.marketing.mobile.IdentityCore;
import com.adobe.marketing.mobile.IdentityModuleDetails;
import com.adobe.marketing.mobile.InvalidInitException;
import com.adobe.marketing.mobile.LifecycleCore;
import com.adobe.marketing.mobile.LifecycleModuleDetails;
import com.adobe.marketing.mobile.Log;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.MobileServices;
import com.adobe.marketing.mobile.OneTimeListener;
import com.adobe.marketing.mobile.SignalCore;
import com.adobe.marketing.mobile.SignalModuleDetails;
import com.adobe.marketing.mobile.StringUtils;
import com.pritario.analytics.adobe.AdobeAppConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdobeAnalytics {
    public String visitorId;
    public Map<String, String> customData = new HashMap<>();
    public final Context context;
    public final AdobeAppConfig config;

    /**
     * Stores the application context rather than the one passed in, so an activity is not kept
     * alive.
     */
    public AdobeAnalytics(@i0 Context context, @i0 AdobeAppConfig config) {
        super();
        this.context = context.getApplicationContext();
        this.config = config;

        if (config.enabled) {
            try {
                // Any failure from here to the app ID step is only logged. The visitor ID fetch
                // and lifecycle registration below still run.
                SdkBootstrap.init(context);

                // This cast holds because the application context of an app is its Application.
                Application application = (Application) this.context;
                MobileCore.g(application);

                Log.b = LoggingMode.DEBUG;

                MobileServices.a();

                Analytics.c();

                // The identity, lifecycle and signal extensions each need a non-null core. The
                // first failure skips every later step, including the app ID setup.
                Core identityHub = MobileCore.c();
                if (identityHub == null) {
                    throw new InvalidInitException();
                }
                try {
                    new IdentityCore(identityHub.b, new IdentityModuleDetails());
                } catch (Exception exception) {
                    throw new InvalidInitException();
                }
                Core lifecycleHub = MobileCore.c();
                if (lifecycleHub == null) {
                    throw new InvalidInitException();
                }
                try {
                    new LifecycleCore(lifecycleHub.b, new LifecycleModuleDetails());
                } catch (Exception exception) {
                    throw new InvalidInitException();
                }
                Core signalHub = MobileCore.c();
                if (signalHub == null) {
                    throw new InvalidInitException();
                }
                try {
                    new SignalCore(signalHub.b, new SignalModuleDetails());
                } catch (Exception exception) {
                    throw new InvalidInitException();
                }

                MobileCore.h(new AdobeCallback() {
                    @Override
                    public void a(Object obj) {
                        String analyticsAppId = AdobeAnalytics.this.config.analyticsAppId;
                        Core analyticsHub = MobileCore.a_4;
                        if (analyticsHub == null) {
                            Log.a("MobileCore", "Failed to set Adobe App ID (%s)",
                                    "Context must be set before calling SDK methods");
                        } else if (StringUtils.a(analyticsAppId)) {
                            // No configure event is sent when the app ID is missing.
                            Log.d("Configuration", "Unable to configure with null or empty AppID");
                        } else {
                            EventData eventData = new EventData();
                            eventData.m("config.appId", analyticsAppId);
                            Event.Builder builder = new Event.Builder("Configure with AppID", EventType.g,
                                    EventSource.f);
                            builder.c();
                            builder.a.g = eventData;
                            Event event = builder.a();
                            analyticsHub.b.g(event);
                        }
                    }
                });
            } catch (Exception exception) {
                SafeLog.error("AdobeAnalytics", "AdobeAnalytics init failed");
            }

            this.fetchVisitorId();

            Application application = (Application) this.context;
            application.registerActivityLifecycleCallbacks(new ActivityCallbacks(this));
        }
    }

    /**
     * Fills the fixed context keys, overwriting any entries with the same names.
     */
    public final void populateContext(@i0 Map<String, String> contextData) {
        // The fetch result only arrives through a callback, so this call may still store an empty
        // visitor ID.
        if (TextUtils.isEmpty(this.getPref("visitor_id"))) {
            this.fetchVisitorId();
        }

        contextData.put("nortonAnalytics.content_type", this.config.contentType);
        contextData.put("nortonAnalytics.site_section", this.config.siteSection);

        contextData.put("nortonAnalytics.visitorid", this.getPref("visitor_id"));

        String value = valueOrEmpty(this.customData.get("accountGuid"));
        contextData.put("nortonAnalytics.userid", value);

        value = valueOrEmpty(this.customData.get("psn"));
        contextData.put("nortonAnalytics.psn", value);

        contextData.put("nortonAnalytics.local_mid", SdkBootstrap.getInstance().getLocalMid());

        value = valueOrEmpty(this.customData.get("partnerId"));
        // This half of the partner value is not replaced by "empty", so it can appear as "null".
        String value2 = this.customData.get("partnerUnitId");
        contextData.put("nortonAnalytics.partner", value + " - " + value2);

        String language;
        try {
            // Gives the three-letter code, such as "eng" for "en". It throws when no such code
            // exists, and the two-letter code is used then.
            language = Locale.getDefault().getISO3Language();
        } catch (MissingResourceException e) {
            language = Locale.getDefault().getLanguage();
        }
        contextData.put("nortonAnalytics.language", language);

        value = valueOrEmpty(this.customData.get("skuP"));
        contextData.put("nortonAnalytics.olp_sku", value);

        value = valueOrEmpty(this.customData.get("skupLicenseType"));
        contextData.put("nortonAnalytics.olp_sku_type", value);

        // Product state, remaining days and login state are stored as they are and may be null.
        value = this.customData.get("productState");
        contextData.put("nortonAnalytics.product_state", value);

        // An empty or missing idp falls back to a fixed default.
        value = TextUtils.isEmpty(customData.get("idp")) ? "examplecorp" : customData.get("idp");
        contextData.put("nortonAnalytics.idp", value);

        String remainingDaysString = this.customData.get("remainingDays");
        contextData.put("nortonAnalytics.subscription_days_left", remainingDaysString);

        String packageName = this.context.getPackageName();
        contextData.put("nortonAnalytics.package_name", packageName);

        String loginState = this.customData.get("loginState");
        contextData.put("nortonAnalytics.login_state", loginState);

        // A missing package is only logged, and the app version key is then left unset.
        try {
            PackageManager packageManager = this.context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            contextData.put("nortonAnalytics.app_version", versionName);
        } catch (PackageManager.NameNotFoundException exception) {
            SafeLog.warn("AdobeAnalytics", "App package name not found");
        }
    }

    /**
     * Rebuilds the map in place so the caller's reference sees the result. Example: key "screen"
     * with value null becomes the prefixed key with value "empty".
     */
    public final void prefixKeys(@i0 Map<String, String> contextData) {
        // The copy is iterated because the original is cleared and refilled, which would break
        // iteration over it.
        HashMap<String, String> mapCopy = new HashMap<>(contextData);
        contextData.clear();
        for (Map.Entry<String, String> entry : mapCopy.entrySet()) {
            String newKey = StringHelpers.newBuilderFromString("nortonAnalytics.").append(entry.getKey()).toString();
            String newValue = valueOrEmpty(entry.getValue());
            contextData.put(newKey, newValue);
        }
    }

    /**
     * Both null and "" become the literal "empty".
     */
    public final String valueOrEmpty(String value) {
        return (TextUtils.isEmpty(value)) ? "empty" : value;
    }

    /**
     * A missing key gives "", never null. Mode 0 keeps the file private to the app.
     */
    public final String getPref(String key) {
        SharedPreferences preferences = this.context.getSharedPreferences("adobe_shref_pref", 0);
        return preferences.getString(key, "");
    }

    /**
     * Saves the visitor ID to preferences when the callback fires. Nothing is stored if analytics
     * is not initialised.
     */
    public final void fetchVisitorId() {
        AdobeCallback<String> callback = new AdobeCallback<String>() {
            @Override
            public void a(String visitorId) {
                String string = visitorId;
                context.getSharedPreferences("adobe_shref_pref", 0)
                        .edit()
                        .putString("visitor_id", string)
                        .apply();
            }
        };

        AnalyticsCore analyticsCore = Analytics.a_4;
        if (analyticsCore == null) {
            android.util.Log.e("Analytics", "Could not initialize Adobe Analytics (Is Adobe Core extension enabled?)");

            AdobeCallbackWithError<String> errorCallback = callback instanceof AdobeCallbackWithError ? (AdobeCallbackWithError) callback : null;
            if (errorCallback != null) {
                errorCallback.b(AdobeError.EXTENSION_NOT_INITIALIZED);
            }
        } else {
            Event event = new Event.Builder("GetVisitorIdentifier", EventType.e, EventSource.g)
                    .a();
            AdobeCallbackWithError<String> errorCallback = callback instanceof AdobeCallbackWithError ? (AdobeCallbackWithError) callback : null;

            EventHub eventHub = analyticsCore.a;
            // The listener is tied to this event's ID, so only the matching response reaches the
            // callback.
            String eventId = event.f;
            AnalyticsCore$3 visitorIdListener = new AnalyticsCore$3(analyticsCore, callback);

            Objects.requireNonNull(eventHub);
            // The listener is set up before the request event is sent at the end of this method.
            OneTimeListener oneTimeListener = new OneTimeListener(visitorIdListener);
            eventHub.k.submit(new EventHub$7(eventHub, oneTimeListener, eventId));
            if (errorCallback != null) {
                if (eventHub.n == null) {
                    synchronized (eventHub.o) {
                        if (eventHub.n == null) {
                            eventHub.n = Executors.newSingleThreadScheduledExecutor();
                        }
                    }
                }
                ScheduledExecutorService scheduledExecutorService = eventHub.n;
                EventHub$8 timeoutTask = new EventHub$8(eventHub, oneTimeListener, eventId, errorCallback);
                TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                int i = 5000;
                scheduledExecutorService.schedule(timeoutTask, i, timeUnit);
            }
            analyticsCore.a.g(event);
        }
    }

}
