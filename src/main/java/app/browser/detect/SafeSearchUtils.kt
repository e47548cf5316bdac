/*
 * Helper checks for safe-search setup: which permissions still need a rationale screen, network
 * connectivity, overlay permission, and whether a supported browser is installed. Browser support
 * is the shared gate. The overlay permission is requested, and counted as missing, only when
 * hasSupportedBrowser finds Firefox or UC Browser at or above its minimum version code. The class
 * holds no state, so callers create a new instance for each check.
 */
package app.browser.detect

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.util.Log
import app.permission.PermissionChecker
import com.pritario.permission.PermissionRationaleActivity

class SafeSearchUtils {
    private companion object {
        const val BIND_ACCESSIBILITY_SERVICE = "android.permission.BIND_ACCESSIBILITY_SERVICE"
        const val ACTION_MANAGE_OVERLAY_PERMISSION = Settings.ACTION_MANAGE_OVERLAY_PERMISSION
        const val REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
        const val FIREFOX_PACKAGE_NAME = "org.mozilla.firefox"
        const val FIREFOX_VERSION_CODE = 2015380177
        const val UC_BROWSER_PACKAGE_NAME = "com.UCMobile.intl"
        const val UC_BROWSER_VERSION_CODE = 326
        /**
         * Minimum versionCode for each supported browser package. Any one package installed at or
         * above its minimum is enough.
         */
        val browserMinVersions = mapOf(FIREFOX_PACKAGE_NAME to FIREFOX_VERSION_CODE, UC_BROWSER_PACKAGE_NAME to UC_BROWSER_VERSION_CODE)
    }

    /**
     * Collects each permission that is not yet granted into an intent for
     * PermissionRationaleActivity, or returns null when nothing is missing. Example: if the
     * accessibility permission is granted but battery optimization is still active, the intent
     * carries only REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.
     */
    fun createPermissionRationaleIntent(context: Context): Intent? {
        val permissions = mutableListOf<String>()
        val permissionHelper = PermissionChecker()
        var hasRationalPermissions = false

        if (!PermissionChecker.isPermissionGranted(context, BIND_ACCESSIBILITY_SERVICE)) {
            permissions.add(BIND_ACCESSIBILITY_SERVICE)
            hasRationalPermissions = true
        }

        // The overlay entry is skipped when no supported browser is installed, matching
        // isOverlayPermissionMissing.
        if (!PermissionChecker.isPermissionGranted(context, ACTION_MANAGE_OVERLAY_PERMISSION) && hasSupportedBrowser(context)) {
            permissions.add(ACTION_MANAGE_OVERLAY_PERMISSION)
            hasRationalPermissions = true
        }

        if (!permissionHelper.isBatteryOptimizationIgnored(context)) {
            permissions.add(REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            hasRationalPermissions = true
        }

        return if (hasRationalPermissions) {
            Intent(context, PermissionRationaleActivity::class.java)
                .putExtra("pa_permissions", permissions.toTypedArray())
                .putExtra("pa_permission_before_rationale", false)
        } else {
            null
        }

    }

    fun isNetworkConnected(context: Context): Boolean =
        with(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager) {
            // Returns false both when there is no active network and when the active one is not
            // connected.
            activeNetworkInfo?.isConnected == true
        }

    fun isOverlayPermissionMissing(context: Context): Boolean {
        return if (hasSupportedBrowser(context)) {
            !Settings.canDrawOverlays(context.applicationContext)
        } else {
            false
        }
    }

    /**
     * Check for browser support
     */
    fun hasSupportedBrowser(context: Context): Boolean {
        // Returns on the first package that meets its minimum. A package that is not installed
        // throws NameNotFoundException, which is logged before the loop moves on. For example, if
        // Firefox is absent and UC Browser has versionCode 330, the result is true, since 330 >=
        // 326.
        browserMinVersions.forEach { (packageName, minVersionCode) ->
            try {
                with(SafeSearchHelper.instance.getPackageManager(context).getPackageInfo(packageName, 0)) {
                    if (versionCode >= minVersionCode) return true
                }
            } catch (e: PackageManager.NameNotFoundException) {
                Log.d("SafeSearchUtils", packageName + " was not found, check for next supported browser from installed apps.")
            }
        }
        return false
    }
}
