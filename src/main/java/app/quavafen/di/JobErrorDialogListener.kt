/*
 * Handles the buttons of a job error dialog. Positive dismisses the dialog and starts the web app
 * again at the stored URL. Negative dismisses it and finishes the activity with result code 2,
 * carrying the status code as decimal text, for example 404 becomes "404".
 */
package app.quavafen.di

import android.content.DialogInterface
import com.lanretro.nlt.internal.quavafen.QuavaFenActivity

class JobErrorDialogListener(private val activity: QuavaFenActivity, private val url: String, private val statusCode: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Any other button value matches no branch, so nothing happens here.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                activity.dismissAlertDialog()
                activity.startQuavaFenWebApp(url)
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                activity.dismissAlertDialog()
                // finish the session and send back the failure result
                activity.finishWithResult(2, Integer.toString(statusCode))
            }
        }
    }
}
