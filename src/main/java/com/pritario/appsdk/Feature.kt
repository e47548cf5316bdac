package com.pritario.appsdk

import android.content.Context
import android.content.pm.ShortcutInfo
import android.content.res.Configuration
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavGraph
import androidx.navigation.NavInflater
import app.data.settings.ManagedSettings
import app.home.FeatureInfo
import androidx.annotation.CallSuper

/**
 * Base class of a feature. A feature provides entry points and status data, and delegates
 * its metadata to the given [FeatureInfo].
 *
 * @property context   the context the feature was created with
 */
abstract class Feature(
    val context: Context,
    private val metadata: FeatureInfo
) : LifecycleOwner, FeatureInfo by metadata {

    /** The changes of managed settings of this feature */
    val managedSettings: MutableLiveData<ManagedSettings> = MutableLiveData()

    /**
     * Lazy so the registry, which holds this owner, is built on first use rather than during
     * construction. It starts in INITIALIZED, so isCreated is false until onCreate runs.
     */
    private val lifecycleRegistry: LifecycleRegistry by lazy { LifecycleRegistry(this) }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    /**
     * A flag indicates if the feature is created or not
     */
    val isCreated: Boolean
        get() = lifecycleRegistry.currentState == Lifecycle.State.RESUMED

    /**
     * Callback of the new instance creation; moves the feature lifecycle to RESUMED.
     */
    @CallSuper
    open fun onCreate() {
        // Jumps straight from INITIALIZED to RESUMED, and LifecycleRegistry delivers the
        // intermediate events to observers. Overrides must call super, or isCreated stays false.
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    /**
     * Callback of current instance destroy; moves the feature lifecycle to DESTROYED.
     */
    @CallSuper
    open fun onDestroy() {
        // After this, isCreated is false and LiveData observers bound to this owner are removed.
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    /**
     * Callback of configuration change
     */
    open fun onConfigurationChanged(newConfig: Configuration) {
    }

    /**
     * Callback of local data clean up
     */
    open fun onClearData() {
    }

    /**
     * A live data object containing current feature entitlement.
     */
    abstract val entitlement: LiveData<FeatureStatus.Entitlement>

    /**
     * A live data object containing current feature alert level status.
     */
    open val alertLevel: LiveData<FeatureStatus.AlertLevel>? = null

    /**
     * A live data object containing current shortcut for a feature
     */
    open val shortcut: LiveData<ShortcutInfo>? = null

    /**
     * An observable feature event source.
     */
    open val eventProvider: FeatureEvent.EventProvider? = null

    /**
     * A live data object containing current feature setup state
     */
    open val setup: LiveData<FeatureStatus.Setup>? = null

    /**
     * Gets the entry points of the feature for the specified [purpose] and [specs].
     *
     * @param purpose    design component purpose
     * @param specs      specifications for all design components within the same purpose
     * @return a live data holding the list of matching [EntryPoint]
     */
    open fun getEntryPoints(
        purpose: String,
        specs: Set<String> = setOf("NoSpec")
    ): LiveData<List<EntryPoint>> {
        // Both the purpose and the spec must match. With the default specs, only entry points
        // whose spec is "NoSpec" are kept. An empty specs set always yields an empty list.
        val ret: List<EntryPoint> = entryPoints.filter {
            it.purpose == purpose && specs.contains(it.spec)
        }
        // A fresh LiveData holding a one-time snapshot. Later changes to entryPoints are not
        // pushed to it.
        return MutableLiveData(ret)
    }

    /**
     * Callback to generate feature specific nav graph.
     * @param navInflater The inflater object of Feature specific nav graph.
     */
    open fun onCreateNavGraph(navInflater: NavInflater): NavGraph? = null

    companion object {
        /**
         * Create a feature instance of the class named in the given metadata.
         *
         * @param context a context whose application context is passed to the feature
         * @param featureMetaData metadata naming the feature class
         */
        fun createFeature(context: Context, featureMetaData: FeatureInfo): Feature {
            // Load specified feature class
            val featureClass = Class.forName(featureMetaData.featureClass)
            // The named class must have a public (Context, FeatureInfo) constructor, or
            // getConstructor throws NoSuchMethodException. A class that is not a Feature fails the
            // cast. The application context is passed so the feature does not keep a shorter-lived
            // context.
            return featureClass.getConstructor(
                    Context::class.java,
                    FeatureInfo::class.java
            )
                    .newInstance(context.applicationContext, featureMetaData) as Feature
        }
    }
}
