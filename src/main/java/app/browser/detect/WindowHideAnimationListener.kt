/*
 * Turns swiping off on the window while its hide animation runs and sets the window to GONE when
 * the animation ends; swiping is not turned back on here.
 */
package app.browser.detect

import android.view.View
import android.view.animation.Animation

import com.pritario.feature.safesearch.AutoSearchWindow

class WindowHideAnimationListener(private val window: AutoSearchWindow) : Animation.AnimationListener
{

    override fun onAnimationStart(animation: Animation)
    {
        window.setSwipeEnabled(false)
    }

    override fun onAnimationEnd(animation: Animation)
    {
        window.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation)
    {

    }
}
