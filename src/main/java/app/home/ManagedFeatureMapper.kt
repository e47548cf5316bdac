/*
 * Builds a LiveData of the app's feature shortcuts. Each feature with a non-null shortcut LiveData
 * becomes a source, and its ShortcutObserver adds into one shared set and posts that set as a
 * list. The Boolean input is ignored, and an empty list is posted first.
 */
package app.home

import android.content.pm.ShortcutInfo
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.pritario.appsdk.App

class ManagedFeatureMapper<I, O>(val app: App) : Function<Boolean, LiveData<List<ShortcutInfo>>> {
    override fun apply(p: Boolean?): LiveData<List<ShortcutInfo>> {
        val result = mutableSetOf<ShortcutInfo>()
        val mediator = MediatorLiveData<List<ShortcutInfo>>()
        app.features.forEach { feature ->
            val shortcutLiveData = feature.shortcut
            shortcutLiveData?.let { liveData ->
                mediator.addSource(liveData, ShortcutObserver(mediator, this, result))
            }
        }
        mediator.postValue(emptyList())
        return mediator
    }
}
