package app.browser.detect

import android.view.MotionEvent
import android.view.View

import app.core.SafeLog

import com.pritario.feature.safesearch.SearchFragment

internal class SearchBarTouchListener(private val fragment: SearchFragment) :
    View.OnTouchListener
{

    override fun onTouch(v: View, event: MotionEvent): Boolean
    {
        val launchedFromMain = fragment.isLaunchedFromMain
        // Only ACTION_UP is handled, and every path returns false, so the touch is never consumed
        // here.
        if (event.action == MotionEvent.ACTION_UP)
        {
            if (!launchedFromMain)
            {
                // Index 2 is the right drawable. Its hit area is its width plus twice the padding,
                // counted in from the view's right edge. With view width 1000, width 48 and padding
                // 8, x must be at least 936.
                if (fragment.queryTextView!!.compoundDrawables[2] != null)
                { // Handle clear text button
                    if (event.x >= fragment.queryTextView!!.width - fragment.queryTextView!!
                            .compoundDrawables[2].bounds.width() - fragment.queryTextView!!
                            .compoundDrawablePadding * 2)
                    {
                        SafeLog.debug("SearchFragment", "Clicks on clear text button")
                        fragment.showKeyboard()
                        fragment.queryTextView!!.isCursorVisible = true
                        fragment.queryTextView!!.clearFocus()
                        fragment.queryTextView!!.setText("")
                        return false
                    }
                }
            }

            // The left drawable must be non-null; touches within its width plus twice the padding
            // act as back.
            if (event.x <= fragment.queryTextView!!.compoundDrawables[0].bounds.width() + fragment.queryTextView!!
                    .compoundDrawablePadding * 2
            )
            { // Handle back button from search bar
                SafeLog.debug("SearchFragment", "Clicks on back button from search bar")
                fragment.hideKeyboard()
                fragment.queryTextView!!.isCursorVisible = false
                fragment.requireActivity().finish()
            }
            else
            { // Handle touch of search bar
                fragment.showKeyboard()
                fragment.queryTextView!!.isCursorVisible = true
                fragment.queryTextView!!.isFocusableInTouchMode = true
                fragment.queryTextView!!.requestFocus()
                return false
            }
        }
        return false
    }
}
