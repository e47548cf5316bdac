package com.pritario.feature.safesearch

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentTransaction
import app.core.SafeLog
import com.pritario.safesearch.R

/**
 * This is a base activity which is used to launch the search fragment from different
 * places.
 */
open class BaseSearchActivity : AppCompatActivity() {
    private lateinit var searchFragment: SearchFragment

    /**
     * Set up and show the search fragment
     */
    fun setupSearchFragment() {
        SafeLog.debug(LOG_TAG, "creating fragment for search")
        // Must come before the transaction, because the fragment is added into sf_search_fragment
        // in this layout.
        setContentView(R.layout.activity_safe_search_standalone)

        // Hide the action bar.
        val actionBar = supportActionBar
        actionBar?.hide()

        searchFragment = SearchFragment().apply {
            // The fragment receives the launching intent, so each subclass's extras reach it.
            launchIntent = this@BaseSearchActivity.intent
        }

        // launch the search fragment
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.sf_search_fragment, searchFragment, null)
        transaction.commit()
    }

    private companion object {
        private const val LOG_TAG = "BaseSearchActivity"
    }
}
