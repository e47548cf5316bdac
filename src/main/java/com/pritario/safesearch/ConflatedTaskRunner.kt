package com.pritario.safesearch

import androidx.lifecycle.LifecycleCoroutineScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ConflatedTaskRunner {

    private var job: Job? = null

    private var latestRequest = 0

    /**
     * Cancels the pending task, if any, and runs [block] after [delayTimeMillis] in a coroutine
     * that [launcher] starts in [scope], so that only the latest request is carried out.
     */
    fun launchWith(
        scope: LifecycleCoroutineScope,
        delayTimeMillis: Long,
        launcher: (LifecycleCoroutineScope, suspend CoroutineScope.() -> Unit) -> Job,
        block: () -> Unit
    ) {
        // The outer coroutine lets join() suspend, so the previous task has fully stopped before
        // the next one is scheduled.
        val request = ++latestRequest
        scope.launch {
            job?.let {
                if (!it.isCancelled && !it.isCompleted) {
                    it.cancel()
                    it.join()
                }
            }

            // A newer request arrived while waiting; it schedules the task instead.
            if (request != latestRequest) return@launch

            job = launcher(scope) {
                delay(delayTimeMillis)
                block()
                // Cleared only when the block finishes. A cancelled job stays referenced, but the
                // state check above skips it.
                job = null
            }
        }
    }
}
