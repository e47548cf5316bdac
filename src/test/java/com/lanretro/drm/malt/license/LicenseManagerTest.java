package com.lanretro.drm.malt.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;


import com.lanretro.drm.malt.LicenseServer;
import com.lanretro.drm.malt.protocol.Response;
import com.lanretro.propertymanager.PropertyManager;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.pritario.safesearch.DeviceHostRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceHostRunner.class)
public class LicenseManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = app.getSharedPreferences("Malt", Context.MODE_PRIVATE);
    private LicenseServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void syncRefusedByTheServersKeepsTheLicenceState() throws Exception {
        server = new LicenseServer(0);
        LicenseManager manager = start();
        assertEquals(6, manager.sync().getCode());
        assertTrue(server.requests.isEmpty());

        // The serial to sync is the input: a placeholder that decodes against no template.
        manager.getLicenseInfo().getResponse().getValues().put("PRODUCTSERIAL", "PLACEHOLDER");
        manager.save();
        String saved = preferences.getString("license", null);
        // Nothing listens on the first server, so the request goes on to the second.
        ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        socket.close();
        PropertyManager.properties.setProperty("sas.servers", "http://127.0.0.1:" + socket.getLocalPort() + "," + server.url());

        Response response = manager.sync();

        assertEquals(5, response.getCode());
        assertEquals(1, server.requests.size());
        assertTrue(server.requests.get(0).startsWith("/100977316/"));
        assertNull(manager.protocol);
        assertEquals(saved, preferences.getString("license", null));
        manager.restoreState();
        assertFalse(manager.getLicenseInfo().isActivated());
        assertEquals("PLACEHOLDER", manager.getLicenseInfo().getProductSerial());
    }

    @Test
    public void onlyAnAcceptedActivationOrSyncReplyChangesTheLicence() {
        LicenseManager manager = start();
        Response refused = new Response();
        refused.setCode(5);
        refused.getValues().put("STATUS", "0");
        // code 0 with a status whose reply the protocols do not check
        Response unchecked = new Response();
        unchecked.setCode(0);
        unchecked.getValues().put("STATUS", "2");

        manager.applyResponse(refused);
        manager.applyResponse(unchecked);

        assertFalse(manager.getLicenseInfo().isActivated());
        assertEquals(-1, manager.getLicenseInfo().getStatus());
        // subscription days count only while LO.30 is set
        manager.getLicenseInfo().setSubscriptionRemainingSeconds(86401);
        assertEquals(0, manager.getLicenseInfo().getSubscriptionRemainingDays());
        manager.getLicenseInfo().getResponse().getValues().put("LO.30", "1");
        assertEquals(2, manager.getLicenseInfo().getSubscriptionRemainingDays());
    }

    /** The licence engine as the app's start set it up, on this test's application. */
    private LicenseManager start() {
        // A device has an Android ID; another test in this process may have set the statics up.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d3e41");
        PropertyManager.appContext = null;
        PropertyManager.initialize(app);
        LicenseManager manager = LicenseManager.instance;
        manager.context = app;
        manager.preferences = preferences;
        manager.restoreState();
        manager.start();
        return manager;
    }
}
