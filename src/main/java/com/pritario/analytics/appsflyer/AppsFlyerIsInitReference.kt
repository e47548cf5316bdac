package com.pritario.analytics.appsflyer

import app.analytics.appsflyer.AppsFlyerAnalytic as AppsFlyerAnalytics
import app.analytics.appsflyer.AppsFlyerConfig as AppsFlyerAnalyticsImpl
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Mutable reference to AppsFlyerAnalytics.sInstance, used to check whether it was initialized
class AppsFlyerIsInitReference(receiver: AppsFlyerAnalytics.Companion) : MutablePropertyReference0Impl(
    receiver,
    AppsFlyerAnalytics.Companion::class.java,
    "sInstance",
    "getSInstance()Lapp/analytics/appsflyer/AppsFlyerConfig;",
    0
) {
    /**
     * Reads the field anew on every call; nothing is cached in this object.
     */
    override fun get(): Any? = AppsFlyerAnalytics.sInstance

    override fun set(value: Any?) {
        // A null value, or one that is not an AppsFlyerConfig, makes the cast throw before the
        // field is written.
        AppsFlyerAnalytics.sInstance = value as AppsFlyerAnalyticsImpl
    }
}
