package com.pritario.feature.safesearch

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.analytics.adobe.AnalyticsGateway
import app.browser.detect.SafeSearchHelper
import app.browser.detect.SafeSearchUtils
import app.core.SafeLog
import com.adobe.marketing.mobile.MobileCore
import com.pritario.safesearch.R
import java.util.Locale

/**
 * Promo view pager fragment
 * @constructor Create empty Promo view pager fragment
 */
class PromoViewPagerFragment : Fragment() {

    /**
     * ViewPager.
     */
    private lateinit var mViewPager: ViewPager2

    /** Holds instances of Fragment
     * to be displayed in precise order
     */
    private var fragments: MutableList<PromoBaseFragment> = mutableListOf()

    /**
     * This is used for initialising each fragment during setup.
     */
    private lateinit var mShortcutPromoFragment: ShortcutPromoFragment

    /**
     * This is used to initialising each fragment during setup.
     */
    private lateinit var mSearchbarPromoFragment: SearchbarPromoFragment

    /**
     * This is used to initialising each fragment during setup.
     */
    private lateinit var mSetupBrowserPromoFragment: SetupBrowserPromoFragment

    /**
     * To initialize and set adapter to ViewPager.
     */
    private lateinit var mViewPagerAdapter: RecyclerView.Adapter<*>

    /**
     * To maintain current fragment when paused/resumed.
     */
    private var currentFragment: PromoBaseFragment? = null

    /**
     * This is used to initialising dots layout.
     */
    private lateinit var mPaginationDotLayout: LinearLayout

    /**
     * This is used for initialising layout params of dots.
     */
    private lateinit var mParams: LinearLayout.LayoutParams

    /**
     * The page change callback listener for onPageSelected.
     */
    private lateinit var onPageChangeCallback: ViewPager2.OnPageChangeCallback

    /**
     * This is used to track the number of fragments/pages.
     */
    var pageCount = 3

    /**
     * This is used to list the pagination dots to be iterated when page is changed
     */
    private val paginationDots = mutableListOf<ImageView>()

    /**
     * Object for getting SafeSearch status
     */
    private val safeSearchStatus = SafeSearchUtils()

    /**
     *
     * Should navigate to the next fragment in backstack after the promo fragment
     * is completed
     */
    private var shouldNavigate: Boolean = true

    /**
     * Builds fragment list based on conditions & preferred order
     * @return MutableList<PromoBaseFragment>
     */
    private fun buildFragmentList(): List<PromoBaseFragment> {
        // The same list is reused, so the adapter's getItemCount, which reads it, sees the rebuilt
        // contents.
        if (fragments.isNotEmpty()) {
            fragments.clear()
        } else {
            fragments = mutableListOf()
        }
        val context = requireContext()

        // Step 1 : Add Search Browser Promo Fragment only if browser/s is/are installed
        if (safeSearchStatus.hasSupportedBrowser(context)) {
            // Added first in left-to-right order, and only with a supported browser, so the list
            // holds either 2 or 3 pages.
            fragments.add(mSetupBrowserPromoFragment)
        }

        // Step 2 : Add Shortcut and Search bar Fragment
        fragments.add(mShortcutPromoFragment)
        fragments.add(mSearchbarPromoFragment)

        // Step 3 : Order might change based on the Layout Direction
        if (isRtl()) {
            // Reversed so the first page sits at the right end, e.g. [Setup, Shortcut, Searchbar]
            // becomes [Searchbar, Shortcut, Setup].
            fragments.reverse()
        }

        return fragments
    }

    /**
     * Updates the page indicator
     *
     * @param position of the page
     */
    fun updatePaginationDots(position: Int) {
        // Loops over fragments.indices, so paginationDots must hold at least fragments.size
        // entries.
        for (index in fragments.indices) {
            val drawable: Drawable? =
                ContextCompat.getDrawable(requireContext(), R.drawable.promo_page_selected)
            drawable!!.alpha = if (position == index) {
                resources.getInteger(R.integer.safe_search_pagination_selected_alpha)
            } else {
                resources.getInteger(
                    R.integer.safe_search_pagination_unselected_alpha
                )
            }
            paginationDots[index].setImageDrawable(drawable)
        }
    }

