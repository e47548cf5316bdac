/*
 * Dismisses the given instruction dialog whenever the view it is attached to is clicked.
 */
package app.browser.detect

import android.view.View

import com.pritario.feature.safesearch.SafeSearchWidgetInstructionDialog

internal class SafeSearchDialogDismisser(
    val fromDialog: SafeSearchWidgetInstructionDialog
) : View.OnClickListener
{
    override fun onClick(v: View)
    {
        fromDialog.dismiss()
    }
}
