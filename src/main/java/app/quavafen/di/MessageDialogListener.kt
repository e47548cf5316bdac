/*
 * A dialog click listener that sends one of two prepared Messages to its target Handler, chosen by
 * the button pressed, and then dismisses the activity's alert dialog.
 */
package app.quavafen.di

import android.content.DialogInterface
import android.os.Message
import com.lanretro.nlt.internal.quavafen.QuavaFenActivity

class MessageDialogListener(private val activity: QuavaFenActivity, private val positiveMessage: Message, private val negativeMessage: Message) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // The Message is queued on its Handler before the dialog is dismissed, so the
                // Handler processes it only after this click returns.
                positiveMessage.sendToTarget()
                activity.dismissAlertDialog()
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                negativeMessage.sendToTarget()
                activity.dismissAlertDialog()
            }
        }
    }

}
