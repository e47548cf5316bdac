/*
 * Holds the swipe-to-dismiss thresholds read from the system view configuration, the touch
 * tracking fields, and the callback the collapse listeners end in. CollapseAnimationListener reads
 * animationDuration, and DismissEndListener calls onDismiss.
 */
package app.browser.detect

import android.content.Context
import android.view.VelocityTracker
import android.view.ViewConfiguration

/**
 * Swipe-dismiss logic.
 */
class SwipeDismissHelper(context: Context, val mDismissDetectCallback: DismissCallback) {

    var state = 1
    var downX = 0f
    var downY = 0f
    val slop: Int
    val minFlingVelocity: Int
    val maxFlingVelocity: Int
    val animationDuration: Long
    var velocityTracker: VelocityTracker? = null
    var swiping = false
    // 1, not 0, until the view is measured, so no width divides by zero.
    var viewWidth = 1
    var swipingSlop = 0
    private var activePointerId = 0

    interface DismissCallback {
        fun onSwipeStart()
        fun onSwipeCancel()
        fun onDismiss()
    }

    init {
        val vc = ViewConfiguration.get(context)
        slop = vc.scaledTouchSlop
        // This is sixteen times the system minimum, so a fling here must be much faster than the
        // platform default.
        minFlingVelocity = vc.scaledMinimumFlingVelocity * 16
        maxFlingVelocity = vc.scaledMaximumFlingVelocity
        animationDuration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    }

}
