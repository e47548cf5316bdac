package com.pritario.feature.safesearch

import android.content.Intent
import app.browser.detect.SafeSearchHelper
import app.browser.detect.SearchHistoryDatabase
import app.core.SafeLog
import androidx.annotation.VisibleForTesting

/**
 * Search activity that falls back to the launcher activity when the feature is not enabled.
 */
public class StandaloneSearchActivity : BaseSearchActivity() {
    /** The launch whose search is shown; a resume with the same intent sets up nothing again. */
    private var shownIntent: Intent? = null

    @VisibleForTesting
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        SafeLog.debug(TAG, "Received new intent")
        // Replaces the stored intent, so the onResume that follows reads the extras of the newest
        // launch rather than the first one.
        setIntent(intent)
    }

    override fun onResume() {
        SafeLog.debug(TAG, "onResume called")
        super.onResume()
        // Only the first entitlement state counts as enabled
        val isEntitlementEnabled: Boolean = SafeSearchHelper.instance.getEntitlement(this)?.ordinal == 0
        if (!isEntitlementEnabled) {
            // Redirect to main launcher activity
            SafeLog.debug(TAG, "Feature is not enabled. Redirecting to launcher activity.")
            val launcherIntent = SafeSearchHelper.instance.getPackageManager(this).getLaunchIntentForPackage(packageName)
            // CLEAR_TASK together with NEW_TASK clears the current task before the launcher
            // starts, so back does not return to this search screen.
            launcherIntent?.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            )
            startActivity(launcherIntent)
            finish()
        } else if (shownIntent !== intent) {
            shownIntent = intent
            intent?.extras?.let {
                // Only "SearchbarDirect" launches save the query, and SEARCH_STRING must then be
                // present or !! throws.
                when(it.getString("launch_location")) {
                    "SearchbarDirect" -> 
                        SearchHistoryDatabase(applicationContext).
                        saveSearchQuery(it.getString("SEARCH_STRING")!!)
                }
            }
            setupSearchFragment()
        }
    }

    private companion object {
        val TAG = "StandaloneSearch"
    }
}
