package com.lanretro.util.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.pritario.safesearch.DeviceHostRunner;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(DeviceHostRunner.class)
public class ReferralReceiverTest {
    @Test
    public void installReferrerIsStoredAndAnIntentWithoutOneStoresNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        // The app store's broadcast, delivered to the receiver that the manifest declares.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        ShadowLooper.idleMainLooper();
        assertTrue(app.getSharedPreferences(ReferralReceiver.PREF_COOKIE, Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(app.getSharedPreferences(ReferralReceiver.PREF_NAME, Context.MODE_PRIVATE).getAll().isEmpty());

        String referrer = "utm_source=store&utm_content=" + URLEncoder.encode("partner=p1&campaign=c2", "UTF-8");
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        ShadowLooper.idleMainLooper();

        assertEquals(referrer, app.getSharedPreferences(ReferralReceiver.PREF_COOKIE, Context.MODE_PRIVATE)
                .getString("referral_string", null));
        Map<String, Object> expected = new HashMap<>();
        expected.put("utm_source", "store");
        expected.put("utm_content", "partner=p1&campaign=c2");
        expected.put("partner", "p1");
        expected.put("campaign", "c2");
        assertEquals(expected, app.getSharedPreferences(ReferralReceiver.PREF_NAME, Context.MODE_PRIVATE).getAll());
    }
}
