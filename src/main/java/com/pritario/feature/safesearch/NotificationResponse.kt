/*
 * Handles the inline reply from a search notification. It reads the typed text from the
 * RemoteInput results, starts a search activity built by the shared SafeSearchNotifier with that
 * text under "SEARCH_STRING", and then closes the system dialogs.
 */
package com.pritario.feature.safesearch

import android.app.RemoteInput
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.browser.detect.SafeSearchNotifier
import app.core.SafeLog

/**
 * handle response from notification
 */
internal class NotificationResponse : BroadcastReceiver() {
    /**
     * Handles broadcast intent from Notification when search is done
     */
    override fun onReceive(context: Context, intent: Intent) {
        // The result bundle is null when the intent carries no RemoteInput reply, so nothing is
        // searched.
        val remoteInput: Bundle? = RemoteInput.getResultsFromIntent(intent)
        if (remoteInput == null) {
            SafeLog.debug(TAG, "Remote input is not available.")
            return
        }

        SafeLog.debug(TAG, "Received event from direct search")
        notificationHelper.showSearchNotification(context)

        val searchString = remoteInput.getCharSequence("SEARCH_STRING")
        // The intent comes from the notifier, tagged "SearchbarDirect"; the reply text is
        // forwarded under the same key it was read from.
        val searchIntent: Intent = notificationHelper.createSearchIntent(
            context,
            "SearchbarDirect"
        )
        searchIntent.putExtra("SEARCH_STRING", searchString!!.toString())
        context.startActivity(searchIntent)
        // close the search field
        val it = Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // Broadcasts ACTION_CLOSE_SYSTEM_DIALOGS so the notification shade closes once the search
        // activity starts.
        context.sendBroadcast(it)
    }

    private val notificationHelper: SafeSearchNotifier = SafeSearchNotifier()

    companion object {
        private const val TAG = "NotificationResponse"
    }
}
