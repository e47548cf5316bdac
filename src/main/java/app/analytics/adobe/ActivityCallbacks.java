/*
 * Connects Android activity lifecycle events to the Adobe Mobile Core lifecycle. A pause calls
 * lifecyclePause. A resume calls lifecycleStart with context data built from the shared
 * AdobeAnalytics config and the visitor id stored in its preferences. Only pause and resume do
 * anything; the other callbacks are empty.
 */
package app.analytics.adobe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adobe.marketing.mobile.MobileCore;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * Supplies the config values and the preference lookup on each resume.
     */
    public final AdobeAnalytics adobeAnalytics;

    public ActivityCallbacks(AdobeAnalytics adobe) {
        super();
        this.adobeAnalytics = adobe;
    }

    @Override
    public void onActivityPaused(@NotNull Activity activity) {
        MobileCore.lifecyclePause();
    }

    @Override
    public void onActivityResumed(@NotNull Activity activity) {
        // Sets the application again on every resume, before the lifecycle start that needs it.
        MobileCore.setApplication(activity.getApplication());
        HashMap<String, String> contextData = new HashMap<>();
        contextData.put("nortonAnalytics.content_type", adobeAnalytics.config.contentType);
        contextData.put("nortonAnalytics.site_section", adobeAnalytics.config.siteSection);
        // Reads the stored visitor id, which is an empty string until the callback in
        // fetchVisitorId has saved one.
        contextData.put("nortonAnalytics.visitorid", this.adobeAnalytics.getPref("visitor_id"));
        MobileCore.lifecycleStart(contextData);
    }

    @Override
    public void onActivitySaveInstanceState(@NotNull Activity activity, @NotNull Bundle outState) {
    }

    @Override
    public void onActivityCreated(@NotNull Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(@NotNull Activity activity) {
    }

    @Override
    public void onActivityStarted(@NotNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NotNull Activity activity) {
    }
}
