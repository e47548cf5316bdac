package app.browser.detect

import android.content.Context
import android.graphics.Rect
import android.view.View
import app.analytics.adobe.AnalyticsGateway
import app.core.SafeLog
import com.pritario.feature.safesearch.AutoSearchWindow

/**
 * Shows and hides the floating search window. overlayShown makes repeated show calls no-ops and
 * turns remove calls into cleanup only.
 */
open class OverlayManager(private val mAppContext: Context) : AutoSearchWindow.SearchWindowCallback {
    /**
     * The floating search bar shown over the browser.
     */
    private var autoSearchWindow: AutoSearchWindow? = null
    /**
     * Track whether the overlay is shown (or dismissed) right now,
     * so we don't try to show or hide it when we don't need it
     */
    var overlayShown: Boolean = false
    var overlayClickListener: OverlayClickListener? = null

    /**
     * This always drops the window and clears the flag, even when nothing was shown, so the next
     * showOverlay builds a new window.
     */
    fun removeOverlay(isAnimationRequired: Boolean) {
        if (autoSearchWindow != null && overlayShown) {
            SafeLog.debug(TAG, "Remove overlay window")
            val searchWindow = autoSearchWindow!!
            if (searchWindow.isWindowShown) {
                searchWindow.searchView?.setOnClickListener(null)
                if (isAnimationRequired) {
                    SafeLog.debug("SearchWindow", "search window removed")
                    searchWindow.searchView?.setOnClickListener(null)
                    searchWindow.searchView?.startAnimation(searchWindow.slideDownAnimation)
                    // With animation, the window is not removed here; WindowShowAnimationListener
                    // handles that after the animation.
                    searchWindow.slideDownAnimation?.setAnimationListener(WindowShowAnimationListener(searchWindow))
                } else {
                    searchWindow.searchView?.clearAnimation()
                    searchWindow.destroy()
                }
                // The window is marked hidden right away, even while the hide animation is still
                // running.
                searchWindow.isWindowShown = false
            }
        } else {
            // A window that is not shown (hidden after a tap, or never shown offline) is still
            // attached, so it is removed here.
            autoSearchWindow?.destroy()
        }
        autoSearchWindow = null
        overlayShown = false
    }

    /**
     * @param browserBound the bounds of the browser the overlay is shown over
     * @param overlayClicked - callback that handles the listener
     */
    fun showOverlay(browserBound: Rect, overlayClicked: OverlayClickListener?) {
        // The window is created lazily and kept until removeOverlay or onDismiss clears it.
        if (autoSearchWindow == null) {
            autoSearchWindow = AutoSearchWindow(mAppContext, this, browserBound)
        }
        // Without a network connection the window object is still created but not shown, and the
        // click listener is not replaced.
        if (SafeSearchUtils().isNetworkConnected(mAppContext) && !overlayShown) {
            SafeLog.debug(TAG, "Showing overlay window")
            val searchWindow = autoSearchWindow!!
            SafeLog.debug("SearchWindow", "search window shown")
            searchWindow.searchView?.setOnClickListener(null)
            searchWindow.closeButton?.setOnClickListener(null)
            if (!searchWindow.isWindowShown) {
                searchWindow.visibility = View.VISIBLE
                searchWindow.searchView?.startAnimation(searchWindow.slideUpAnimation)
                searchWindow.slideUpAnimation?.setAnimationListener(WindowSetupAnimationListener(searchWindow))
                searchWindow.isWindowShown = true
            }
            overlayClickListener = overlayClicked
            overlayShown = true
        }
    }

    /**
     * A tap on the search window opens the search. Unlike onDismiss, this keeps the window reference.
     */
    override fun onSearchWindowClicked() {
        overlayShown = false
        if (overlayClickListener != null) {
            overlayClickListener!!.onClick()
        }

        // we're using the contextData so we can append a custom "hashtag" to this event
        AnalyticsGateway()
        val adobeTracking = AnalyticsGateway.ActionTracker()
        adobeTracking.contextData.put("hashtags", "#OOA")
        adobeTracking.trackAction("internetsecurity:safesearch:overlay:clicked")
    }

    /**
     * Removing and dropping the window here makes the next showOverlay create a new one.
     */
    override fun onDismiss() {
        overlayShown = false
        autoSearchWindow?.destroy()
        autoSearchWindow = null

        //track the overlay being dismissed manually

        // we're using the contextData so we can append a custom "hashtag" to this event
        AnalyticsGateway()
        val adobeTracking = AnalyticsGateway.ActionTracker()
        adobeTracking.contextData.put("hashtags", "#OOA")
        adobeTracking.trackAction("internetsecurity:safesearch:overlay:dismissed manually")
    }

    //this interface represents a callback listener regarding overlay notification click
    interface OverlayClickListener {
        fun onClick()
    }

    companion object {
        private val TAG = "OverlayManager"
    }
}
