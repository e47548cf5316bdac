/*
 * Hosts the safe search promo by placing a PromoViewPagerFragment into the activity's layout
 * container.
 */
package com.pritario.feature.safesearch

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.core.SafeLog
import com.pritario.safesearch.R

/**
 * Promo activity for safesearch
 *
 * @constructor Create empty Promo activity
 */
class PromoActivity : AppCompatActivity() {

    /**
     * Called when activity is created
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SafeLog.debug(TAG, "creating fragment for search")
        setContentView(R.layout.activity_safe_search_promo)

        val args = Bundle()
        // With false, PromoViewPagerFragment passes shouldNavigate=false to each promo page, and
        // the secondary button then finishes this activity instead of navigating to the main UI.
        args.putBoolean("shouldNavigate", false)
        val fragment = PromoViewPagerFragment()
        fragment.arguments = args

        supportFragmentManager.beginTransaction()
            .replace(R.id.safe_search_promo, fragment)
            .commit()
    }

    companion object {
        private const val TAG = "PromoActivity"
    }
}
