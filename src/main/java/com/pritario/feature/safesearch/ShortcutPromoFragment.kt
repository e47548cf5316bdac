package com.pritario.feature.safesearch

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.analytics.adobe.AnalyticsGateway
import app.browser.detect.SafeSearchHelper
import app.browser.detect.SafeSearchNotifier
import app.core.SafeLog
import com.google.android.material.color.MaterialColors
import com.pritario.safesearch.R
import com.pritario.widgets.PageSpec2

/**
 * Fragment to onboard the Add Shortcut promotional windows.
 */
public class ShortcutPromoFragment : PromoBaseFragment() {

    /** Fills in the promo texts and icon and sets up the shortcut button.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val heading = resources.getString(R.string.promo_header_shortcut)
        setTitle(heading)

        val message = resources.getString(R.string.promo_content_shortcut)
        setSubtitle(message)

        // The !! throws if the drawable cannot be loaded.
        val icon = ContextCompat.getDrawable(view.context, R.drawable.ic_safesearch_promo)!!
        setIcon(icon)

        val button = resources.getString(R.string.promo_button_shortcut)
        setPrimaryButton(button)
        val promoWidget = view.findViewById<PageSpec2>(R.id.promoBaseWidget)
        promoWidget.setPrimaryButtonOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Disabled first, so further taps do nothing once the shortcut has been requested.
                disablePrimaryButton(view)
                SafeSearchNotifier().addSearchShortcut(view.context)
                // The toast is shown only below Android O; from O on, this code shows no toast.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    Toast.makeText(
                        context,
                        R.string.toast_add_shortcut,
                        Toast.LENGTH_LONG
                    ).show()
                }

                AnalyticsGateway()
                AnalyticsGateway.ActionTracker()
                    .trackAction("internetsecurity:safesearch:promo:add shortcut clicked")
            }
        })

        // Read under the key "shortcut" with false as default. The final !! throws if the feature
        // or its preferences are not found. When true, the button starts disabled, so an added
        // shortcut is not offered again.
        val shortcutDisabled = SafeSearchHelper.instance.findSafeSearchFeature(view.context)
            ?.safeSearchPreferences
            ?.sharedPreferences
            ?.getBoolean("shortcut", false)!!
        if (shortcutDisabled) {
            SafeLog.debug(TAG, "Shortcut is already added, change click event and color of Button")
            disablePrimaryButton(view)
        }
    }

    /**
     * Utility function to disable the Primary button after the click and giving it the inactive color.
     */
    private  fun disablePrimaryButton(view: View) {
        val primaryButton = view.findViewById<TextView>(R.id.primary_btn)
        primaryButton.isClickable = false
        primaryButton.setTextColor(MaterialColors.getColor(view, R.attr.colorInactive))
    }

    /** Called when the view previously created by onCreateView has been detached from the fragment.
     * The next time the fragment needs to be displayed, a new view will be created.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCleanup() = Unit

    private companion object {
        const val TAG = "ShortcutPromoFragment"
    }
}
