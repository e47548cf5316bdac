/*
 * Implements a two-child pull-to-reveal container: the first child is a header kept above the top
 * edge, the second is content, and a downward drag that starts while the content cannot scroll up
 * pushes both down. onInterceptTouchEvent and onTouchEvent share downPoint, lastPoint and the
 * pulling and horizontalDrag flags; detectDirection decides the gesture, and moves go through
 * moveByDelta, which shifts the views and records each shift in its Pane's swipeOffset so onLayout
 * can reproduce it. On release the Animator settles the content either back to 0 or at
 * offsetTarget, and only the latter reports onRelease to the Callback. onFinishInflate must run
 * first, since nearly every method dereferences both pane views.
 */
package com.pritario.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.Scroller

import app.core.SafeLog

import kotlin.math.abs

/**
 * A viewgroup who has a headerview child and a contentview child. The headerview is normally hidden.
 * User slides the contentview down(vertically) to show the headerview.
 * As long as the downward drag action starts on the topmost of the viewgroup, then we intercept
 * the touch event exclusively. When we detect user has released the contentview on a location beyond
 * the swipe target point(current headerheight times the offset factor), we take a post-drag action.
 *
 * The group can have only two children.
 */
class PullActionLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
        defStyle: Int = DEFAULT_FLAG) : ViewGroup(context, attrs, defStyle) {


    companion object {
        const val DEFAULT_FLAG = 0x0
        const val TAG = "PullActionLayout"
    }

    /**
     * Pairs a child view with its current vertical shift; swipeOffset is the value onLayout
     * re-applies, so every move must go through offsetBy to keep the view and the number in step.
     */
    inner class Pane {
        var view: View? = null
        var swipeOffset = 0

        /**
         * Returns 0 when this pane has no view; otherwise the header view's measured height plus
         * its top and bottom margins, relying on checkLayoutParams to guarantee
         * MarginLayoutParams.
         */
        fun getPaneHeight(): Int = view?.let {
            val lp = header.view!!.layoutParams as MarginLayoutParams
            lp.topMargin + header.view!!.measuredHeight + lp.bottomMargin
        } ?: 0

        /**
         * Does nothing before a view is attached, so swipeOffset stays 0 and matches the unshifted
         * view.
         */
        fun offsetBy(offset: Int) {
            view?.let {
                it.offsetTopAndBottom(offset)
                swipeOffset += offset
            }
        }
    }

    /**
     * onPull gets the content's progress toward offsetTarget as a percentage, which goes above 100
     * past the target; onRelease fires when a settle animation ending at offsetTarget finishes.
     */
    interface Callback {
        fun onPull(sal: PullActionLayout, percent: Float)
        fun onRelease(sal: PullActionLayout)
    }

    /**
     * An animator for settling on Y scroll
     */
    inner class Animator : Runnable {
        /**
         * Scrolls from 0 to deltaY; run() turns its absolute position into per-frame steps with
         * the help of lastScrollY.
         */
        val scroller = Scroller(context)
        var lastScrollY: Int = 0
        /**
         * True when the current animation settles at offsetTarget; it makes moveByDelta leave the
         * header where it is and triggers onRelease at the end.
         */
        var takeAction = false

        fun reset() {
            takeAction = false
            lastScrollY = 0
            // Dropping the queued frame and stopping the scroller keeps a stale animation from
            // competing with a new one or with a new touch.
            removeCallbacks(this)
            scroller.forceFinished(true)
        }

        fun startAnimation(deltaY: Int, duration: Int, takeAction: Boolean) {
            // A zero delta without an action returns before reset(), so any animation already
            // running carries on.
            if (deltaY == 0 && !takeAction)
                return

            // Both panes must be attached before animating
            header.view!!.top
            content.view!!.top
            reset()
            this.takeAction = takeAction
            scroller.startScroll(0, 0, 0, deltaY, duration)
            post(this)
        }

        override fun run() {
            if (scroller.computeScrollOffset()) {
                // Scroller positions are absolute from 0, but moveByDelta needs steps: currY going
                // -12 then -20 yields moves of -12 and then -8.
                val deltaY = scroller.currY - lastScrollY
                lastScrollY = scroller.currY
                moveByDelta(deltaY, takeAction)
                // Reposts itself each frame until computeScrollOffset reports that the scroll is
                // done.
                post(this)
            } else {
                // Both panes must still be attached when the animation ends
                header.view!!.top
                content.view!!.top
                // Captured before reset() clears takeAction.
                val ts = takeAction
                reset()
                callback?.let {
                    if (ts) {
                        // Once set, shouldSkipTouch returns true, so the layout ignores touches
                        // from then on.
                        actionTriggered = true
                        it.onRelease(this@PullActionLayout)
                    }
                }
            }
        }
    }

    /**
     * Content offset at which a release triggers the action: header pane height times
     * offsetFactor, e.g. 100 * 1.2 = 120.
     */
    var offsetTarget = 0
    private var offsetFactor = 1.2f
    /**
     * Minimum finger movement before a drag counts as horizontal or as a pull.
     */
    private val touchSlop: Int

    // we have just started the pulling
    var pulling = false
    // we may have started horizontal drag
    var horizontalDrag = false
    val downPoint = PointF()
    /**
     * Reference point for the damped pull; it advances only in whole multiples of 5 px, so
     * leftover finger movement carries over to the next event.
     */
    val lastPoint = PointF()
    private val animator = Animator()
    val header = Pane()
    val content = Pane()
    private var callback: Callback? = null
    private var actionTriggered = false

    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        SafeLog.debug(TAG, "touchSlop=$touchSlop")
    }

    override fun checkLayoutParams(p: LayoutParams?): Boolean {
        return p != null && p is MarginLayoutParams
    }

    /**
     * Decides once per gesture, as later calls return early. Horizontal wins only when it passes
     * the slop and exceeds the vertical movement; a pull needs a downward move beyond the slop,
     * and upward moves set neither flag.
     */
    private fun detectDirection(event: MotionEvent) {
        if (pulling || horizontalDrag)
            return

        val deltaX = event.x - downPoint.x
        val deltaY = event.y - downPoint.y
        if (abs(deltaX) > touchSlop && abs(deltaX) > abs(deltaY))
            horizontalDrag = true
        else if (deltaY > touchSlop) {
            pulling = true
            // Starting from downPoint.y + touchSlop keeps the slop distance out of the pull: with
            // slop 8, a touch down at 100 sets the reference at 108.
            lastPoint.set(event.x, downPoint.y + touchSlop)
        }
    }

    /**
     * Moves the content by deltaY with its offset clamped at 0, and carries the header along only
     * until the header is fully shown; returns false for a zero delta so the caller skips onPull.
     */
    private fun moveByDelta(deltaY: Int, skipHeader: Boolean): Boolean {
        if (deltaY == 0) {
            return false
        }
        if (deltaY > 0) {
            if (!skipHeader) {
                val headerHeight = header.getPaneHeight()
                if (header.swipeOffset < headerHeight) {
                    // Clamp example: header height 100, header offset 90 and delta 20 move the
                    // header by 10 and the content by the full 20.
                    if (header.swipeOffset + deltaY > headerHeight) {
                        header.offsetBy(headerHeight - header.swipeOffset)
                    } else {
                        header.offsetBy(deltaY)
                    }
                }
            }
            content.offsetBy(deltaY)
        } else {
            // First, move header up if necessary
            if (!skipHeader && content.swipeOffset + deltaY < header.swipeOffset) {
                if (header.swipeOffset + deltaY < 0) {
                    header.offsetBy(-header.swipeOffset)
                } else {
                    header.offsetBy(deltaY)
                }
            }
            // Then move content up
            if (content.swipeOffset + deltaY < 0) {
                content.offsetBy(-content.swipeOffset)
            } else {
                content.offsetBy(deltaY)
            }
        }
        invalidate()
        return true
    }

    fun setOffsetFactor(factor: Float) {
        // Factors below 1 are ignored, so offsetTarget never falls below the header pane height.
        if (factor < 1f)
            return

        offsetFactor = factor
        updateOffsetTarget()
    }

    fun setCallback(cb: Callback) {
        callback = cb
    }

    private fun resetPosition() {
        horizontalDrag = false
        pulling = false
        // Animates the content back to offset 0 over 300 ms without triggering an action.
        animator.startAnimation(-content.swipeOffset, 300, false)
    }

    private fun startTouch(event: MotionEvent) {
        horizontalDrag = false
        pulling = false
        downPoint.set(event.x, event.y)
        // Stops any settle animation left over from the previous gesture.
        animator.reset()
    }

    private fun updateOffsetTarget() {
        // Skipped until a header view exists; onMeasure also calls it, so the target follows the
        // latest measured header height.
        header.view?.let { hv ->
            val h = header.getPaneHeight()
            offsetTarget = (h * offsetFactor).toInt()
            SafeLog.debug(TAG, "headerHeight=$h offsetSwipeTarget=$offsetTarget")
        }
    }

    /**
     * No pull handling while disabled, after an action has fired, while the content can still
     * scroll up, while an animation runs, or without a callback.
     */
    private fun shouldSkipTouch() = !isEnabled || actionTriggered ||
        content.view!!.canScrollVertically(-1) || !animator.scroller.isFinished || callback == null

    /**
     * All child params are MarginLayoutParams, because onLayout and getPaneHeight cast to that
     * type.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }

    val headerView: View?
        get() = header.view

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes a queued animation frame so it cannot run after detach.
        animator.reset()
    }

    override fun onFinishInflate() {
        // Child 0 becomes the header and child 1 the content; any other child count throws.
        check(childCount == 2) { "two children per parent" }
        header.view = getChildAt(0)
        content.view = getChildAt(1)
        // Moves the header to the end of the child list so it draws above the content; the panes
        // hold direct references, so the changed indices do not matter.
        header.view!!.bringToFront()
        super.onFinishInflate()
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (shouldSkipTouch()) {
            return false
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> startTouch(event)
            MotionEvent.ACTION_MOVE -> detectDirection(event)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> resetPosition()
        }

        // Returning true once pulling starts hands the rest of the gesture from the child to
        // onTouchEvent.
        return pulling
    }

    /**
     * Places both children from their stored swipeOffsets, so a relayout in the middle of a pull
     * keeps the positions offsetBy produced.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var childLeft: Int
        var childTop: Int
        var childRight: Int
        var childBottom: Int

        // Layout Header
        val hvlp = header.view!!.layoutParams as MarginLayoutParams
        SafeLog.debug(TAG,
                "onLayout: Header.MeasuredHeight=${header.view!!.measuredHeight} Header.topMargin=${hvlp.topMargin} " +
                        "Header.bottomMargin=${hvlp.bottomMargin} Header.swipeCurrent=${header.swipeOffset}")

        childLeft = paddingLeft + hvlp.leftMargin
        childTop = paddingTop + hvlp.topMargin
        // Header gets placed entirely above the top edge of us until it is swiped in.
        childTop += header.swipeOffset - header.getPaneHeight()
        childRight = childLeft + header.view!!.measuredWidth
        childBottom = childTop + header.view!!.measuredHeight
        header.view!!.layout(childLeft, childTop, childRight, childBottom)

        // Layout Content
        val cvlp = content.view!!.layoutParams as MarginLayoutParams
        SafeLog.debug(TAG,
                "onLayout: Content.topMargin=${cvlp.topMargin} Content.bottomMargin=${cvlp.bottomMargin} Content.swipeCurrent=${content.swipeOffset}")
        childLeft = paddingLeft + cvlp.leftMargin
        childTop = paddingTop + cvlp.topMargin
        childTop += content.swipeOffset
        childRight = childLeft + content.view!!.measuredWidth
        childBottom = childTop + content.view!!.measuredHeight
        content.view!!.layout(childLeft, childTop, childRight, childBottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(header.view, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // Runs after the header is measured, so the target uses the header's fresh height.
        updateOffsetTarget()
        measureChildWithMargins(content.view, widthMeasureSpec, 0, heightMeasureSpec, 0)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (shouldSkipTouch()) {
            // A pull interrupted by a skip condition still animates the panes back to rest.
            if (pulling) {
                resetPosition()
            }
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> startTouch(event)
            MotionEvent.ACTION_MOVE -> {
                detectDirection(event)
                // Finger movement is divided by 5 to damp the pull: with lastPoint at 108 and the
                // event at 130, 22/5 moves 4 px and lastPoint advances by 20 to 128, so the 2 px
                // remainder counts next time.
                if (pulling) {
                    // Normalized delta
                    val deltaY = (event.y - lastPoint.y) / 5

                    // And next round
                    lastPoint.set(event.x, lastPoint.y + deltaY.toInt() * 5)
                    if (moveByDelta(deltaY.toInt(), false)) {
                        // The percentage is relative to offsetTarget: an offset of 120 with target
                        // 120 reports 100.
                        callback!!.onPull(this, content.swipeOffset * 100f / offsetTarget)
                    }
                }
            }
            MotionEvent.ACTION_UP -> {
                horizontalDrag = false
                pulling = false
                // At or past the target the content settles at offsetTarget with takeAction set;
                // otherwise it returns to 0 with no action. With target 120, offset 150 animates
                // by -30 and offset 80 by -80.
                if (content.swipeOffset >= offsetTarget) {
                    animator.startAnimation(-(content.swipeOffset - offsetTarget), 300, true)
                } else
                    animator.startAnimation(-content.swipeOffset, 300, false)
            }
            // A cancelled gesture returns to rest and never triggers the action.
            MotionEvent.ACTION_CANCEL -> resetPosition()
        }
        return true

    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }
}
