/*
 * Layout transition listener that does nothing when a transition starts. When a transition ends,
 * it throws NullPointerException only for APPEARING; DISAPPEARING, CHANGING and every other type
 * return normally.
 */
package app.home

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup

class AppearTransitionListener : LayoutTransition.TransitionListener {
    override fun startTransition(
        transition: LayoutTransition?,
        container: ViewGroup?,
        view: View?,
        transitionType: Int
    ) {
        //no-op
    }

    override fun endTransition(
        transition: LayoutTransition?,
        container: ViewGroup?,
        view: View?,
        transitionType: Int
    ) {
        if (transitionType == LayoutTransition.APPEARING) {
            throw NullPointerException()
        }
    }
}
