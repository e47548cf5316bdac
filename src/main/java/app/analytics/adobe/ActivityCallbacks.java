package app.analytics.adobe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adobe.marketing.mobile.MobileCore;

import i.b.b.d_2;

import java.util.HashMap;

/**
 * Registered only when analytics is enabled. It works on resume and pause and ignores every other
 * lifecycle event.
 */
public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    public final AdobeAnalytics adobeAnalytics;

    public ActivityCallbacks(AdobeAnalytics adobe) {
        super();
        this.adobeAnalytics = adobe;
    }

    @Override
    public void onActivityPaused(@d_2 Activity activity) {
        MobileCore.d();
    }

    @Override
    public void onActivityResumed(@d_2 Activity activity) {
        // Repeats the application setup call made during initialisation.
        MobileCore.g(activity.getApplication());
        HashMap<String, String> contextData = new HashMap<>();
        contextData.put("nortonAnalytics.content_type", adobeAnalytics.config.contentType);
        contextData.put("nortonAnalytics.site_section", adobeAnalytics.config.siteSection);
        // Holds "" until a visitor ID has been fetched and stored.
        contextData.put("nortonAnalytics.visitorid", this.adobeAnalytics.getPref("visitor_id"));
        MobileCore.e(contextData);
    }

    @Override
    public void onActivitySaveInstanceState(@d_2 Activity activity, @d_2 Bundle outState) {
    }

    @Override
    public void onActivityCreated(@d_2 Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(@d_2 Activity activity) {
    }

    @Override
    public void onActivityStarted(@d_2 Activity activity) {
    }

    @Override
    public void onActivityStopped(@d_2 Activity activity) {
    }
}
