/*
 * Adds each emitted shortcut to the shared set and posts the whole set as a new list; equal
 * shortcuts collapse, and a null value fails the cast.
 */
package app.home

import android.content.pm.ShortcutInfo
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class ShortcutObserver<T : Any>(val mediator: MediatorLiveData<List<ShortcutInfo>>, mapper: ManagedFeatureMapper<*, *>, val shortcuts: MutableSet<ShortcutInfo>) : Observer<T> {
    override fun onChanged(shortcut: T?) {
        shortcuts.add(shortcut as ShortcutInfo)
        mediator.postValue(shortcuts.toList())
    }
}
