/*
 * Base Application that serves as its own LifecycleOwner and exposes the features held by a
 * FeatureController. onCreate calls the onAppInitialized hook, marks the lifecycle RESUMED, builds
 * the controller and loads feature metadata. On API 25 and above it also feeds the visible and
 * hidden feature names through a mediator whose output drives ShortcutUpdater. loadFeatures
 * rebuilds a set of per-feature entitlement sources each time the visible names change, and
 * loadEntryPoints maps that feature set to entry points. Subclasses supply appName, which also
 * serves as the URL scheme.
 */
package com.pritario.appsdk

import android.annotation.SuppressLint
import android.app.Application
import android.content.pm.ShortcutManager
import android.content.res.Configuration
import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import app.sdk.home.FeatureController
import app.home.EntitlementFilter
import app.home.FeatureEntryPointMapper
import app.home.FeatureFilter
import app.home.FeatureToggle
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

    /**
     * Assigned only in onCreate, so reading it, or features, any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var featureController: FeatureController

    abstract val appName: String

    @Suppress("LeakingThis")
    private val lifecycleRegistry: LifecycleRegistry by lazy { LifecycleRegistry(this) }
    val features: List<Feature>
        get() = featureController.features

    val startupState = MutableLiveData(StartupSate.INITIALIZING)

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwards each configuration change to every loaded feature.
        for (it in features) { it.onConfigurationChanged(newConfig) }
    }

    open fun onAppInitialized() {
    }

    override fun onCreate() {
        super.onCreate()
        // The hook runs before featureController exists, so overrides must not touch features or
        // the loaders.
        onAppInitialized()
        // Setting RESUMED first makes observers registered with this owner, such as the shortcut
        // observer below, active at once.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        val context = applicationContext
        featureController = FeatureController(
                context
        ).apply { loadFeatureMetadata() }

        // ShortcutManager exists from API 25 (N_MR1), so older devices skip shortcut updates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            getSystemService(ShortcutManager::class.java)!!.let {
                // The mediator's value is cast to Boolean? before being passed to
                // ManagedFeatureMapper, so any other value would throw ClassCastException.
                // switchMap swaps in the mapper's LiveData on each change.
                MediatorLiveData<Any?>().apply {
                    addSource(featureController.visibleNames, SettingsObserver(this))
                    addSource(featureController.hiddenNames, ListObserver(this))
                }.switchMap { ManagedFeatureMapper<Any, Any>(this).apply(it as Boolean?) }.observe(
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

    /**
     * ShortcutSchemeRewriter substitutes this value into intent URIs.
     */
    fun getScheme(): String = appName

    /**
     * The entry points for [purpose] and [specs] of the features in [featureIds] (all when empty)
     * whose entitlement shows them, ordered by [sort]; rebuilt when the features or their
     * entitlements change.
     */
    fun loadEntryPoints(
        purpose: String,
        specs: Set<String> = setOf("NoSpec"),
        featureIds: Set<String> = emptySet(),
        sort: (List<EntryPoint>) -> List<EntryPoint> = EntryPointsSorter
    ): LiveData<List<EntryPoint>> {
        // switchMap rebuilds the entry point list on each feature set change; the cast assumes the
        // mapper emits List<EntryPoint>.
        @Suppress("UNCHECKED_CAST")
        return loadFeatures(featureIds).switchMap(FeatureEntryPointMapper<Any, Any>(purpose, specs, sort)::apply) as LiveData<List<EntryPoint>>
    }

    /**
     * The features in [featureIds] (all when empty) whose entitlement shows them; updated when the
     * features or their entitlements change.
     */
    fun loadFeatures(featureIds: Set<String> = emptySet()): LiveData<Set<Feature>> {
        // This set and liveFeatures are shared by reference with every FeatureToggle created
        // below.
        val selectedFeatures = mutableSetOf<Feature>()
        val entitlementSources = mutableListOf<LiveData<*>>()
        val liveFeatures = MediatorLiveData<MutableSet<Feature>>()
        liveFeatures.addSource(featureController.visibleNames) {
            // Old sources are removed and the set cleared before each pass. For example, two
            // sources left from the previous pass are dropped before one source is added for each
            // feature FeatureFilter returns now, so stale or duplicate sources never build up.
            entitlementSources.forEach { source -> liveFeatures.removeSource(source) }
            entitlementSources.clear()
            selectedFeatures.clear()
            // A null result leaves the set empty and adds no sources.
            FeatureFilter<Any, Any>(this, featureIds).apply(true)?.forEach { feature ->
                val source = feature.entitlement.map(EntitlementFilter.instance::apply)
                entitlementSources.add(source)
                liveFeatures.addSource(source, FeatureToggle<Any>().also {
                    it.feature = feature
                    it.selectedFeatures = selectedFeatures
                    it.liveFeatures = liveFeatures
                })
            }
        }
        @Suppress("UNCHECKED_CAST")
        return liveFeatures as LiveData<Set<Feature>>
    }
}
