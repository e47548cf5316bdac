package app.browser.detect

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Reports the dismissal once the collapse animation ends.
 */
class DismissEndListener(private val dismissHelper: SwipeDismissHelper) :
    AnimatorListenerAdapter() {
    /**
     * Fires after the height collapse ends, the last step of dismissal.
     */
    override fun onAnimationEnd(animation: Animator) {
        dismissHelper.mDismissDetectCallback.onDismiss()
    }
}
