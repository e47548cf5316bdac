/*
 * Builds an AlertDialog around a tooltip popup layout, with the popup's H_BUTTON1 button wired to
 * a TooltipDismissListener for this fragment.
 */
package com.pritario.feature.safesearch

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.browser.detect.TooltipDismissListener
import com.pritario.safesearch.R
import com.pritario.widgets.ButtonType
import com.pritario.widgets.PopUpViewSpec2

internal class SafeSearchSettingsTooltipPopup : DialogFragment() {
    /**
     * The view is inflated with a null parent because AlertDialog provides its own container. The
     * window background is made transparent so only the popup layout draws, and this step is
     * skipped if the dialog has no window.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.safe_search_setting_tooltip_popup, null)
        val popup = view.findViewById<PopUpViewSpec2>(R.id.tooltip_popup)
        popup.setButtonOnClickListener(
            ButtonType.H_BUTTON1, TooltipDismissListener(
                this
            )
        )
        builder.setView(view)
        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.naw_transparent)
        }
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
