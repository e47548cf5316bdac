package com.pritario.analytics.appsflyer

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills fields by their snake_case keys and leaves a field null when its key is absent.
 * enabled, devKey and appName are var and can be changed after parsing; the collect flags cannot.
 */
data class AppsFlyerAppConfig(
    @SerializedName("enabled") var enabled: Boolean?,
    @SerializedName("dev_key") var devKey: String?,
    @SerializedName("app_name") var appName: String?,
    @SerializedName("collect_imei") val collectImei: Boolean?,
    @SerializedName("collect_android_id") val collectAndroidId: Boolean?
): Serializable {
    /**
     * Empty companion object, present so extensions can be declared on
     * AppsFlyerAppConfig.Companion.
     */
    companion object { }
}
