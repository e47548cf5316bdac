/*
 * Sends the silent REST request for the activity's current action parameters and turns the outcome
 * into an activity finish or a relaunch of the web app. A successful request finishes with 0. A
 * browser-launch response rewrites ccActionParams for a recognised action and restarts the web
 * app; otherwise it finishes with 8. Any other failure passes the server's result code and reason
 * straight through.
 */
package com.lanretro.nlt.internal.quavafen

import app.core.SafeLog

import com.lanretro.nlt.CCActionParams

private class StartRestRequestAction(private val activity: QuavaFenActivity) {
    suspend operator fun invoke() {
        // use closes the client even if sendRequest throws.
        val (success, resultCode, failReason, launchBrowser, launchAction) =
            QuavaFenRestClient(activity.applicationContext).use { restClient ->
                restClient.sendRequest(activity.ccActionParams)
            }
        if (success) {
            activity.finishWithResult(0)
        } else if (launchBrowser) {
            SafeLog.error("nlt", "Silent flow returns LAUNCHCCTLOUD with $launchAction")
            // Only Onboard, Activate and SeatTransfer are recognised, and each returns early; any
            // other value falls through to finish with 8.
            when (launchAction) {
                "Onboard" -> {
                    SafeLog.debug("nlt", "Relaunch Onboard")
                    // Onboard keeps the old key, receipts and access token, and passes true in its
                    // third argument.
                    with(activity.ccActionParams) {
                        activity.ccActionParams =
                            CCActionParams.Onboard(cckey, receipts, true, accessToken)
                    }
                    activity.startQuavaFenWebApp()
                    return
                }

                "Activate" -> {
                    SafeLog.debug("nlt", "Relaunch Activate")
                    // Activate carries over only the key, so receipts and the access token are
                    // dropped.
                    activity.ccActionParams =
                        CCActionParams.Activate(activity.ccActionParams.cckey)
                    activity.startQuavaFenWebApp()
                    return
                }

                "SeatTransfer" -> {
                    SafeLog.debug("nlt", "Relaunch SeatTransfer with receipt")
                    // SeatTransfer carries over only the receipts.
                    activity.ccActionParams =
                        CCActionParams.SeatTransfer(activity.ccActionParams.receipts)
                    activity.startQuavaFenWebApp()
                    return
                }
            }
            SafeLog.error(
                "nlt",
                "Silent flow returns LAUNCHCCTLOUD with $launchAction. Failed to relaunch!"
            )
            activity.finishWithResult(8)
        } else {
            SafeLog.error("nlt", "Silent flow returns $resultCode")
            activity.finishWithResult(resultCode, failReason)
        }
    }
}
