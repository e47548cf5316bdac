package com.pritario.appsdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.pm.ShortcutManager
import android.content.res.Configuration
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.sdk.home.FeatureController
import app.home.ListObserver
import app.home.ManagedFeatureMapper
import app.home.SettingsObserver
import app.home.ShortcutUpdater

@SuppressLint("Registered")
abstract class App : Application(), LifecycleOwner {
    enum class StartupSate {
        INITIALIZING,
        READY
    }

    lateinit var featureController: FeatureController

    /**
     * Built lazily so `this` is not handed out while the constructor is still running.
     */
    @Suppress("LeakingThis")
    private val lifecycleRegistry: LifecycleRegistry by lazy { LifecycleRegistry(this) }
    val features: List<Feature>
        get() = featureController.features

    val startupState = MutableLiveData(StartupSate.INITIALIZING)

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Requires onCreate to have assigned featureController; an earlier call throws
        // UninitializedPropertyAccessException.
        for (it in features) { it.onConfigurationChanged(newConfig) }
    }

    open fun onAppInitialized() {
    }

    override fun onCreate() {
        super.onCreate()
        // Runs before featureController is assigned, so overrides must not read features.
        onAppInitialized()
        // Set to RESUMED before the observer below attaches, so it becomes active at once.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        val context = applicationContext
        featureController = FeatureController(
                context
        ).apply { loadFeatureMetadata() }

        // ShortcutManager exists only from API 25 (N_MR1).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            getSystemService(ShortcutManager::class.java)!!.let {
                // Merges both name lists, so a change to either re-runs the mapper and updates the
                // shortcuts.
                MediatorLiveData<Any>().apply {
                    addSource(featureController.visibleNames, SettingsObserver(this))
                    addSource(featureController.hiddenNames, ListObserver(this))
                }.map(ManagedFeatureMapper(this)).observe(
                        this, ShortcutUpdater(
                            it
                        )
                    )
            }
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    abstract fun getScheme(): String
}
