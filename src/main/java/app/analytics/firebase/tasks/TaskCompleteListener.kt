/*
 * Completion listener for Void tasks that throws NullPointerException whenever a task completes,
 * whether it succeeded or failed.
 */
package app.analytics.firebase.tasks

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class TaskCompleteListener<TResult : Any> : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        throw NullPointerException()
    }
}
