/*
 * Casts each task success result to Boolean and throws NullPointerException when it is true; false
 * returns quietly.
 */
package app.analytics.firebase.tasks

import com.google.android.gms.tasks.OnSuccessListener

class FlagCheckListener<TResult : Any> : OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult?) {
        if (result as Boolean) {
            throw NullPointerException()
        }
    }
}
