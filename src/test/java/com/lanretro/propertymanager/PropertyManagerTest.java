package com.lanretro.propertymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.pritario.safesearch.DeviceHostRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceHostRunner.class)
public class PropertyManagerTest {

    @Test
    public void initializeMergesTheMetaDataAssetsIntoRuntimeProperties() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A test before this one in the same process may have initialized it for its own app.
        PropertyManager.appContext = null;
        PropertyManager.initialize(app);

        PropertyManager manager = new PropertyManager();
        assertEquals("1-A", manager.getProperty("sku.m"));
        assertEquals("http://127.0.0.1:8085/ping", manager.getProperty("ping.server.url"));
        assertTrue(manager.getUserAgent().startsWith("SafeSearch/1.0/Android/"));
        Properties written = new Properties();
        try (InputStream in = new FileInputStream(new File(app.getFilesDir(), "runtime.properties"))) {
            written.load(in);
        }
        assertEquals(manager.getProperties(), written);
    }
}
