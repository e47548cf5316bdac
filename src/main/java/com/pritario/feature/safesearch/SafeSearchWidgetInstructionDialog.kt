/*
 * Shows the add-widget instructions in an AlertDialog whose OK button is handled by
 * SafeSearchDialogDismisser for this fragment. The settings fragment opens it when the widget tile
 * is tapped.
 */
package com.pritario.feature.safesearch

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.browser.detect.SafeSearchDialogDismisser
import com.pritario.safesearch.R

internal class SafeSearchWidgetInstructionDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireActivity().applicationContext
        val builder = AlertDialog.Builder(requireActivity())
        val inflater = LayoutInflater.from(activity)
        val view = inflater.inflate(R.layout.dialog_add_widget_instructions, null)
        // The dialog background is drawn on the content view itself. The window background is then
        // made transparent, so the window's default background does not show around it.
        view.background = ContextCompat.getDrawable(requireContext(), R.drawable.safesearch_dialog_background)
        view.findViewById<Button>(R.id.safe_search_dialog_ok_button)
            .setOnClickListener(SafeSearchDialogDismisser(this))
        builder.setView(view)
        val dialog = builder.create()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.naw_transparent)
        }
        return dialog
    }

    /**
     * Runs on every resume, so the fixed width from widget_dialog_fragment_width is reapplied to
     * the window each time. If there is no dialog or window, nothing changes.
     */
    override fun onResume() {
        super.onResume()
        val window = dialog?.window
        val params = window?.attributes
        params?.width = resources.getDimensionPixelSize(R.dimen.widget_dialog_fragment_width)
        window?.attributes = params
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
