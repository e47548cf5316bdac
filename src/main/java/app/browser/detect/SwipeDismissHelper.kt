package app.browser.detect

import android.content.Context
import android.view.VelocityTracker
import android.view.ViewConfiguration

/**
 * Swipe-dismiss logic.
 */
class SwipeDismissHelper(context: Context, val mDismissDetectCallback: DismissCallback) {

    var state = 1
    private var downX = 0f
    private var downY = 0f
    private val touchSlop: Int
    private val minFlingVelocity: Int
    private val maxFlingVelocity: Int
    val animationDuration: Long
    private var velocityTracker: VelocityTracker? = null
    private var isDragging = false
    private var activePointerId = 0

    interface DismissCallback {
        fun onSwipeStart()
        fun onSwipeCancel()
        fun onDismiss()
    }

    init {
        val vc = ViewConfiguration.get(context)
        touchSlop = vc.scaledTouchSlop
        // The minimum fling velocity is sixteen times the platform value, so only a much faster
        // swipe than a normal fling counts.
        minFlingVelocity = vc.scaledMinimumFlingVelocity * 16
        maxFlingVelocity = vc.scaledMaximumFlingVelocity
        // The collapse animation reuses this platform short animation time.
        animationDuration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
    }

}
