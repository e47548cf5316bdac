/*
 * Keeps swiping off during the window's entrance animation. When it ends, the close button and
 * search view get the window as their click listener and swiping is turned back on.
 */
package app.browser.detect

import android.view.animation.Animation

import com.pritario.feature.safesearch.AutoSearchWindow

class WindowSetupAnimationListener(private val window: AutoSearchWindow) : Animation.AnimationListener
{

    override fun onAnimationStart(animation: Animation)
    {
        window.setSwipeEnabled(false)
    }

    override fun onAnimationEnd(animation: Animation)
    {
        window.closeButton?.setOnClickListener(window)
        window.searchView?.setOnClickListener(window)
        window.setSwipeEnabled(true)
    }

    override fun onAnimationRepeat(animation: Animation)
    {
        // empty method
    }
}
