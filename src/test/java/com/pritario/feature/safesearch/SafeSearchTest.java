package com.pritario.feature.safesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.browser.detect.SafeSearchHelper;
import app.sdk.home.FeatureController;

import com.google.gson.JsonParser;
import com.pritario.appsdk.Feature;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SafeSearchTest {
    private static final String CHANNEL_ID = "com.lanretro.feature.safesearch";

    @Test
    public void createdFromItsMetadataItLoadsTheBrowserConfigsAndOpensItsChannelOnceEntitled() {
        Application app = RuntimeEnvironment.getApplication();
        // Both configured browsers installed at the lowest version their configs accept.
        install(app, "org.mozilla.firefox", 2015380177L);
        install(app, "com.UCMobile.intl", 326L);
        // The browser configs load on the calling thread; their result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // What SafeSearchApp.onCreate does for each feature in the manifest's metadata.
        FeatureController controller = new FeatureController(app);
        controller.loadFeatureMetadata();
        assertEquals(1, controller.getFeatureMetadata().size());
        SafeSearch feature = (SafeSearch) Feature.Companion.createFeature(controller.getContext(), controller.getFeatureMetadata().get(0));
        controller.getFeatures().add(feature);
        // SafeSearchApp is not in the build: the feature list it would hold is this controller's.
        SafeSearchHelper.instance = new SafeSearchHelper() {
            @Override
            public SafeSearch findSafeSearchFeature(Context context) {
                return (SafeSearch) controller.getFeatures().get(0);
            }
        };
        feature.onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new HashSet<>(Arrays.asList(
                new ComponentName("org.mozilla.firefox", "org.mozilla.fenix.HomeActivity"),
                new ComponentName("com.UCMobile.intl", "com.uc.browser.InnerUCMobile"))),
                feature.browserComponentManager.getBrowserComponentMap().keySet());
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        assertNull(notificationManager.getNotificationChannel(CHANNEL_ID));

        feature.getManagedSettings().setValue(JsonParser.parseString("{ \"config\": \"enabled\" }").getAsJsonObject());
        assertNotNull(notificationManager.getNotificationChannel(CHANNEL_ID));
    }

    private static void install(Context context, String packageName, long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }
}
