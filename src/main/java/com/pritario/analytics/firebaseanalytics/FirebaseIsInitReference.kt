package com.pritario.analytics.firebaseanalytics

import app.analytics.firebase.FirebaseAnalytic as FirebaseAnalytics
import app.analytics.firebase.FirebaseConfig as FirebaseAnalyticsImpl
import kotlin.jvm.internal.MutablePropertyReference0Impl

// Mutable reference to FirebaseAnalytics.sInstance, used to check whether it was initialized
class FirebaseIsInitReference(receiver: FirebaseAnalytics.Companion) : MutablePropertyReference0Impl(
    receiver,
    FirebaseAnalytics.Companion::class.java,
    "sInstance",
    "getSInstance()Lapp/analytics/firebase/FirebaseConfig;",
    0
) {
    /**
     * Reads the field anew on every call; nothing is cached in this object.
     */
    override fun get(): Any? = FirebaseAnalytics.sInstance

    override fun set(value: Any?) {
        // A null value, or one that is not a FirebaseConfig, makes the cast throw before the field
        // is written.
        FirebaseAnalytics.sInstance = value as FirebaseAnalyticsImpl
    }
}
