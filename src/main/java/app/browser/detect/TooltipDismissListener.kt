package app.browser.detect

import android.view.View
import com.pritario.feature.safesearch.SafeSearchSettingsTooltipPopup

/**
 * Default listener to dismiss the PopupWindow when the proper view is clicked.
 */
internal class TooltipDismissListener(private val popup: SafeSearchSettingsTooltipPopup) : View.OnClickListener {

    /**
     * Any click on the view this listener is attached to closes the popup. The clicked view is
     * ignored and may be null.
     */
    override fun onClick(view: View?) {
        popup.dismiss()
    }
}
