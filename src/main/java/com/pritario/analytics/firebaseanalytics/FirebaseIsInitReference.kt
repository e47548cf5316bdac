package com.pritario.analytics.firebaseanalytics

import kotlin.jvm.internal.MutablePropertyReference0Impl

// Mutable reference to FirebaseAnalytics.sInstance, used to check whether it was initialized
class FirebaseIsInitReference(receiver: FirebaseAnalytics.Companion) : MutablePropertyReference0Impl(
    receiver,
    FirebaseAnalytics.Companion::class.java,
    "sInstance",
    "getSInstance()Lcom/pritario/analytics/firebaseanalytics/FirebaseAnalyticsImpl;",
    0
) {
    /**
     * Reads the static field directly rather than resolving it through reflection.
     */
    override fun get(): Any? = FirebaseAnalytics.sInstance

    override fun set(value: Any?) {
        // The cast throws if value is null or is not a FirebaseAnalyticsImpl, so sInstance only
        // ever receives a real instance.
        FirebaseAnalytics.sInstance = value as FirebaseAnalyticsImpl
    }
}
