/*
 * Displays a dialog with no title bar whose whole content is a layout resource. showDialog stores
 * the layout ID in the fragment arguments, and onCreateDialog reads it back when the dialog is
 * built.
 */
package com.pritario.safesearch

import android.app.Dialog
import android.os.Bundle
import android.view.Window

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

class AboutDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // requireArguments throws if the fragment has no arguments, so instances should come from
        // showDialog.
        val layoutId = requireArguments().getInt(ARG_LAYOUT_ID)
        val dialog = Dialog(requireContext()).apply {
            // This has to come before setContentView, because requesting a window feature after
            // content is set throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layoutId)
        }
        return dialog
    }

    companion object {

        private const val ARG_LAYOUT_ID = "layout_id"

        /** Shows a dialog with the given layout in the child fragment manager of [parent]. */
        fun showDialog(parent: Fragment, layout: Int) {
            val args = bundleOf(ARG_LAYOUT_ID to layout)
            AboutDialogFragment().apply {
                arguments = args
            }.show(parent.childFragmentManager.beginTransaction(), "AboutDialog")
        }
    }
}
