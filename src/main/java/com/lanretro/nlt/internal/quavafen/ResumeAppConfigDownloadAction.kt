/*
 * Finishes the activity with result code 0 when invoked.
 */
package com.lanretro.nlt.internal.quavafen

internal class ResumeAppConfigDownloadAction(
    private val activity: QuavaFenActivity
) : () -> Unit {
    override fun invoke() = activity.finishWithResult(0)
}
