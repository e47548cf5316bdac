/*
 * Handles the SSL error dialog. Both buttons cancel the pending SSL load, dismiss the dialog and
 * finish the activity with result code 3 and the SslError's string form, so the choice does not
 * change the outcome.
 */
package app.quavafen.di

import android.content.DialogInterface
import android.net.http.SslError
import android.webkit.SslErrorHandler
import com.lanretro.nlt.internal.quavafen.QuavaFenActivity

class SslErrorDialogListener(private val activity: QuavaFenActivity, private val handler: SslErrorHandler, private val error: SslError) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Any other button value matches no branch, so the SslErrorHandler is left without cancel
        // or proceed.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                handler.cancel()
                activity.dismissAlertDialog()
                val errorString = error.toString()
                activity.finishWithResult(3, errorString)
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                handler.cancel()
                activity.dismissAlertDialog()
                val errorString = error.toString()
                activity.finishWithResult(3, errorString)
            }
        }
    }

}
