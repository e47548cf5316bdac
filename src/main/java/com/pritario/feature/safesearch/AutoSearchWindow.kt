/*
 * Shows a search bar in a system overlay window placed over the browser area. The constructor
 * inflates the layout, hides it, and adds it to the WindowManager using parameters from
 * getWindowLayoutParams. Swipe-to-dismiss is turned on only if that add succeeds. The touch
 * listener feeds every event both to a GestureDetector and to hand-written horizontal swipe
 * tracking, whose per-gesture state lives in a SwipeDismissHelper. Clicks and dismissals are
 * reported to SearchWindowCallback, and destroy removes the window.
 */
package com.pritario.feature.safesearch

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.Rect
import android.os.Build
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import app.core.SafeLog
import app.browser.detect.CollapseAnimationListener
import app.browser.detect.SwipeDismissHelper
import app.browser.detect.WindowHideAnimationListener
import com.pritario.safesearch.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * This class defines the auto-search window, an overlay view that is added to the
 * system window manager.
 *
 * @param mContext The Context object to use to add a view to the system alert window
 * @param mAutoSearchCallback he callback object to pass to the AutoSearch Window
 * @param mBrowserBound The Rect object that define the size of the view to add to the system alert
 * window.
 */
open class AutoSearchWindow(mContext: Context, mAutoSearchCallback: SearchWindowCallback?,
                                mBrowserBound: Rect?) : FrameLayout(mContext), View.OnClickListener {

    /**
     * Context to use.
     */
    private val context = mContext

    /**
     * Flag to determine if the search window is visible or not
     */
    var isWindowShown = false

    /**
     * Layout parameters for the view that will be added to the window.
     */
    private var layoutParams: WindowManager.LayoutParams? = null

    /**
     * Callback listener to notify when search window is being show / closed.
     */
    private var callback: SearchWindowCallback? = mAutoSearchCallback

    /**
     * Bounds of the browser on screen, used to position the window.
     */
    private var browserBounds = mBrowserBound

    /**
     * Screen size in pixels.
     */
    private var screenSize: Point = Point()

    /**
     * The view object that captures the search window touch events.
     */
    val searchView: View = LayoutInflater.from(mContext).inflate(R.layout.safe_search_window, null)

    /**
     * Set to null once the view is removed. After that, onConfigurationChanged skips its size
     * lookup.
     */
    private var windowManager : WindowManager? = null

    /**
     * These three are assigned in init before any touch or click can reach them.
     */
    lateinit var closeButton : ImageView
    lateinit var slideDownAnimation : Animation
    lateinit var slideUpAnimation : Animation

    /**
     * searchView must be added before findViewById, because the close button lives inside the
     * inflated layout.
     */
    init {
        windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        addView(searchView)
        setVisibility(View.GONE)
        closeButton = findViewById(R.id.search_window_close_btn)

        //Loading animations
        slideDownAnimation = AnimationUtils.loadAnimation(mContext, R.anim.search_bar_slide_down);
        slideUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.search_bar_slide_up);

        // add this view to the window manager
        try {
            // If either exception is thrown, the view is never attached, swipe stays off, and
            // destroy later finds no windowToken and does nothing.
            windowManager?.addView(this, getWindowLayoutParams())
            setSwipeEnabled(true)
        } catch (e: WindowManager.BadTokenException) {
            SafeLog.error(LOG_TAG, "Failure during add view${e.message}")
        } catch (e: WindowManager.InvalidDisplayException) {
            SafeLog.error(LOG_TAG, "Secondary display could not be found${e.message}")
        }
    }

    /**
     * Destroys the alert window and removes all views from it.
     */
    fun destroy() {
        SafeLog.debug(LOG_TAG, "destroy")
        // windowToken is non-null only while the view is attached, so a second call, or a call
        // after a failed add, removes nothing.
        windowToken?.let {
            SafeLog.debug(LOG_TAG, "remove view")
            windowManager!!.removeView(this)
            windowManager = null
        }
    }

    /**
     * Passing true builds a new detector, dismiss callback and helper, and replaces any earlier
     * touch listener, so swipe state starts fresh. Passing false only removes the listener.
     */
    fun setSwipeEnabled(enableSwipe: Boolean) {
        if (!enableSwipe) {
            searchView.setOnTouchListener(null)
            return
        }
        // Create a gesture listener to handle touches and long presses.
        val gestureListener = object : GestureDetector.SimpleOnGestureListener() {

            // Returning true here makes the detector go on to report tap, long-press and fling
            // events for this gesture.
            override fun onDown(e: MotionEvent): Boolean {
                searchView.isFocusable = true
                searchView.isFocusableInTouchMode = true
                return true
            }

            override fun onLongPress(e: MotionEvent) {
                // Prevent keyboard
                searchView.isFocusable = false
            }

            override fun onSingleTapUp(e: MotionEvent): Boolean {
                // Prevent keyboard
                searchView.isFocusable = false
                return true
            }

            // Removing the close button's touch listener keeps the fling from also being handled
            // as a tap on that button.
            override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Swipe detected. Prevent single-tap processing.
                closeButton.setOnTouchListener(null)

                // Prevent keyboard
                searchView.isFocusable = false
                return true
            }

            // Fires only after the detector rules out a double tap, so a plain tap becomes a click
            // on searchView.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                // If child view does not handle it, tap on window to search
                searchView.performClick()
                return true
            }
        }

        val gesturer = GestureDetector(context, gestureListener)

        // Create and attach a dismiss listener to the search view.
        val dismissCallback: SwipeDismissHelper.DismissCallback = object : SwipeDismissHelper.DismissCallback {
            override fun onSwipeStart() {
                searchView.setOnClickListener(null)
                closeButton.setOnClickListener(null)
            }

            override fun onSwipeCancel() {
                searchView.setOnClickListener(this@AutoSearchWindow)
                closeButton.setOnClickListener(this@AutoSearchWindow)
            }

            // Forwarded to the owner's callback, and called through SwipeDismissHelper when a
            // swipe ends in dismissal.
            override fun onDismiss() {
                SafeLog.debug(LOG_TAG, "dismiss after window swipe")
                callback?.onDismiss()
            }
        }

        val dismissHelper = SwipeDismissHelper(context, dismissCallback)

        // Touch events override click events.
        searchView.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Every touch on searchView removes the close button's click listener, until
                // onSwipeCancel sets it again.
                closeButton.setOnClickListener(null)
                val gestureCompleted = gesturer.onTouchEvent(event)

                // Track horizontal swipes that dismiss the window.
                if (dismissHelper.viewWidth < 2) {
                    dismissHelper.viewWidth = v.width
                }
                val swipeEventHandled = when (event.actionMasked) {
                    // Records where the gesture starts in screen coordinates and opens a fresh
                    // velocity tracker. Returning true keeps this gesture's later events coming.
                    MotionEvent.ACTION_DOWN -> {
                        dismissHelper.downX = event.rawX
                        dismissHelper.downY = event.rawY
                        val tracker = VelocityTracker.obtain()
                        dismissHelper.velocityTracker = tracker
                        tracker!!.addMovement(event)
                        true
                    }
                    // The window is dismissed if it was dragged past half its width, or flung fast
                    // enough mostly sideways in the drag's direction. With a width of 1000, deltaX
                    // 600 dismisses to the right. With deltaX 200 and a leftward velocity of -1500
                    // inside the fling range, the directions differ, so the window springs back.
                    MotionEvent.ACTION_UP -> {
                        if (dismissHelper.velocityTracker != null) {
                            val deltaX = event.rawX - dismissHelper.downX
                            dismissHelper.velocityTracker?.addMovement(event)
                            // 1000 makes the velocities pixels per second, in the same units as
                            // the helper's fling limits.
                            dismissHelper.velocityTracker?.computeCurrentVelocity(1000)
                            val velocityX = dismissHelper.velocityTracker!!.xVelocity
                            val absVelocityX = abs(velocityX)
                            val absVelocityY = abs(dismissHelper.velocityTracker!!.yVelocity)
                            var dismiss = false
                            var dismissRight = false
                            if (abs(deltaX) > dismissHelper.viewWidth / 2f) {
                                dismiss = true
                                dismissRight = deltaX > 0
                            } else if (dismissHelper.swiping && dismissHelper.minFlingVelocity <= absVelocityX
                                && absVelocityX <= dismissHelper.maxFlingVelocity
                                && absVelocityY < absVelocityX) {
                                // dismiss only if the fling goes the same way as the swipe
                                dismiss = (velocityX < 0) == (deltaX < 0)
                                dismissRight = dismissHelper.velocityTracker!!.xVelocity > 0
                            }
                            if (dismiss) {
                                // Slides the view a full width toward the chosen side while fading
                                // it out. CollapseAnimationListener handles what follows.
                                v.animate()
                                    .translationX(if (dismissRight) dismissHelper.viewWidth.toFloat() else -dismissHelper.viewWidth.toFloat())
                                    .alpha(0f)
                                    .setDuration(dismissHelper.animationDuration)
                                    .setListener(CollapseAnimationListener(dismissHelper, v))
                            } else {
                                // Restores the click listeners and animates the view back to its
                                // resting position and full opacity.
                                dismissHelper.mDismissDetectCallback.onSwipeCancel()
                                v.animate().translationX(0f).alpha(1f).setDuration(dismissHelper.animationDuration).setListener(null)
                            }
                            // All per-gesture state is cleared here, so the next ACTION_DOWN
                            // starts clean. This branch still returns false.
                            dismissHelper.velocityTracker!!.recycle()
                            dismissHelper.velocityTracker = null
                            dismissHelper.downX = 0f
                            dismissHelper.downY = 0f
                            dismissHelper.swiping = false
                        }
                        false
                    }
                    // A move becomes a swipe once |deltaX| passes the slop and |deltaY| stays
                    // under half of |deltaX|. With slop 10, deltaX 40 and deltaY 15 qualify.
                    MotionEvent.ACTION_MOVE -> {
                        val tracker = dismissHelper.velocityTracker
                        if (tracker != null) {
                            tracker.addMovement(event)
                            val deltaX = event.rawX - dismissHelper.downX
                            val deltaY = event.rawY - dismissHelper.downY
                            if (abs(deltaX) > dismissHelper.slop && abs(deltaY) < abs(deltaX) / 2) {
                                if (!dismissHelper.swiping) {
                                    dismissHelper.swiping = true
                                    dismissHelper.mDismissDetectCallback.onSwipeStart()
                                }
                                // The slop is later subtracted from deltaX so the view starts
                                // moving from zero at the threshold instead of jumping. With slop
                                // 10 and deltaX 40, translationX is 30.
                                dismissHelper.swipingSlop = if (deltaX > 0) dismissHelper.slop else -dismissHelper.slop
                            }
                            if (dismissHelper.swiping) {
                                v.translationX = deltaX - dismissHelper.swipingSlop
                                // Opacity falls linearly and reaches 0 at two-thirds of the width.
                                // With a width of 1000 and deltaX 400, alpha is 0.4.
                                v.alpha = max(0f, min(1f, 1f - abs(deltaX) * 1.5f / dismissHelper.viewWidth))
                                true
                            } else {
                                false
                            }
                        } else {
                            false
                        }
                    }
                    // The view is animated back only if a swipe had started. The tracker and
                    // gesture state are cleared either way.
                    MotionEvent.ACTION_CANCEL -> {
                        if (dismissHelper.velocityTracker != null) {
                            if (dismissHelper.swiping) {
                                dismissHelper.mDismissDetectCallback.onSwipeCancel()
                                v.animate().translationX(0f).alpha(1f).setDuration(dismissHelper.animationDuration).setListener(null)
                            }
                            dismissHelper.velocityTracker?.recycle()
                            dismissHelper.velocityTracker = null
                            dismissHelper.downX = 0f
                            dismissHelper.downY = 0f
                            dismissHelper.swiping = false
                        }
                        false
                    }
                    else -> false
                }
                // The event counts as consumed if either the detector or the swipe tracking
                // claimed it.
                return gestureCompleted || swipeEventHandled
            }
        })
    }


    /**
     * Get layout parameters for this window. If null, set up layout parameters for this window.
     */
    fun getWindowLayoutParams(): WindowManager.LayoutParams? {

        // The first result is cached, so a later change to browserBounds does not move the window.
        layoutParams?.let {
            return it
        }
        // Uses the overlay type on Android O and later and TYPE_PHONE before that. NOT_FOCUSABLE
        // and NOT_TOUCH_MODAL let keys and touches outside the bar reach the app underneath.
        val params = WindowManager.LayoutParams(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                @Suppress("DEPRECATION")
                WindowManager.LayoutParams.TYPE_PHONE
            },
            (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    or WindowManager.LayoutParams.FLAG_SPLIT_TOUCH),PixelFormat.TRANSLUCENT)
        this.layoutParams = params

        params.apply {

            x = 0
            y = 0

            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT

            // Null bounds pin the bar to the bottom centre. Bounds with zero or negative size keep
            // x=0, y=0, full width and the default gravity.
            val bounds = browserBounds
            if(bounds == null){
                x = 0
                y = 0
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }else if(bounds.height() > 0 && bounds.width() > 0){
                val overlayWidth: Int =
                    resources.getDimensionPixelSize(R.dimen.safe_search_overlay_width)
                val overlayHeight: Int =
                    resources.getDimensionPixelSize(R.dimen.safe_search_overlay_height)
                val bottomMargin: Int =
                    resources.getDimensionPixelSize(R.dimen.safe_search_overlay_bottom_margin)
                // Example: bounds left 0, top 100, size 1080x1800, overlay 600x200, margin 20.
                // This gives x = 0 + (1080-600)/2 = 240, y = 100 + 1800 - 200 - 40 = 1660, and
                // width 600.
                if (bounds.height() > overlayHeight + bottomMargin && bounds.width() > overlayWidth) {
                    x = bounds.left + ((bounds.width() - overlayWidth) / 2)
                    width = overlayWidth
                    y = bounds.top + bounds.height() - overlayHeight - (2 * bottomMargin)
                } else {
                    // If the bounds are too small for the overlay, the bar sits at their top-left
                    // corner at full width.
                    x = bounds.left
                    y = bounds.top
                }
                gravity = Gravity.START or Gravity.TOP
            }
        }
        return layoutParams
    }

    /**
     * callback must be non-null here. Both branches then mark the window hidden and play the
     * slide-down animation.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.search_window_close_btn) {
            SafeLog.debug(LOG_TAG, "close button clicked")
            callback!!.onDismiss()
        } else {
            callback!!.onSearchWindowClicked()
        }

        // hide the window
        SafeLog.debug(LOG_TAG, "search window hidden")
        isWindowShown = false
        // slide the window out with animation
        searchView.startAnimation(slideDownAnimation)
        slideDownAnimation.setAnimationListener(WindowHideAnimationListener(this))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        SafeLog.debug(LOG_TAG, "Configuration changed")
        windowManager?.let {
            it.defaultDisplay.getSize(screenSize)
        }
    }

    /**
     * The owner of the window implements this to learn when the bar is tapped or dismissed.
     */
    interface SearchWindowCallback {
        fun onSearchWindowClicked()
        fun onDismiss()
    }

    private companion object {
        private const val LOG_TAG = "SearchWindow"

        private const val DEFAULT_VALUE = 0
    }
}
