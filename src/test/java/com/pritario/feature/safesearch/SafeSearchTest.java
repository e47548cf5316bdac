package com.pritario.feature.safesearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;


import com.pritario.appsdk.App;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.pritario.safesearch.DeviceHostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(DeviceHostRunner.class)
public class SafeSearchTest {
    private static final String CHANNEL_ID = "com.lanretro.feature.safesearch";

    @Test
    public void createdFromItsMetadataItLoadsTheBrowserConfigsAndOpensItsChannelOnceEntitled() {
        // The app's start made the feature from the manifest's metadata and entitled it.
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals(1, app.getFeatures().size());
        SafeSearch feature = (SafeSearch) app.getFeatures().get(0);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notificationManager = app.getSystemService(NotificationManager.class);
        assertNotNull(notificationManager.getNotificationChannel(CHANNEL_ID));

        // Both configured browsers installed at the lowest version their configs accept; the
        // configs load on the calling thread and post their result to the main looper.
        install(app, "org.mozilla.firefox", 2015380177L);
        install(app, "com.UCMobile.intl", 326L);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        feature.onCreate();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(new HashSet<>(Arrays.asList(
                new ComponentName("org.mozilla.firefox", "org.mozilla.fenix.HomeActivity"),
                new ComponentName("com.UCMobile.intl", "com.uc.browser.InnerUCMobile"))),
                feature.browserComponentManager.getBrowserComponentMap().keySet());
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
