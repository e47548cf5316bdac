package com.pritario.appsdk

import androidx.lifecycle.LifecycleCoroutineScope
import app.home.ConflatedTaskRunner
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This function allows to execute some operation [block] that needs to run only once and in certain interval of time
 * @param[delayTimeMillis] in milliseconds
 */
suspend fun launchWhenStartedBlock(launchWhenStartedCallScheduleTask: ConflatedTaskRunner, scope: LifecycleCoroutineScope, delayTimeMillis: Long, block: () -> Unit) {
    // A pending run is cancelled and awaited, so a new call restarts the delay and only one block
    // ever waits.
    launchWhenStartedCallScheduleTask.job?.let {
        if (!it.isCancelled && !it.isCompleted) {
            it.cancel()
            it.join()
        }
    }

    launchWhenStartedCallScheduleTask.job = scope.launch {
        delay(delayTimeMillis)

        block()

        // Reached only after block returns; a cancelled job stays stored, but its cancelled state
        // skips re-cancelling.
        launchWhenStartedCallScheduleTask.job = null
    }
}
