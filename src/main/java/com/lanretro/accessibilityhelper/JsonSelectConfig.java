package com.lanretro.accessibilityhelper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.text.StringHelpers;
import app.core.SafeLog;

import java.util.Collection;

/**
 * Config for selection of accessibility json configs.
 * <p>
 * Each config specifies the target raw resource name together with the minimum Android API level and the minimum
 * version code of the target package.
 * <p>
 * Note: These classes are expected to be deserialized from Json by Gson, so field names must be consistent with the
 * json resource file.
 */
public class JsonSelectConfig {

    private static final String TAG = "JsonSelectConfig";

    private Integer apiLevel; // minimum Android API level

    private Integer versionCode; // minimum versionCode of the target package

    private String name; // name of the raw json resource

    private String versionName; // versionName for reference only

    /**
     * Read the configs and pick the first qualified one among the list
     */
    @Nullable
    public static JsonSelectConfig readConfig(@NonNull final Context context,
                                              @NonNull final Collection<JsonSelectConfig> configs,
                                              @NonNull final String packageName) {
        // Collection order decides. The first entry that passes all three checks wins, so more
        // specific entries (higher apiLevel or versionCode) must come before general ones.
        for (final JsonSelectConfig config : configs) {

            final String matchedName = config.name;

            if (!isValid(config)) {
                SafeLog.warn(TAG, StringHelpers.newBuilderFromString("readConfig: invalid name=")
                        .append(config.name)
                        .toString());
                continue;
            }

            // Unboxing cannot throw here because isValid has rejected a null apiLevel or
            // versionCode.
            if (config.apiLevel > Build.VERSION.SDK_INT) {
                SafeLog.warn(TAG, "readConfig: SDK_INT=" + Build.VERSION.SDK_INT);
                continue;
            }

            // A package that is not installed gives 0, so only entries with versionCode 0 or lower
            // can match it.
            final int versionCode = Utils.getPackageVersionCode(context, packageName);
            if (config.versionCode > versionCode) {
                SafeLog.warn(TAG, "readConfig: versionCode=" + versionCode);
                continue;
            }

            StringHelpers.newBuilderFromString("readConfig: json name=")
                    .append(config.name)
                    .append(" apiLevel=").append(config.apiLevel)
                    .append(" versionCode=").append(config.versionCode)
                    .toString();

            return config;
        }

        // null when the collection is empty or no entry qualifies.
        return null;
    }

    @Nullable
    public Integer getApiLevel() {
        return apiLevel;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public Integer getVersionCode() {
        return versionCode;
    }

    @Nullable
    public String getVersionName() {
        return versionName;
    }

    /**
     * name, versionCode and apiLevel are required. versionName is never checked.
     */
    public static boolean isValid(@NonNull final JsonSelectConfig config) {
        return !TextUtils.isEmpty(config.name) && config.versionCode != null && config.apiLevel != null;
    }

}
