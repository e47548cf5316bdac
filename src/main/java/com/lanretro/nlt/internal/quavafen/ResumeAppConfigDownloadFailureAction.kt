/*
 * Finishes the activity with result 7. The reason string records whether retrying is allowed.
 */
package com.lanretro.nlt.internal.quavafen

internal class ResumeAppConfigDownloadFailureAction(
    private val activity: QuavaFenActivity
) : (Boolean) -> Unit {
    override operator fun invoke(canRetry: Boolean) {
        with(activity) {
            finishWithResult(
                7,
                if (canRetry) "APPLY_PRODUCT_INSTANCE_FAILED" else "APPLY_PRODUCT_INSTANCE_FAILED_NO_RETRY"
            )
        }
    }
}
