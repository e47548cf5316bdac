/*
 * When the animation ends, destroys the window through post, so destroy runs in a later message on
 * the view's thread and not inside the animation callback.
 */
package app.browser.detect

import android.view.animation.Animation

import com.pritario.feature.safesearch.AutoSearchWindow

class WindowShowAnimationListener(private val window: AutoSearchWindow) : Animation.AnimationListener
{

    override fun onAnimationStart(animation: Animation)
    {
        // no op
    }

    override fun onAnimationEnd(animation: Animation)
    {
        window.post { window.destroy() }
    }

    override fun onAnimationRepeat(animation: Animation)
    {
        // no op
    }
}
