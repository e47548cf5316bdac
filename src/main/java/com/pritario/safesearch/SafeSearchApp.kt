/*
 * Application class for the app. onCreate instantiates any metadata features not yet present, runs
 * onCreate on each new one with timing logs, and publishes their ids as visible. It then pushes a
 * managed-settings JSON to the "safe_search" feature. onAppInitialized sets up subsystems in a
 * fixed order: properties and SDK bootstrap, ping engine, license manager, product core module,
 * then analytics. Each of the last four is skipped when its own already-initialized check passes.
 * The ping and analytics steps throw unless called on the main thread.
 */
package com.pritario.safesearch

import android.content.IntentFilter
import android.os.Build
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.analytics.adobe.AdobeAnalytics
import app.analytics.adobe.AnalyticsGateway
import app.bootstrap.SdkBootstrap
import app.core.SafeLog
import app.datafile.ProductInitializer
import app.home.FeatureInfo
import app.license.util.LicenseConfig
import app.ping.PingClient
import app.ping.PingConstraints
import app.ping.PingController
import app.ping.PingControllerHolder
import app.ping.PingDatabase
import app.ping.PingPreferences
import com.google.gson.JsonParser
import com.pritario.analytics.adobe.AdobeAppConfig
import com.pritario.appsdk.App
import com.pritario.appsdk.Feature
import com.pritario.appsdk.FeatureStatus
import com.lanretro.drm.malt.license.LicenseManager
import com.lanretro.nlt.internal.quavafen.UpgradeChecker
import com.lanretro.nlt.internal.productinstance.FileChangedReceiver
import com.lanretro.nlt.internal.productinstance.ProductCoreModel
import com.lanretro.propertymanager.PropertyManager
import java.io.IOException
import java.io.InputStream
import java.util.Locale

class SafeSearchApp : App() {
    override val appName = "safesearch"

    override fun onCreate() {
        // The theme is set before super.onCreate(), so it is already in place for whatever the
        // base class does during its startup.
        applicationContext.setTheme(R.style.AppTheme)
        super.onCreate()

        val featureController = this.featureController
        val loadedFeatureIds = setOf<String>()
        val start = System.currentTimeMillis()

        // This is the controller's own collection. The addAll below changes it in place, so new
        // features become part of the controller's list.
        val oldFeatures = featureController.features
        // Ids already present are used to skip metadata entries. For example, with existing "a"
        // and metadata "a","b", only "b" is created.
        val oldFeatureIds = oldFeatures.map { feature -> feature.featureId }.toSet()

        var features: List<FeatureInfo> = featureController.featureMetadata
        if (loadedFeatureIds.isNotEmpty()) {
            features = features.filter { info: FeatureInfo -> loadedFeatureIds.contains(info.featureId) }
        }

        // Entries whose id already exists map to null and are dropped by mapNotNull. New features
        // keep metadata order.
        val newFeatures = features
            .mapNotNull { featureInfo ->
                if (!oldFeatureIds.contains(featureInfo.featureId)) {
                    try {
                        Feature.createFeature(featureController.context, featureInfo)
                    } catch (ex: RuntimeException) {
                        // The failure is rethrown with the feature class in the message. It
                        // propagates out of onCreate, so later features and the settings step
                        // below do not run.
                        throw RuntimeException("Failed to create feature " + featureInfo.featureClass, ex)
                    }
                } else {
                    null
                }
            }

        // New features are appended after the existing ones before any of their onCreate calls
        // run.
        oldFeatures.addAll(newFeatures)

        SafeLog.info(
            "FeatureController",
            "New features=" + newFeatures.size + ", total: " + oldFeatures.size
        )
        SafeLog.info(
            "FeatureController",
            "Instantiate features took " + (System.currentTimeMillis() - start) + " ms"
        )
        val onCreateStart = System.currentTimeMillis()
        // Each new feature's onCreate runs in list order and is timed on its own. The inner start
        // shadows the outer one.
        newFeatures.forEach {
            val start = System.currentTimeMillis()
            it.onCreate()
            val end = System.currentTimeMillis()
            val diff = end - start
            SafeLog.info(
                "FeatureController",
                it.toString() + ": " + it.featureClass + ".onCreate() took " + diff + " ms"
            )
        }
        // Only the ids of features created in this run are assigned, replacing whatever value
        // visibleNames held before.
        featureController.visibleNames.value = newFeatures.map { feature -> feature.featureId }

        SafeLog.info(
            "FeatureController",
            "Features onCreate took " + (System.currentTimeMillis() - onCreateStart) + " ms"
        )

        // Its name, lowercased with the default locale, becomes the "config" value in the JSON
        // below.
        val featureStatus = FeatureStatus.Entitlement.ENABLED

        // The as? cast yields null when no feature has id "safe_search" or the match is not a
        // Feature. In that case no settings are pushed.
        val safeSearchFeature = this.features.find { feature -> feature.featureId == "safe_search" } as? Feature
        // Builds one JSON object with the config status and three flags, each given as the string
        // "false" rather than a JSON boolean.
        safeSearchFeature?.managedSettings?.value = JsonParser.parseString("""{ "config": "${featureStatus.name.lowercase(Locale.getDefault())}",
                    "search_browsers": "false",
                    "search_bar": "false",
                    "search_shortcut": "false"
                    }""".trimIndent()).asJsonObject
    }

