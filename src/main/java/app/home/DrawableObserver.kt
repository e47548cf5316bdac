/*
 * Casts each observed value to a Pair, reads its Drawable first element, then throws
 * NullPointerException.
 */
package app.home

import android.graphics.drawable.Drawable
import androidx.lifecycle.Observer

class DrawableObserver<T : Any> : Observer<T> {
    override fun onChanged(value: T?) {
        val container = value as Pair<Drawable, *>
        val d = container.first
        throw NullPointerException()
    }
}
