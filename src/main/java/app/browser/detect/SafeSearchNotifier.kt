/*
 * Offers safe search entry points outside the app: an ongoing notification with a search action,
 * and a home-screen shortcut. Both launch through createSearchIntent, which opens
 * StandaloneSearchActivity in a new task tagged with a source string. The notification uses a
 * fixed tag and id, so repeat calls replace it. addSearchShortcut then records in
 * SafeSearchPreferences that a shortcut was requested.
 */
package app.browser.detect

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Icon
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import app.core.SafeLog
import com.google.android.material.color.MaterialColors
import com.pritario.feature.safesearch.NotificationResponse
import com.pritario.feature.safesearch.SafeSearchPreferences
import com.pritario.feature.safesearch.StandaloneSearchActivity
import com.pritario.safesearch.R

open class SafeSearchNotifier {

    /**
     * On Android N and later the notification carries an inline reply action that broadcasts the
     * typed text to NotificationResponse; older versions get a custom RemoteViews layout instead.
     */
    open fun showSearchNotification(context: Context) {
        val nm: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // On Android O and later the notification is posted only if a channel with this id exists.
        val builder = NotificationCompat.Builder(context, "com.lanretro.feature.safesearch")
        // Ongoing plus no auto-cancel keeps the notification in the shade after taps and swipes.
        builder.setOngoing(true)
        builder.setAutoCancel(false)
        // Create contentIntent to execute standard search page.
        val mainActivityIntent: Intent = createSearchIntent(context, "Searchbar")
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and refreshes
        // its extras.
        val contentIntent = PendingIntent.getActivity(context, 0, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(contentIntent)
        builder.setSmallIcon(R.drawable.ic_notification_title_safe_search)
        val ic_safeSearch = ContextCompat.getDrawable(context, R.drawable.ic_notification_safe_search)
        // Falls back to 0, fully transparent, when the theme does not resolve
        // colorTextNotification.
        builder.setColor(MaterialColors.getColor(context, R.attr.colorTextNotification, 0))
        builder.setShowWhen(false)
        builder.setContentTitle(context.getString(R.string.main_ui_safesearch_title))
        builder.setContentText(context.getString(R.string.searchweb_safesearch_text))
        // The drawable is rasterised at its intrinsic size, because the large icon is passed as a
        // Bitmap.
        val bitmap = Bitmap.createBitmap(ic_safeSearch!!.intrinsicWidth, ic_safeSearch.intrinsicHeight,
                Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Bounds start empty, so without this the drawable would draw nothing; here it fills the
        // whole bitmap.
        ic_safeSearch.setBounds(0, 0, canvas.width, canvas.height)
        ic_safeSearch.draw(canvas)
        builder.setLargeIcon(bitmap)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // SEARCH_STRING is the key under which the typed query arrives in the broadcast's
            // remote-input results.
            val remoteInput = RemoteInput.Builder("SEARCH_STRING")
                    .setLabel(context.getString(R.string.searchweb_notification_reply_tip)).build()
            val resultIntent = Intent(context, NotificationResponse::class.java)
            // FLAG_CANCEL_CURRENT drops any earlier reply PendingIntent so each post gets a fresh
            // one.
            val replyPendingIntent = PendingIntent.getBroadcast(context, 0, resultIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT)
            val searchAction = NotificationCompat.Action.Builder(R.drawable.ic_notification_safe_search,
                    context.getString(R.string.searchweb_notification_reply_btn),
                    replyPendingIntent)
                    .addRemoteInput(remoteInput)
                    .build()
            builder.addAction(searchAction)
        } else {
            val remoteViews = RemoteViews(context.packageName, R.layout.notification_safesearch)
            builder.setContent(remoteViews)
        }
        val notification = builder.build()
        // Posting again with the same tag and id 1010 replaces this notification rather than
        // adding another.
        nm.notify("SearchBarNotification", 1010, notification)
    }

    /**
     * Android O and later request a pinned shortcut from ShortcutManager; older versions broadcast
     * the legacy launcher install intent. The preference is set either way, even if pinning is
     * unsupported or declined.
     */
    fun addSearchShortcut(context: Context) {
        SafeLog.debug(TAG, "Adding safe search shortcut")

        // Shortcut should launch StandaloneSearchActivity
        val shortcutIntent = createSearchIntent(context, "Shortcut")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val shortcutManager = context.getSystemService(ShortcutManager::class.java)
            if (shortcutManager!!.isRequestPinShortcutSupported()) {
                val pinnedShortcuts = shortcutManager.pinnedShortcuts

                // Matching by id skips a second pin request for a shortcut the user already has.
                val isShortcutPinned = pinnedShortcuts.any {
                    "com.lanretro.feature.safesearch.safesearch_shortcut" == it.id
                }

                if (!isShortcutPinned) {
                    val shortcutInfo = ShortcutInfo.Builder(context,
                            "com.lanretro.feature.safesearch.safesearch_shortcut")
                            .setShortLabel(context.getString(R.string.main_ui_safesearch_title))
                            .setLongLabel(context.getString(R.string.main_ui_safesearch_title))
                            .setIcon(Icon.createWithResource(context,
                                    R.mipmap.ic_safesearch_shortcut))
                            .setIntent(shortcutIntent)
                            .build()

                    // The launcher fires successCallback with this intent only once the shortcut
                    // is actually pinned.
                    val shortcutCallbackIntent = shortcutManager.createShortcutResultIntent(shortcutInfo)
                    val successCallback = PendingIntent.getBroadcast(context, 0,
                            shortcutCallbackIntent, 0)

                    shortcutManager.requestPinShortcut(shortcutInfo, successCallback.intentSender)
                }
            }
        } else {
            val pSafeSearchShortcut = Intent()
            pSafeSearchShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
            pSafeSearchShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    context.getString(R.string.main_ui_safesearch_title))
            pSafeSearchShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context,
                            R.mipmap.ic_safesearch_shortcut))

            pSafeSearchShortcut.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            // Asks legacy launchers not to add a second copy of an identical shortcut.
            pSafeSearchShortcut.putExtra("duplicate", false)
            pSafeSearchShortcut.action = "com.android.launcher.action.INSTALL_SHORTCUT"

            context.applicationContext.sendBroadcast(pSafeSearchShortcut)
        }

        // Written asynchronously by apply, without confirming that the shortcut was created.
        SafeSearchPreferences(context).sharedPreferences.edit().putBoolean(PREF_KEY_SHORTCUT, true).apply()
    }

    open fun createSearchIntent(context: Context, forSource: String): Intent {
        val intent = Intent(context.applicationContext, StandaloneSearchActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        // NEW_TASK lets the activity start from a notification, a shortcut or any non-Activity
        // context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Both extras carry the same source, for example Searchbar from the notification or
        // Shortcut from the home screen.
        intent.putExtra("is_launched_from", forSource)
        intent.putExtra("launch_location", forSource)
        return intent
    }

    companion object {
        private val TAG = "SearchOptionsController"
        val PREF_KEY_SHORTCUT = "shortcut"
    }
}
