/*
 * Wraps the Adobe Mobile SDK. When the config is enabled, the constructor registers extensions and
 * starts the core, then requests a visitor id that an asynchronous callback writes to shared
 * preferences. populateContext and prefixKeys fill a caller's context map in place, using keys
 * under the "nortonAnalytics." prefix, and valueOrEmpty turns missing values into "empty". The
 * visitor id is read back through getPref, so the value used is whatever the last callback stored.
 * The ActivityCallbacks registered here reuse the same config and stored id on each activity
 * resume.
 */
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

import androidx.annotation.NonNull;

import com.adobe.marketing.mobile.AdobeCallback;
import com.adobe.marketing.mobile.Analytics;
import com.adobe.marketing.mobile.Identity;
import com.adobe.marketing.mobile.Lifecycle;
import com.adobe.marketing.mobile.LoggingMode;
import com.adobe.marketing.mobile.MobileCore;
import com.adobe.marketing.mobile.MobileServices;
import com.adobe.marketing.mobile.Signal;
import com.pritario.analytics.adobe.AdobeAppConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

public class AdobeAnalytics {
    public String visitorId;
    /**
     * Holds the values that populateContext reads by fixed key; depending on the key, a missing
     * entry becomes "empty", a default, or null.
     */
    public Map<String, String> customData = new HashMap<>();
    public final Context context;
    public final AdobeAppConfig config;
    public String previousPageName;

    public AdobeAnalytics(@NonNull Context context, @NonNull AdobeAppConfig config) {
        super();
        // Keeps the application context, so the later casts to Application and the preference
        // reads use it rather than the caller's context.
        this.context = context.getApplicationContext();
        this.config = config;

        // When disabled, no SDK setup, visitor id fetch or callback registration happens;
        // ActionTracker checks the same flag before sending.
        if (config.enabled) {
            try {
                SdkBootstrap.start(context);

                Application application = (Application) this.context;
                MobileCore.setApplication(application);

                MobileCore.setLogLevel(LoggingMode.DEBUG);

                MobileServices.registerExtension();

                Analytics.registerExtension();

                // The identity, lifecycle and signal extensions each need the application set. The
                // first failure skips every later step, including the app ID setup.
                Identity.registerExtension();
                Lifecycle.registerExtension();
                Signal.registerExtension();

                // The app ID is configured only inside the start callback, after the core has
                // started.
                MobileCore.start(new AdobeCallback() {
                    @Override
                    public void call(Object obj) {
                        MobileCore.configureWithAppID(AdobeAnalytics.this.config.analyticsAppId);
                    }
                });
            } catch (Exception exception) {
                // The exception is logged and swallowed, so construction still fetches the visitor
                // id and registers callbacks after a failed setup.
                SafeLog.error("AdobeAnalytics", "AdobeAnalytics init failed");
            }

            this.fetchVisitorId();

            Application application = (Application) this.context;
            application.registerActivityLifecycleCallbacks(new ActivityCallbacks(this));
        }
    }

    /**
     * Writes the standard fields into the given map, overwriting any same keys. A missing stored
     * visitor id starts a new fetch, but that fetch is asynchronous, so this call still writes the
     * current value, which may be an empty string.
     */
    public final void populateContext(@NonNull Map<String, String> contextData) {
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
        // This half of the partner value is also replaced by "empty" when missing.
        String partnerUnitId = valueOrEmpty(this.customData.get("partnerUnitId"));
        // For example, partnerId "P1" with no partnerUnitId gives "P1 - empty".
        contextData.put("nortonAnalytics.partner", value + " - " + partnerUnitId);

        String language;
        try {
            // Gives a three-letter code such as "eng". If the locale has none, getISO3Language
            // throws and the two-letter language code is used instead.
            language = Locale.getDefault().getISO3Language();
        } catch (MissingResourceException e) {
            language = Locale.getDefault().getLanguage();
        }
        contextData.put("nortonAnalytics.language", language);

        value = valueOrEmpty(this.customData.get("skuP"));
        contextData.put("nortonAnalytics.olp_sku", value);

        value = valueOrEmpty(this.customData.get("skupLicenseType"));
        contextData.put("nortonAnalytics.olp_sku_type", value);

        // These three values are put as stored, so a missing key puts null rather than "empty".
        value = this.customData.get("productState");
        contextData.put("nortonAnalytics.product_state", value);

        // isEmpty also treats an empty string as absent, so "" takes the default.
        value = TextUtils.isEmpty(customData.get("idp")) ? "examplecorp" : customData.get("idp");
        contextData.put("nortonAnalytics.idp", value);

        String remainingDaysString = this.customData.get("remainingDays");
        contextData.put("nortonAnalytics.subscription_days_left", remainingDaysString);

        String packageName = this.context.getPackageName();
        contextData.put("nortonAnalytics.package_name", packageName);

        String loginState = this.customData.get("loginState");
        contextData.put("nortonAnalytics.login_state", loginState);

        // If the package lookup fails, the app_version key is left out and only a warning is
        // logged.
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
     * Rebuilds the map in place: it copies the map, clears it and reinserts each entry. The copy
     * is needed because the map is cleared before the loop. For example, {screen=""} becomes
     * {nortonAnalytics.screen=empty}. Running it twice on the same map adds the prefix twice.
     */
    public final void prefixKeys(@NonNull Map<String, String> contextData) {
        HashMap<String, String> mapCopy = new HashMap<>(contextData);
        contextData.clear();
        for (Map.Entry<String, String> entry : mapCopy.entrySet()) {
            String newKey = StringHelpers.newBuilderFromString("nortonAnalytics.").append(entry.getKey()).toString();
            String newValue = valueOrEmpty(entry.getValue());
            contextData.put(newKey, newValue);
        }
    }

    /**
     * Returns "empty" for null or a zero-length string; any other value, including whitespace,
     * passes through unchanged.
     */
    public final String valueOrEmpty(String value) {
        return (TextUtils.isEmpty(value)) ? "empty" : value;
    }

    public final String getPref(String key) {
        // Uses the same preference file that fetchVisitorId writes to, in mode 0; a key that was
        // never saved reads as "".
        SharedPreferences preferences = this.context.getSharedPreferences("adobe_shref_pref", 0);
        return preferences.getString(key, "");
    }

    /**
     * Returns before the id arrives. The callback stores the id with apply, which writes
     * asynchronously, so a read right after this call can still see the old value.
     */
    public final void fetchVisitorId() {
        AdobeCallback<String> callback = new AdobeCallback<String>() {
            @Override
            public void call(String visitorId) {
                String string = visitorId;
                context.getSharedPreferences("adobe_shref_pref", 0)
                        .edit()
                        .putString("visitor_id", string)
                        .apply();
            }
        };

        Analytics.getVisitorIdentifier(callback);
    }

}
