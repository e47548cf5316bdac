package com.lanretro.urlreputation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pritario.safesearch.DeviceHostRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(DeviceHostRunner.class)
public class SystemEventListenerTest {
    private static JSONObject entry(long lifeTime, long expiringTime) throws Exception {
        return new JSONObject().put("life_time", lifeTime).put("expiring_time", expiringTime);
    }

    @Test
    public void timeChangePrunesTheExpiredWhiteListEntries() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        SharedPreferences prefs = app.getSharedPreferences("SafeWeb", Context.MODE_PRIVATE);
        prefs.edit().putString("domain.white.list", new JSONObject()
                .put("live.example", entry(600000, now + 300000))
                .put("expired.example", entry(600000, now - 1000))
                // expiring farther ahead than its life time: the clock was set back
                .put("set.back.example", entry(600000, now + 900000))
                .toString()).commit();

        // The system's broadcast, delivered to the receiver that the manifest declares.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        ShadowLooper.idleMainLooper();

        JSONObject kept = new JSONObject(prefs.getString("domain.white.list", "{}"));
        assertEquals(1, kept.length());
        assertTrue(kept.has("live.example"));
        assertEquals(now + 300000, kept.getJSONObject("live.example").getLong("expiring_time"));
    }
}
