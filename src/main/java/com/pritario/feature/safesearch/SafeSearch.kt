/*
 * Builds the safe search feature: on creation it sets up overlay and browser-component managers,
 * reads a bundled JSON config and passes its browser list to a background loading task, then
 * follows entitlement. When entitlement turns enabled, it makes sure a low-importance notification
 * channel exists on Android O and later, and may show the search notification again. Setup status
 * comes from the preferences' promo status through SetupStatusObserver. Because
 * safeSearchPreferences is assigned only in onCreate, setup must not be read before onCreate runs.
 */
package com.pritario.feature.safesearch

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavGraph
import androidx.navigation.NavInflater
import app.browser.detect.AppConfig
import app.browser.detect.BrowserComponentManager
import app.browser.detect.OverlayManager
import app.browser.detect.SafeSearchHelper
import app.browser.detect.SafeSearchNotifier
import app.browser.detect.SafeSearchUtils
import app.core.SafeLog
import app.home.FeatureInfo
import app.home.ManagedSettingsLiveData
import com.google.gson.Gson
import com.pritario.appsdk.Feature
import com.pritario.appsdk.FeatureStatus
import com.pritario.safesearch.R
import com.lanretro.accessibilityhelper.Utils

class SafeSearch(context: Context, metadata: FeatureInfo) : Feature(context, metadata) {

    companion object {
        internal const val SAFE_SEARCH_FEATURE_ID = "safe_search"

        private const val TAG = "SafeSearch"
    }

    internal lateinit var safeSearchPreferences: SafeSearchPreferences

    /**
     * Assigned in onCreate, as are the other lateinit fields; reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var safeSearchOverlayManager: OverlayManager

    internal lateinit var browserComponentManager: BrowserComponentManager

    override fun onCreate() {
        super.onCreate()
        safeSearchOverlayManager = OverlayManager(context)
        browserComponentManager = BrowserComponentManager(context)
        // Read the bundled app config and accept it only if it lists supported browsers.
        var appConfig: AppConfig? = null
        val config = Utils.fromJson(
            browserComponentManager.mAppContext,
            Gson(),
            R.raw.ss_app_config,
            AppConfig::class.java
        )
        if (config != null && config.appConfigJsons != null) {
            appConfig = config
        } else {
            SafeLog.error("AppConfig", "invalid app config.")
        }
        // A missing or rejected config is only logged, so no browser configuration is loaded and
        // creation goes on normally.
        if (appConfig != null) {
            val supportedBrowsers = appConfig.appConfigJsons
            if (supportedBrowsers != null) {
                // Runs on the shared thread pool rather than AsyncTask's default serial executor,
                // so loading does not wait behind other queued tasks.
                BrowserComponentManager.LoadBrowserConfigTask(supportedBrowsers, browserComponentManager)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        } else {
            SafeLog.error(
                "BCManager",
                "Browser Components could not be initialized " +
                        "AppConfig.readConfig returned null"
            )
        }
        // Must be assigned before setup is first read, because the lazy setup block reads
        // promoStatus from it.
        safeSearchPreferences = SafeSearchPreferences(context)
        SafeLog.debug(TAG, "creating safe search feature")
        // Register an observer for entitlement changes.
        entitlement.observe(this, Observer {
            onFeatureConfigurationChanged()
        })
    }

    // A new live data is created on each access.
    override val entitlement: LiveData<FeatureStatus.Entitlement>
        get() = ManagedSettingsLiveData(this)

    /**
     * Lazy, so one mediator is built and reused; it reports REQUIRED until promoStatus emits true,
     * which SetupStatusObserver maps to DONE.
     */
    override val setup: LiveData<FeatureStatus.Setup> by lazy {
        MediatorLiveData<FeatureStatus.Setup>().apply {
            value = FeatureStatus.Setup.REQUIRED
            addSource(safeSearchPreferences.promoStatus(), SetupStatusObserver(this))
        }
    }

    /**
     * Returns a fresh SafeSearchUtils on every access.
     */
    val safeSearchUtils: SafeSearchUtils
        get() = SafeSearchUtils()

    override fun onCreateNavGraph(navInflater: NavInflater): NavGraph? {
        SafeLog.debug(TAG, "onCreate Navigation Graph")
        return navInflater.inflate(R.xml.nav_graph_safesearch)
    }

    /** Reacts to entitlement change.
     */
    private fun onFeatureConfigurationChanged() {
        // Reads the entitlement again from SafeSearchHelper instead of using the value that
        // triggered the observer.
        val entitlement = SafeSearchHelper.instance.getEntitlement(context)
        if (entitlement == FeatureStatus.Entitlement.ENABLED) {
            // Create notification channel if it does not exist
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val context = context
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                val channelId: String = "com.lanretro.feature.safesearch"
                if (notificationManager.getNotificationChannel(channelId) == null) {
                    val notificationChannel = NotificationChannel(
                        channelId,
                        context.getString(R.string.safesearch_notification_channel_name),
                        NotificationManager.IMPORTANCE_LOW
                    )
                    notificationChannel.description =
                        context.getString(R.string.safesearch_notification_channel_description)
                    notificationChannel.setShowBadge(false)
                    notificationManager.createNotificationChannel(notificationChannel)
                }
            }

            // The search notification is shown again only when the preferences say the search bar
            // should be restored, and only while entitled.
            if (safeSearchPreferences.shouldRestoreSearchbar()) {
                SafeLog.debug(TAG, "Restore Searchbar Notification")
                SafeSearchNotifier().showSearchNotification(context)
            }
        } else {
            SafeLog.debug(TAG, "Feature is not enabled.")
        }
    }

    /**
     * @return the current value of the promo status.
     */
    fun isPromoCompleted(): Boolean {
        // The non-null assertion throws if promoStatus has no value yet.
        return safeSearchPreferences.promoStatus().value!!
    }

    /**
     * @return true if the accessibility service is enabled and overlays can be drawn.
     */
    internal fun isSetupCompleted(): Boolean {
        // Both checks must pass; the overlay permission is not checked when the accessibility
        // service is off.
        return SafeSearchHelper.instance.isAccessibilityServiceEnabled(
            context,
            context.packageName
        ) && Settings.canDrawOverlays(context.applicationContext)
    }
}
