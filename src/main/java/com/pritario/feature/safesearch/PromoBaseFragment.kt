package com.pritario.feature.safesearch

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import app.browser.detect.SafeSearchHelper
import com.pritario.safesearch.R
import com.pritario.widgets.PageSpec2

/**
 * Fragment to display the safe search promotion
 * @constructor Create empty Promo base fragment
 */
abstract class PromoBaseFragment : Fragment() {
    /**
     * Should the app navigate to the Safe search Main UI when
     * the user clicks on secondary button
     */
    var shouldNavigate: Boolean = false

    /**
     * Set primary button to show specific string
     * @param option
     */
    internal fun setPrimaryButton(option: String) {
        // Each setter finds the PageSpec2 through requireView, so it throws if called before
        // onCreateView returns or after the view is destroyed.
        requireView().findViewById<PageSpec2>(R.id.promoBaseWidget)
            .setPrimaryButtonText(option)
    }

    /**
     * Set subtitle to show the content passed as string
     * @param content
     */
    internal fun setSubtitle(content: String) {
        requireView().findViewById<PageSpec2>(R.id.promoBaseWidget)
            .setSubTitle(content)
    }

    /**
     * Set title2 to show the content passed as string
     * @param header
     */
    internal fun setTitle(header: String) {
        requireView().findViewById<PageSpec2>(R.id.promoBaseWidget)
            .setTitle(header)
    }

    /**
     * Set icon to show the drawable passed
     * @param image
     */
    internal fun setIcon(image: Drawable) {
        requireView().findViewById<PageSpec2>(R.id.promoBaseWidget)
            .setIcon(image)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireArguments throws when no arguments were set; PromoPagerAdapter.createFragment
        // always sets them before handing out a page.
        shouldNavigate = requireArguments().getBoolean("shouldNavigate")
        return inflater.inflate(R.layout.fragment_promo_base, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //setting action bar title and close indicator
        (activity as? AppCompatActivity)?.supportActionBar.apply {
            // supportActionBar is null when the host has no action bar, and the safe calls then
            // skip both settings.
            this?.title = getString(R.string.main_ui_safesearch_title)
            this?.setHomeAsUpIndicator(R.drawable.ic_header_close_light)
        }
        //setting secondary button onClick Listener
        view.findViewById<PageSpec2>(R.id.promoBaseWidget).setSecondaryButtonOnClickListener(
            object :
                View.OnClickListener {
                override fun onClick(view: View) {
                    val searchFeature = SafeSearchHelper.instance.findSafeSearchFeature(view.context)
                    // The promo is marked as shown on either branch below.
                    searchFeature?.safeSearchPreferences?.promoShown = true
                    // False finishes the hosting activity. True navigates to the main UI, which
                    // needs this view to sit inside a NavHost with that action.
                    if (shouldNavigate.not()) {
                        requireActivity().finish()
                    } else {
                        val navController = Navigation.findNavController(view)
                        navController.navigate(
                            R.id.action_promoViewPagerFragment_to_safeSearchMainUIFragment,
                            null,
                            null
                        )
                    }
                }
            })
    }

    /**
     * Hook for subclasses, always run after super.onDestroyView.
     */
    protected open fun onCleanup() = Unit

    override fun onDestroyView() {
        super.onDestroyView()
        onCleanup()
    }
}
