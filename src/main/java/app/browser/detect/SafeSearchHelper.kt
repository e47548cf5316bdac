/*
 * Bundles the lookups SafeSearch code depends on behind open methods, so a subclass assigned to
 * the mutable companion instance can replace any of them. Each call works from the given Context
 * and keeps nothing cached between calls.
 */
package app.browser.detect

import android.content.Context
import android.content.pm.PackageManager
import com.pritario.appsdk.App
import com.pritario.appsdk.FeatureStatus
import com.pritario.feature.safesearch.SafeSearch
import com.pritario.feature.safesearch.SearchProvider
import com.lanretro.accessibilityhelper.AccessibilityHelper
import com.lanretro.propertymanager.PropertyManager

/**
 * Central access point for the dependencies used by SafeSearch.
 * */
open class SafeSearchHelper {
    @JvmField
    val propertyManager = PropertyManager()

    open fun getPackageManager(context: Context): PackageManager {
        return context.packageManager
    }

    /**
     * Throws ClassCastException unless the application context is an App, and also if the feature
     * with id safe_search is not a SafeSearch.
     */
    open fun findSafeSearchFeature(context: Context): SafeSearch? {
        val app = context.applicationContext as App
        for (feature in app.features) {
            if ("safe_search" == feature.featureId) {
                return feature as SafeSearch
            }
        }
        return null
    }

    /**
     * Yields null when the feature is absent or its entitlement LiveData holds no value yet.
     */
    open fun getEntitlement(context: Context): FeatureStatus.Entitlement? {
        val safeSearch = findSafeSearchFeature(context)
        val entitlementLiveData = safeSearch?.entitlement
        return entitlementLiveData?.value
    }

    open fun createSearchProvider(context: Context): SearchProvider {
        return SearchProvider(context)
    }

    open fun isAccessibilityServiceEnabled(context: Context, packageName: String): Boolean {
        return AccessibilityHelper.isAccessibilityServiceEnabled(context, packageName)
    }

    companion object {
        @JvmField
        var instance = SafeSearchHelper()
    }
}
