/*
 * Bridges a Play Services Task back into a suspended worker coroutine: when the task finishes,
 * whether it succeeded or not, the held continuation resumes with success.
 */
package com.pritario.analytics.firebaseremoteconfig

import androidx.work.ListenableWorker
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResumeOnCompleteListener(private val continuation: Continuation<ListenableWorker.Result>) :
        OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        continuation.resume(ListenableWorker.Result.success())
    }
}
