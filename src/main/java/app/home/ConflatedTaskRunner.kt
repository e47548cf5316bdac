/*
 * Keeps only the newest request's task. Each launch cancels the running job, then runs its block
 * after timeout milliseconds unless a newer request has arrived.
 */
package app.home

import androidx.lifecycle.LifecycleCoroutineScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay

class ConflatedTaskRunner
{
    var job: Job? = null

    private var latestRequest = 0

    fun launch(
        scope: LifecycleCoroutineScope,
        timeout: Long = 50L,
        block: suspend CoroutineScope.() -> Unit
    )
    {
        // Example: calls 1 and 2 arrive together. Call 1's coroutine sees latestRequest is 2 and
        // returns, so only call 2 schedules its block.
        val request = ++latestRequest
        scope.launchWhenStarted {
            job?.cancelAndJoin()
            // A newer request arrived while waiting; it schedules the task instead.
            if (request != latestRequest) return@launchWhenStarted
            job = async {
                delay(timeout)
                block()
                job = null
            }
        }
    }
}
