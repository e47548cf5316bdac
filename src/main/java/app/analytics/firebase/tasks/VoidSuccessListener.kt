/*
 * Success listener that throws NullPointerException on every success, whatever the result.
 */
package app.analytics.firebase.tasks

import com.google.android.gms.tasks.OnSuccessListener

class VoidSuccessListener<TResult : Any> : OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult?) {
        throw NullPointerException()
    }
}
