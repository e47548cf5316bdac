/*
 * On any change, null included, sets the mediator's value to true and ignores the list itself.
 */
package app.home

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

class ListObserver<T : Any>(val liveData: MediatorLiveData<Any?>) : Observer<T> {
    override fun onChanged(gaugeList: T?) {
        liveData.value = true
    }
}
