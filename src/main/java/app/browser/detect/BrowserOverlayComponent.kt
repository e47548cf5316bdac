/*
 * Handles a click on the overlay by asking the search engine for a URL for searchQuery. It then
 * opens that URL as a new tab in the launcher activity of browserPackage. Both fields must be set
 * before a click; if either is null, or the package has no launch intent, the click does nothing.
 * After a successful start it removes the safe search overlay and sends a local
 * "safesearch.intent.action.search" broadcast.
 */
package app.browser.detect

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Browser

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.core.SafeLog

class BrowserOverlayComponent(
    val mAppContext: Context,
    val config : BrowserUrlResolver)
    : OverlayManager.OverlayClickListener
{
    var lastBoundsWidth = 0

    var lastBoundsHeight = 0

    var searchQuery: String? = null

    var browserPackage: String? = null

    override fun onClick()
    {
        val query = searchQuery
        val pkg = browserPackage
        if (query == null || pkg == null)
        {
            return
        }
        /* format the query url with the query text. */
        val provider = SafeSearchHelper.instance.createSearchProvider(mAppContext)
        val engine = provider.getSearchEngine()
        val url = engine.launchSearch(query, "Overlay")

        val packageManager = SafeSearchHelper.instance.getPackageManager(mAppContext)
        val intent = packageManager.getLaunchIntentForPackage(pkg)
        // The launch intent is used only to find the activity class name. That class is then set
        // explicitly on the VIEW intent, so this browser handles the URL.
        val activityName = intent?.component?.className ?: return

        val browserIntent = Intent().apply {
            action = Intent.ACTION_VIEW
            addCategory(Intent.CATEGORY_LAUNCHER)
            addCategory(Intent.CATEGORY_BROWSABLE)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("create_new_tab", true)
            putExtra(Browser.EXTRA_APPLICATION_ID, pkg)
            data = Uri.parse(url)
            setClassName(pkg, activityName)
        }

        // If the activity cannot be started, only a warning is logged: the overlay stays and no
        // broadcast is sent.
        try
        {
            mAppContext.startActivity(browserIntent)
            SafeSearchHelper.instance.findSafeSearchFeature(mAppContext)
                ?.safeSearchOverlayManager
                ?.removeOverlay(true)

            val broadcastManager =
                LocalBroadcastManager.getInstance(mAppContext)
            val i = Intent().setAction("safesearch.intent.action.search")
            broadcastManager.sendBroadcast(i)

        }
        catch (e: ActivityNotFoundException)
        {
            SafeLog.warn("OverlayComponent", "activity not found in package : $pkg")
        }
    }

    class BrowserOverlayHolder
}
