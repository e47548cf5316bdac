package com.lanretro.nlt.internal.quavafen

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import c.c.b.l
import com.pritario.safesearch.R

class CCAlertDialogFragment : DialogFragment() {
    // Shared by the positive and the negative button
    @JvmField
    var clickListener: DialogInterface.OnClickListener? = null

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The !! throws if the fragment has no attached activity when the dialog is built.
        val dialog = l.a(activity!!)
        // Arguments hold string resource ids; a button is only shown when its id is set
        dialog.a.apply {
            c = R.drawable.nlt_ic_dialog_alert
            e = a.getText(arguments?.getInt("title") ?: 0)
            g = a.getText(arguments?.getInt("message") ?: 0)
            l = false
            if ((arguments?.getInt("positive") ?: 0) != 0) {
                // The !! cannot fail here: null arguments give 0 in the check above, so this
                // branch is skipped.
                h = a.getText(arguments!!.getInt("positive"))
                i = clickListener
            }
            if ((arguments?.getInt("negative") ?: 0) != 0) {
                j = a.getText(arguments!!.getInt("negative"))
                k = clickListener
            }
        }
        return dialog.a()
    }

    companion object
}
