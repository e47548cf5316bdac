/*
 * Applies each animated Int frame as the view's height during the collapse.
 */
package app.browser.detect

import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup

/**
 * Applies the animated height to the view.
 */
class HeightUpdateListener(private val lp: ViewGroup.LayoutParams, private val view: View) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        lp.height = valueAnimator.animatedValue as Int
        // Reassigning the params, not just changing them, makes the view lay out again.
        view.layoutParams = lp
    }
}
