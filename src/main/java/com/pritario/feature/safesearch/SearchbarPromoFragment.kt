/*
 * Fills the shared promo layout from PromoBaseFragment with search-bar title, subtitle, icon and
 * button labels. A primary-button tap shows the search notification, stores the "searchbar"
 * preference as true, shows a toast, records an analytics action and greys the button out. When
 * the view is created and the preferences already report the search bar as added, the button
 * starts greyed out.
 */
package com.pritario.feature.safesearch

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.google.android.material.color.MaterialColors
import com.pritario.safesearch.R
import com.pritario.widgets.PageSpec2

import app.analytics.adobe.AnalyticsGateway
import app.browser.detect.SafeSearchHelper
import app.browser.detect.SafeSearchNotifier
import app.core.SafeLog

/**
 * SafeSearch Searchbar Promo fragment.
 *
 * Displays SafeSearch Searchbar Promotional instructions and provides a button.
 */
class SearchbarPromoFragment : PromoBaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set Fragment Content
        val header = resources.getString(R.string.promo_header_searchbar)
        setTitle(header)
        val description = resources.getString(R.string.promo_content_searchbar)
        setSubtitle(description)
        setIcon(ContextCompat.getDrawable(view.context, R.drawable.ic_safesearch_promo)!!)

        // Set Button Content
        val btnString = resources.getString(R.string.promo_button_searchbar)
        setPrimaryButton(btnString)
        val secBtnString = resources.getString(R.string.promo_secondary_button_searchbar)
        // The secondary label is set through the PageSpec2 widget, since only the primary button
        // has a base-class setter used here.
        requireView().findViewById<PageSpec2>(R.id.promoBaseWidget)
            .setSecondaryButtonText(secBtnString)

        // Set button click listener
        view.findViewById<PageSpec2>(R.id.promoBaseWidget)
            .setPrimaryButtonOnClickListener(object : View.OnClickListener {
                // The button is greyed out before the rest of the work runs, so it looks inactive
                // for the rest of this tap.
                override fun onClick(v: View?) {
                    // search bar added flag = true
                    deactivateButton(v!!)

                    SafeSearchNotifier().showSearchNotification(v.context)

                    // set user search bar preference.
                    val safeSearchFeatureObject =
                        SafeSearchHelper.instance.findSafeSearchFeature(v.context)
                    // The preference is written only when both the feature and its preferences
                    // exist; without them the notification, toast and analytics still happen but
                    // nothing is stored.
                    if (safeSearchFeatureObject != null &&
                        safeSearchFeatureObject.safeSearchPreferences != null) {
                            safeSearchFeatureObject.safeSearchPreferences!!
                                .sharedPreferences.edit().putBoolean("searchbar", true).apply()
                    }
                    Toast.makeText(context, R.string.toast_add_searchbar, Toast.LENGTH_LONG).show()
                    AnalyticsGateway()
                    // Records the fixed action string for a tap on the add-search-bar button.
                    AnalyticsGateway.ActionTracker()
                        .trackAction("internetsecurity:safesearch:promo:add search bar clicked")
                }
            })

        // promo button deactivated since searchbar exists
        if (SafeSearchHelper.instance.findSafeSearchFeature(view.context)?.
                safeSearchPreferences?.isSearchbarAdded() == true) {
            SafeLog.debug(TAG, "Searchbar is added, change click event and color of Button")
            deactivateButton(view)
        }
    }

    /**
     * Empty override: there is nothing for this fragment to release.
     */
    override fun onCleanup() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // grey out since search bar has already been added
    private fun deactivateButton(v: View) {
        val btn = v.findViewById<TextView>(R.id.primary_btn)
        btn.isClickable = false
        btn.setTextColor(MaterialColors.getColor(v, R.attr.colorInactive))
    }

    companion object {
        private const val TAG = "SearchbarPromoFragment"
        const val defaultValue = 0
    }
}
