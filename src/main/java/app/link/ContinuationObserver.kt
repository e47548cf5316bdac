package app.link

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlin.coroutines.Continuation

// Stops observing and resumes the continuation with the delivered value.
class ContinuationObserver<T>(private val continuation: Continuation<T>, private val liveData: LiveData<T>) :
        Observer<T> {
    override fun onChanged(value: T) {
        // removeObserver runs first; a continuation may be resumed only once per suspension.
        liveData.removeObserver(this)
        continuation.resumeWith(Result.success(value))
    }
}
