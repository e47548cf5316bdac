package com.pritario.feature.safesearch

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.browser.detect.SafeSearchHelper
import app.browser.detect.SafeSearchUtils
import app.core.SafeLog
import com.google.android.material.color.MaterialColors
import com.pritario.safesearch.R
import com.pritario.widgets.PageSpec2

/**
 * Fragment to onboard the Add Browser promotional windows.
 */
public class SetupBrowserPromoFragment : PromoBaseFragment() {

    /**
     * Fills in the promo texts and icon and sets up the primary button.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val heading = resources.getString(R.string.promo_browser_setup_header)
        setTitle(heading)

        val message = resources.getString(R.string.promo_browser_setup_content)
        setSubtitle(message)

        val icon = ContextCompat.getDrawable(view.context, R.drawable.ic_safesearch_promo)!!
        setIcon(icon)

        // When isBrowserSetupNeeded() is true (accessibility service enabled and overlay
        // permission granted), the button shows the enable label; otherwise it shows the setup
        // label.
        val button = if (isBrowserSetupNeeded()) {
            resources.getString(R.string.promo_browser_enable_button)
        } else {
            resources.getString(R.string.promo_browser_setup_button)
        }
        setPrimaryButton(button)
        val promoWidget = view.findViewById<PageSpec2>(R.id.promoBaseWidget)
        promoWidget.setPrimaryButtonOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // When isBrowserSetupNeeded() is false, the click opens the permission rationale
                // screen; a null intent starts nothing. When it is true, the button is disabled
                // and a toast confirms instead.
                if (!isBrowserSetupNeeded()) {
                    SafeSearchUtils().createPermissionRationaleIntent(requireContext())
                        ?.let {
                            startActivity(it)
                        }
                } else {
                    disablePrimaryButton(view)
                    Toast.makeText(
                        context,
                        R.string.toast_safe_search_browser_enabled,
                        Toast.LENGTH_LONG
                    ).show()
                }
                // Recorded on every click, whichever branch ran; nothing is stored when no safe
                // search feature is found.
                SafeSearchHelper.instance.findSafeSearchFeature(view.context)?.safeSearchPreferences
                    ?.setBrowserPromoClicked(true)
            }
        })
    }

    /**
     * Called when the view previously created by onCreateView has been detached from the fragment.
     * The next time the fragment needs to be displayed, a new view will be created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Disables the primary button once the permission setup has been completed.
     */
    override fun onResume() {
        super.onResume()

        // Checked again on each resume, so returning from the settings screen updates the button
        // without recreating the view.
        if (isBrowserSetupNeeded()) {
            val safeSearchFeature = SafeSearchHelper.instance.findSafeSearchFeature(requireContext())
            val safeSearchPreferences = safeSearchFeature?.safeSearchPreferences
            // False if the feature or its preferences are not found.
            val isSafeSearchAwareV2Present = safeSearchPreferences?.isPermissionSetupCompleted() == true
            if (isSafeSearchAwareV2Present) {
                SafeLog.debug(TAG, "Safe search permission setup is completed")
                disablePrimaryButton(requireView())
                Toast.makeText(context, R.string.toast_safe_search_browser_enabled, Toast.LENGTH_LONG).show()
            }
        }
    }
    /**
     * Checks the accessibility service state for this app and the overlay permission.
     * @return true if the service is enabled and the overlay permission is not missing, otherwise false
     */
    private fun isBrowserSetupNeeded(): Boolean {
        // Both conditions must hold for true; the accessibility check uses this app's own package
        // name.
        return SafeSearchHelper.instance.isAccessibilityServiceEnabled(requireContext(), requireContext().applicationContext.packageName) &&
                !SafeSearchUtils().isOverlayPermissionMissing(requireContext())
    }

    /**
     * Utility function to disable the Primary button after the click and giving it the inactive color.
     */
    private fun disablePrimaryButton(view: View) {
        val primaryButton =  view.findViewById<TextView>(R.id.primary_btn)
        // Only clickability and color change; the listener stays attached.
        primaryButton.isClickable = false
        primaryButton.setTextColor(MaterialColors.getColor(view, R.attr.colorInactive))
    }

    override fun onCleanup() = Unit

    public companion object {

        private const val TAG = "SetupBrowserPromoFragment"
    }
}