    /**
     * Private utility method to detect and return current Layout Direction
     */
    fun isRtl(): Boolean =
        Character.getDirectionality(Locale.getDefault().displayName[0]).let {
            // Direction comes from the first character of the default locale's display name, not
            // from the view's layout direction.
            return it == Character.DIRECTIONALITY_RIGHT_TO_LEFT.toByte() ||
                    it == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC.toByte()
        }

    /**
     * Called when the fragment is created.
     *
     * @param savedInstanceState
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Track the promo launch state with analytics
        AnalyticsGateway()
        val trackData = AnalyticsGateway.ActionTracker()
        val tracker = AnalyticsGateway.instance
        val contextData = trackData.contextData
        // previousPageName is updated after trackState so the next tracked page reports this one
        // as its previous page.
        if (tracker.config.enabled) {
            val state = "${tracker.config.appName}:internetsecurity:safesearch:promo:launched"
            tracker.prefixKeys(contextData)
            tracker.populateContext(contextData)
            contextData["nortonAnalytics.pagename"] = state
            contextData["nortonAnalytics.previous_pagename"] = tracker.previousPageName
            MobileCore.trackState(state, contextData)
            tracker.previousPageName = state
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =
            inflater.inflate(
                R.layout.safesearch_promo_fragment,
                container, false
            )
        // Instances of ViewPager, SetupBrowserFragment and ViewPagerAdapter
        mViewPager = view.findViewById(R.id.promo_view_pager)

        // New page instances are created with every view, and buildFragmentList draws on them.
        mShortcutPromoFragment = ShortcutPromoFragment()
        mSearchbarPromoFragment = SearchbarPromoFragment()
        mSetupBrowserPromoFragment = SetupBrowserPromoFragment()

        mViewPagerAdapter = PromoPagerAdapter(
            childFragmentManager,
            lifecycle
        )

        mPaginationDotLayout = view.findViewById(R.id.dots)
        mParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Without the argument the default true is kept; createFragment passes this value to every
        // page.
        arguments?.takeIf { it.containsKey("shouldNavigate") }?.apply {
            shouldNavigate = this.getBoolean("shouldNavigate")
        }

        if (buildFragmentList().isNotEmpty()) {
            mViewPager.adapter = mViewPagerAdapter
        } // else do not display

        // Create pagination dots dynamically and append to the dot layout
        // This is added in the onCreateView of the fragment before
        // any callback updates these pagination dots
        if (paginationDots.isNotEmpty()) {
            // The view was recreated: start again from the original dot count with new dots.
            pageCount = paginationDots.size
            paginationDots.clear()
        }
        for (index in 0 until pageCount) {
            // pageCount starts at 3, so three dots exist up front; onResume hides or shows the
            // last one to match the list size.
            val dot = ImageView(context)
            dot.setImageResource(R.drawable.promo_page_selected)
            // Adds pagination dots to the pagination layout
            mPaginationDotLayout.addView(dot, mParams)
            paginationDots.add(dot)
        }

        onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updatePaginationDots(position)
                SafeLog.debug("Promo onPageSelected: ", "onPageSelected: $position")
                SafeLog.debug(TAG, "current fragment: $currentFragment")
                // The log above prints the previously selected page before this assignment.
                currentFragment = fragments[position]
            }
        }
        // Unregistered in onDestroy.
        mViewPager.registerOnPageChangeCallback(onPageChangeCallback)

        updatePaginationDots(DEFAULT_INDEX)
        if (isRtl()) {
            // fragments.size is one past the last index; ViewPager2 clamps it to itemCount - 1,
            // selecting the last page, which is the first logical page after reversal.
            mViewPager.currentItem = fragments.size
        } // else do nothing

        return view
    }
    /**
     * Called when the fragment is destroyed.
     *
     */
    override fun onDestroy() {
        super.onDestroy()
        // Removed in onDestroy, not onDestroyView, so it uses the pager from the last created
        // view.
        mViewPager.unregisterOnPageChangeCallback(onPageChangeCallback)
    }
    /**
     * Called when the fragment is paused.
     *
     */
    override fun onPause() {
        super.onPause()
        // Remembers the shown page so onResume can restore it after the list is rebuilt.
        currentFragment = fragments[mViewPager.currentItem]
    }
    /**
     * Called when the fragment is resumed.
     *
     */
    override fun onResume() {
        super.onResume()

        currentFragment?.also {
            // Runs only once a page has been recorded. The list is rebuilt because browser
            // availability may have changed while paused, and reassigning the adapter reloads the
            // pages.
            if (buildFragmentList().isNotEmpty()) {
                mViewPager.adapter = mViewPagerAdapter
            } // else do nothing

            // When the user returns from the browser setup page with SafeSearch enabled, the
            // accessibility service on and the overlay permission granted, the pager moves to the
            // shortcut page and a toast is shown.
            if (currentFragment is SetupBrowserPromoFragment) {
                val feature: SafeSearch? =
                    SafeSearchHelper.instance.findSafeSearchFeature(requireContext())
                if (feature?.safeSearchPreferences?.isSafeSearchEnabled() == true &&
                    SafeSearchHelper.instance.isAccessibilityServiceEnabled(
                            requireContext(),
                            requireContext().applicationContext.packageName
                        ) &&
                    SafeSearchUtils().isOverlayPermissionMissing(
                            requireContext()
                        ).not()
                ) {
                    // Different set of fragments will be displayed in the
                    // Promo screen based on its availability and SafeSearch checks
                    // In this case, if the user has already enabled SafeSerch
                    // Shortcut Promo Fragment needs to be displayed hence updating the currentFrag
                    currentFragment = mShortcutPromoFragment
                    Toast.makeText(
                        requireContext(),
                        R.string.toast_safe_search_browser_enabled,
                        Toast.LENGTH_LONG
                    ).show()
                } // else do nothing
            } // else do nothing

            SafeLog.debug(
                TAG,
                "Index of Updated Fragment : " +
                        fragments.indexOf(currentFragment!!)
            )
            // If the setup page was dropped from the rebuilt list, indexOf gives -1 and ViewPager2
            // clamps that to the first page.
            mViewPager.currentItem = fragments.indexOf(currentFragment!!)
        } // else do nothing

        SafeLog.debug(TAG, "Updating pagination dots")
        // Only the last dot is toggled, since the list has 2 or 3 pages against 3 dots; e.g. with
        // no supported browser there are 2 pages, the third dot is GONE and pageCount becomes 2.
        if (fragments.size > pageCount) {
            paginationDots[paginationDots.size - 1].visibility =
                View.VISIBLE
            pageCount = fragments.size
        } else if (fragments.size < pageCount) {
            paginationDots[paginationDots.size - 1].visibility =
                View.GONE
            pageCount = fragments.size
        } // else do nothing

        // indexOf gives -1 when currentFragment is null or absent, and then no dot is highlighted.
        updatePaginationDots(
            position = fragments.indexOf(currentFragment)
        )
    }

    /**
     * Called when the view is destroyed.
     *
     */

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Fragment state adapter for the promo ViewPager2.
     *
     * @constructor Create empty Promo pager adapter
     * @param fragmentManager
     * @param lifecycle
     */
    private inner class PromoPagerAdapter(
        fragmentManager: FragmentManager?,
        lifecycle: Lifecycle?
    ) : FragmentStateAdapter(fragmentManager!!, lifecycle!!) {
        /**
         * Reads the live list, so rebuilding it and reassigning the adapter changes the page
         * count.
         */
        override fun getItemCount(): Int = fragments.size

        override fun createFragment(position: Int): Fragment {
            val args = Bundle()
            args.putBoolean("shouldNavigate", shouldNavigate)
            val promoFragment = fragments[position]
            // Returns the held instance rather than a new one, carrying this fragment's
            // shouldNavigate.
            promoFragment.arguments = args
            return promoFragment
        }
    }

    /**
     * Constants for the promo view pager fragment
     */
    companion object {
        private const val TAG = "PromoViewPagerFragment"

        /**
         * Default index of the fragment
         */
        const val DEFAULT_INDEX: Int = 0
    }
}
