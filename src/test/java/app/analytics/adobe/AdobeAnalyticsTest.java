package app.analytics.adobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.bootstrap.SdkBootstrap;

import com.adobe.marketing.mobile.MobileCore;
import com.pritario.analytics.adobe.AdobeAppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.pritario.safesearch.DeviceHostRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(DeviceHostRunner.class)
public class AdobeAnalyticsTest {
    private Application app;

    /** What SafeSearchApp.onAppInitialized does for analytics. */
    @Before
    public void startAnalytics() throws Exception {
        MobileCore.sent.clear();
        app = RuntimeEnvironment.getApplication();
        try (InputStream stream = app.getAssets().open("com.pritario.adobeanalytics-appconfig.json")) {
            AnalyticsGateway.instance = new AdobeAnalytics(app, AdobeAppConfig.fromJson(stream));
        }
    }

    @Test
    public void startSetsUpTheGatewayFromTheAsset() {
        assertEquals(Arrays.asList("registerExtension MobileServices", "registerExtension Analytics",
                "registerExtension Identity", "registerExtension Lifecycle", "registerExtension Signal",
                "start null", "configureWithAppID safesearch-android"), calls());

        Robolectric.buildActivity(Activity.class).setup().pause();
        MobileCore.Sent resumed = MobileCore.sent.get(7);
        assertEquals("lifecycleStart", resumed.call);
        assertEquals("safesearch", resumed.data.get("nortonAnalytics.site_section"));
        assertFalse(resumed.data.get("nortonAnalytics.visitorid").isEmpty());
        assertEquals("lifecyclePause", MobileCore.sent.get(8).call);
    }

    @Test
    public void trackedActionReachesTheSdkWithPrefixedNameAndData() {
        MobileCore.sent.clear();
        AnalyticsGateway.ActionTracker tracker = new AnalyticsGateway.ActionTracker();
        tracker.contextData.put("hashtags", "#OOA");
        tracker.contextData.put("screen", null);
        tracker.trackAction("internetsecurity:safesearch:overlay:clicked");

        MobileCore.Sent action = MobileCore.sent.get(0);
        assertEquals("trackAction", action.call);
        assertEquals("safesearch:internetsecurity:safesearch:overlay:clicked", action.value);
        assertEquals("#OOA", action.data.get("nortonAnalytics.hashtags"));
        assertEquals("empty", action.data.get("nortonAnalytics.screen"));
        assertEquals("app", action.data.get("nortonAnalytics.content_type"));
        assertEquals(SdkBootstrap.getInstance().getLocalMid(), action.data.get("nortonAnalytics.local_mid"));
        assertEquals(app.getPackageName(), action.data.get("nortonAnalytics.package_name"));
        assertEquals("empty - empty", action.data.get("nortonAnalytics.partner"));

        // The same tracker's next action carries its keys prefixed once.
        tracker.trackAction("internetsecurity:safesearch:overlay:clicked");
        assertEquals("#OOA", MobileCore.sent.get(1).data.get("nortonAnalytics.hashtags"));
    }

    @Test
    public void disabledConfigTracksNothingAndEnabledOneNeedsItsFields() throws Exception {
        AnalyticsGateway.instance = new AdobeAnalytics(app, AdobeAppConfig.fromJson(json("{\"enabled\": false}")));
        MobileCore.sent.clear();
        new AnalyticsGateway.ActionTracker().trackAction("open");
        assertTrue(MobileCore.sent.isEmpty());

        try {
            AdobeAppConfig.fromJson(json("{\"enabled\": true, \"app_name\": \"safesearch\"}"));
            throw new AssertionError("an enabled config without its IDs was taken");
        } catch (RuntimeException expected) {
            assertEquals("Adobe app config isn't valid", expected.getMessage());
        }
    }

    private static InputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> calls() {
        List<String> calls = new ArrayList<>();
        for (MobileCore.Sent each : MobileCore.sent) {
            calls.add(each.call + " " + each.value);
        }
        return calls;
    }
}
