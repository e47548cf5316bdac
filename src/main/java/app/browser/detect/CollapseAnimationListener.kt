/*
 * When the swipe animation ends, animates the view's height from its current measured height down
 * to 1 pixel over the helper's animationDuration. HeightUpdateListener applies each frame's
 * height, and DismissEndListener then fires the helper's onDismiss callback.
 */
package app.browser.detect

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View

/**
 * Collapses the view's height once the swipe animation ends, then reports the dismissal.
 */
class CollapseAnimationListener(private val dismissHelper: SwipeDismissHelper, private val view: View) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        val helper = dismissHelper
        val lp = view.layoutParams
        val originalHeight = view.height
        val animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(helper.animationDuration)
        animator.addListener(DismissEndListener(helper))
        animator.addUpdateListener(HeightUpdateListener(lp, view))
        animator.start()
    }

}