    override fun onAppInitialized() {
        PropertyManager.initialize(this)
        PropertyManager.initialize(this)
        SdkBootstrap.start(this)

        //
        // initialize ping
        //
        val pingConstraints = PingConstraints.DEFAULT

        // The main-thread check comes before any ping setup, so a wrong thread fails before
        // preferences or controllers are touched.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw IllegalStateException("Must be invoked from the main thread")
        }

        // The flag is set only at the end of this block. If any step throws, the next call repeats
        // the whole ping setup.
        if (PingClient.initialized.get()) {
            SafeLog.debug("Ping", "engine is already initialized")
        } else {
            val appContext = applicationContext

            SdkBootstrap.start(appContext)

            val prefs = PingPreferences(appContext)

            SafeLog.debug("PingSharedPreferences", "setting config")
            // The three constraint booleans from PingConstraints.DEFAULT are written to the ping
            // preferences. apply() saves them asynchronously.
            val editor = prefs.preferences.edit()
            editor.putBoolean("Ping_WifiOnly", pingConstraints.unmetered)
            editor.putBoolean("Ping_RequiresNotRoaming", pingConstraints.notRoaming)
            editor.putBoolean("Ping_RequiresBatteryNotLow", pingConstraints.batteryNotLow)
            editor.apply()

            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw IllegalStateException("Must be invoked from the main thread")
            }

            // The controller is created only when none exists, so an earlier instance is kept.
            if (PingController.instance == null) {
                PingController.instance = PingController(appContext)
            }

            // Whether the ping database holds an urgent ping is passed to the upload request as
            // its urgency.
            val isUrgent = PingDatabase(appContext).hasUrgentPing()
            PingControllerHolder.instance.controller.enqueueUploadPing(isUrgent)

            PingClient.initialized.set(true)
        }


        //
        // initialize license setting loaded from PM
        //
        val licenseManager = LicenseManager.instance
        // Each license field is copied from the property with the matching key.
        val licenseConfig = LicenseConfig().apply {
            PropertyManager().properties.apply {
                vendorId = getProperty("vendor.id")
                productId = getProperty("product.id")
                skuX = getProperty("sku.x")
                skuM = getProperty("sku.m")
                templateBase = getProperty("template.base")
                templateInput = getProperty("template.input")
                sasPublicKey = getProperty("sas.publickey")
            }
        }

        // Locking on the manager keeps two threads from both seeing it uninitialized and
        // configuring it twice.
        synchronized(licenseManager) {

            SafeLog.debug("LicenseManager", "context=$this")
            SafeLog.debug("LicenseManager", "appContext=${this.applicationContext}")
            if (!licenseManager.isInitialized()) {
                // The context is assigned first because the preferences below are obtained from
                // it. restoreState() and start() run only after context, config and preferences
                // are set.
                licenseManager.context = this.applicationContext
                SafeLog.debug("LicenseManager", "applicationContext=${licenseManager.context}")

                SafeLog.debug("LicenseManager", "Build.FINGERPRINT=${Build.FINGERPRINT}")

                licenseManager.config = licenseConfig

                // A private SharedPreferences file named "Malt" is opened from the application
                // context.
                licenseManager.preferences = licenseManager.context.getSharedPreferences("Malt", android.content.Context.MODE_PRIVATE)

                licenseManager.restoreState()

                licenseManager.start()
            }
        }

        //
        // initialize NLT module
        //
        val productCoreState = ProductCoreModel.productCoreState
        //
        // if already initialized, don't run the initialization process again!
        //
        if (productCoreState.value != null) {
            SafeLog.debug("nlt", "Already initialized")
        } else {
            // The state is non-null after a load, so this branch runs only while productCoreState
            // holds no value.
            val productCoreRepository = ProductCoreModel.ProductCoreRepository(this)
            productCoreState.value = productCoreRepository.loadProductCoreData()

            val initializer = ProductInitializer(this)
            // The observer is assigned before startLicenseMonitor() is called.
            ProductCoreModel.licenseObserver = initializer

            ProductCoreModel.startLicenseMonitor()

            //
            // listen for file change broadcasts
            //
            LocalBroadcastManager.getInstance(this).registerReceiver(
                FileChangedReceiver(),
                IntentFilter("com.pritario.nlt.action.FILE_CHANGED")
            )

            // The upgrade check runs last, after the receiver for the FILE_CHANGED action is
            // registered.
            val upgradeChecker = UpgradeChecker(this)
            upgradeChecker.upgrade()
        }

        //
        // initialize Adobe Analytics
        //
        if (Thread.currentThread().id != Looper.getMainLooper().thread.id) {
            // This compares thread ids instead of loopers, and throws a RuntimeException rather
            // than IllegalStateException.
            throw RuntimeException("Must call from the main thread.")
        }

        // The gateway is built once. Its config comes from a JSON asset.
        if (AnalyticsGateway.instance == null) {
            val config: AdobeAppConfig
            var stream: InputStream? = null
            try {
                stream = assets.open("com.pritario.adobeanalytics-appconfig.json")
                config = AdobeAppConfig.fromJson(stream)
            } catch (e: IOException) {
                // An IOException from opening or parsing the asset is rethrown unchecked, so no
                // gateway is assigned.
                throw RuntimeException(e)
            } finally {
                // The stream is closed even when parsing fails. Errors on close are ignored so
                // they cannot replace the original exception.
                if (stream != null) {
                    try {
                        stream.close()
                    } catch (ignore: IOException) {}
                }
            }

            AnalyticsGateway.instance = AdobeAnalytics(this, config)
        }
    }
}
