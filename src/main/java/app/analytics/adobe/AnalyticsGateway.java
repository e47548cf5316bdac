/*
 * Holds one static AdobeAnalytics that every tracking call shares. ActionTracker copies its own
 * context map, prefixes the keys, adds the standard fields and sends the action through
 * MobileCore. The static instance must be set before the gateway is constructed or any action is
 * tracked.
 */
package app.analytics.adobe;

import android.annotation.SuppressLint;

import app.text.StringHelpers;

import com.adobe.marketing.mobile.MobileCore;

import java.util.HashMap;

public class AnalyticsGateway {
    @SuppressLint("StaticFieldLeak")
    public static AdobeAnalytics instance;

    public AnalyticsGateway() {
        super();
        AdobeAnalytics instance = AnalyticsGateway.instance;
        if (instance == null) {
            // Construction fails at once when the static instance is unset.
            throw new RuntimeException("init not called");
        }
    }

    public static class ActionTracker {
        public HashMap<String, String> contextData = new HashMap<>();

        public void trackAction(String action) {
            AdobeAnalytics adobeAnalytics = instance;
            // Works on a copy so the tracker's map keeps its unprefixed keys between calls.
            // prefixKeys must run before populateContext, or the standard fields would get a
            // second prefix.
            HashMap<String, String> contextData = new HashMap<>(this.contextData);

            if (adobeAnalytics.config.enabled) {
                adobeAnalytics.prefixKeys(contextData);
                adobeAnalytics.populateContext(contextData);
                String appName = StringHelpers.appendThreeStrings(new StringBuilder(), adobeAnalytics.config.appName, ":", action);

                MobileCore.trackAction(appName, contextData);
            }
        }
    }
}
