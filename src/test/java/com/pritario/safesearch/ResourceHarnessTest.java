package com.pritario.safesearch;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceHostRunner.class)
public class ResourceHarnessTest {
    @Test
    public void appRunsWithItsManifestAndResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.pritario.safesearch", app.getPackageName());
        assertEquals("SafeSearch", app.getString(R.string.app_name));
    }
}
