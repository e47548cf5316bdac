package com.lanretro.accessibilityhelper;

import android.content.ComponentName;
import android.content.res.Configuration;
import android.view.accessibility.AccessibilityEvent;

import com.lanretro.mobilesecurity.appadvisor.ScanAccessibilityService;

/**
 * Interface for listening to accessibility service events.
 */
public interface AccessibilityServiceListener
{
    /**
     * Called when configuration changes.
     *
     * @param newConfiguration The new configuration
     */
    void onConfigurationChanged (Configuration newConfiguration);

    /**
     * Tells whether the given app shall be monitored.
     *
     * @return true if component name is monitored otherwise false
     */
    boolean isMonitoredApp (ComponentName componentName);

    /**
     * Called when the service is created.
     *
     * @param service the service is being created
     */
    void onCreate (ScanAccessibilityService service);

    /**
     * Called when the service is destroyed.
     */
    void onDestroy();

    /**
     * Called when a monitored app is entered.
     */
    void onEnterApp (ComponentName componentName);

    /**
     * Called when a monitored app is exited.
     */
    void onExitApp (ComponentName componentName);

    /**
     * Called after service is connected to AccessibilityManager.
     */
    void onServiceConnected();

    /**
     * Called for an accessibility event.
     *
     * @param event An {@link android.view.accessibility.AccessibilityEvent}.
     */
    void onAccessibilityEvent (AccessibilityEvent event);
}
