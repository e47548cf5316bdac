package com.lanretro.accessibilityhelper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;

import app.core.SafeLog;
import app.text.StringHelpers;

import java.util.Collection;
import java.util.Set;

/**
 * main configuration for accessibility interface
 */
public class WindowSearchConfig {
    private static final String TAG = "WindowSearchConfig";

    private Set<WindowConfig> windowConfigs;
    private String resourceFolderName;

    @Nullable
    public String getResourceFolderName() {
        return resourceFolderName;
    }

    @Nullable
    public Set<WindowConfig> getWindowConfigs() {
        return windowConfigs;
    }

    /**
     * helper function to parse and initialize WindowSearchConfig
     * @param context application context
     * @param gson instance of Gson
     * @param windowSearchConfigJsons json configs to select from
     * @param targetPkgName target package name
     * @return instance of WindowSearchConfig or null on fail
     */
    @Nullable
    public static WindowSearchConfig readConfig(@NonNull Context context,
                                                @NonNull Gson gson,
                                                Collection<JsonSelectConfig> windowSearchConfigJsons,
                                                @NonNull String targetPkgName) {
        // read the target resource
        Resources resources;
        try {
            PackageManager pm = context.getPackageManager();
            resources = pm.getResourcesForApplication(targetPkgName);
        } catch (PackageManager.NameNotFoundException nnfe) {
            StringHelpers.logWarningMessage("package not found ", targetPkgName, TAG);
            return null;
        }

        if(windowSearchConfigJsons.isEmpty()) {
            SafeLog.error(TAG, "No json config specified");
            return null;
        }

        WindowSearchConfig wsc = Utils.fromJson(context, gson, windowSearchConfigJsons, targetPkgName,
                WindowSearchConfig.class);
        if(wsc==null || wsc.windowConfigs==null || wsc.windowConfigs.isEmpty()) {
            SafeLog.warn(TAG, "no WindowSearch from windowSearchConfigJsons");
            return null;
        }

        // read all WindowConfig in WindowSearchConfig
        for(WindowConfig wc : wsc.windowConfigs) {
            if(!wc.readConfig(context, resources)) {
                SafeLog.error(TAG, "invalid windowConfig");
                return null;
            }
        }

        return wsc;
    }
}
