package app.link

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import kotlin.coroutines.Continuation

// Stops observing and resumes the continuation with the delivered value.
class ContinuationObserver(private val continuation: Continuation<Any?>, private val liveData: LiveData<Any?>) :
        Observer<Any?> {
    override fun onChanged(value: Any?) {
        // k runs first; a continuation may be resumed only once per suspension.
        liveData.k(this)
        continuation.resumeWith(Result.success(value))
    }
}
