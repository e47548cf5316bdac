/*
 * Parses analytics settings from a JSON stream with Gson and fails fast when nothing is parsed, or
 * when the config is enabled but any of its four string fields is empty.
 */
package com.pritario.analytics.adobe;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.nio.charset.Charset;

public class AdobeAppConfig implements Serializable {
    @SerializedName("analytics_app_id")
    public String analyticsAppId;
    @SerializedName("site_section")
    public String siteSection;
    @SerializedName("content_type")
    public String contentType;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("enabled")
    public boolean enabled;

    @NonNull
    public static AdobeAppConfig fromJson(InputStream inputStream) {
        // Gson returns null when the stream is already at end of input, so an empty file reaches
        // the null check below rather than producing an object.
        AdobeAppConfig config = new Gson().fromJson(new InputStreamReader(inputStream, Charset.defaultCharset()), AdobeAppConfig.class);
        if (config == null) {
            throw new RuntimeException("Adobe app config is null");
        }

        // Disabled configs pass with empty fields, so a document without "enabled" (which defaults
        // to false) and without "app_name" is returned as is.
        if (config.enabled &&
                (TextUtils.isEmpty(config.appName)
                        || TextUtils.isEmpty(config.analyticsAppId)
                        || TextUtils.isEmpty(config.siteSection)
                        || TextUtils.isEmpty(config.contentType))) {
            throw new RuntimeException("Adobe app config isn't valid");
        }

        return config;
    }
}
