/*
 * Opens the search screen: after the base onCreate, setupSearchFragment sets the layout and
 * inserts a SearchFragment carrying this activity's intent.
 */
package com.pritario.feature.safesearch

import android.os.Bundle
import app.core.SafeLog

/**
 * Activity that shows the search fragment.
 */
internal class MainUISearchActivity : BaseSearchActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        SafeLog.debug(LOG_TAG, "onCreate called")
        super.onCreate(savedInstanceState)
        setupSearchFragment()
    }

    private companion object {
        private const val LOG_TAG = "MainUISearchActivity"
    }
}
