/*
 * Builds a non-cancelable alert dialog whose title, message and button labels come from string
 * resource ids in the fragment arguments. Clicks from either button go to the one listener field,
 * which is passed in while the dialog is built, so it must be assigned before the dialog is
 * created.
 */
package com.lanretro.nlt.internal.quavafen

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.appcompat.app.AlertDialog
import com.pritario.safesearch.R

class CCAlertDialogFragment : DialogFragment() {
    // Shared by the positive and the negative button
    @JvmField
    var clickListener: DialogInterface.OnClickListener? = null

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws if the fragment is not attached to an activity when the dialog is created.
        val dialog = AlertDialog.Builder(activity!!)
        // Arguments hold string resource ids; a button is only shown when its id is set
        dialog.apply {
            setIcon(R.drawable.nlt_ic_dialog_alert)
            // Unlike the button ids below, the title and message ids are read without a zero
            // check.
            setTitle(context.getText(arguments?.getInt("title") ?: 0))
            setMessage(context.getText(arguments?.getInt("message") ?: 0))
            setCancelable(false)
            if ((arguments?.getInt("positive") ?: 0) != 0) {
                setPositiveButton(context.getText(arguments!!.getInt("positive")), clickListener)
            }
            if ((arguments?.getInt("negative") ?: 0) != 0) {
                setNegativeButton(context.getText(arguments!!.getInt("negative")), clickListener)
            }
        }
        return dialog.create()
    }

    companion object
}
