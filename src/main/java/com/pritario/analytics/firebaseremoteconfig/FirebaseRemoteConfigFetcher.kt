package com.pritario.analytics.firebaseremoteconfig

import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.lanretro.propertymanager.PropertyManager
import java.util.Observable
import java.util.concurrent.TimeUnit

/**
 * RemoteConfigFetchWorker makes one instance per app name and keeps it in fetchers. Extends Observable,
 * whose notifyObservers does nothing unless setChanged was called first; see markChanged.
 */
@Suppress("ComplexMethod", "ComplexCondition")
class FirebaseRemoteConfigFetcher(@JvmField val firebaseAppName: String) : Observable() {
    /**
     * Built during construction, so the named FirebaseApp must already exist when a fetcher is
     * created.
     */
    @JvmField
    val remoteConfig: FirebaseRemoteConfig = run {
        // FirebaseApp.getInstance(name) throws IllegalStateException if no app with that name has
        // been initialized.
        val firebase = FirebaseRemoteConfig.getInstance(FirebaseApp.getInstance(firebaseAppName))
        val settings = buildSettings(PropertyManager())
        // The returned task is not awaited, so the settings are applied in the background after
        // construction returns.
        firebase.setConfigSettingsAsync(settings)
        firebase
    }

    fun buildSettings(propertyManager: PropertyManager): FirebaseRemoteConfigSettings {
        return FirebaseRemoteConfigSettings.Builder()
            .apply {
                // Default is 12 hours = 43200 seconds unless the property supplies a value.
                setMinimumFetchIntervalInSeconds(getLongSetting(propertyManager,
                    "remoteconfig.minimum.fetch.interval.in.seconds", TimeUnit.HOURS.toSeconds(12)))
                // Default is 1 minute = 60 seconds unless the property supplies a value.
                setFetchTimeoutInSeconds(getLongSetting(propertyManager,
                    "remoteconfig.fetch.timeout.in.seconds", TimeUnit.MINUTES.toSeconds(1)))
            }.build()
    }

    fun getLongSetting(propertyManager: PropertyManager, name: String, defaultValue: Long): Long {
        // A null from getProperty, or text that is not a base-10 Long (e.g. "12h", or a value outside Long
        // range), gives defaultValue. Zero and negative numbers are returned unchanged.
        return propertyManager.getProperty(name)?.toLongOrNull(10) ?: defaultValue
    }

    companion object {
        @JvmField
        var fetchers: MutableMap<String, FirebaseRemoteConfigFetcher> = LinkedHashMap()

        /**
         * setChanged is protected in Observable; this lets other code flag a change so the next
         * notifyObservers call actually notifies.
         */
        fun markChanged(observable: FirebaseRemoteConfigFetcher) {
            observable.setChanged()
        }
    }

    enum class RemoteConfigEvent {
        FETCHED,
        ACTIVATED
    }
}
