/*
 * Casts the success result to Boolean: true throws NullPointerException, false returns, and a null
 * or non-Boolean result fails the cast.
 */
package app.analytics.firebase.tasks

import com.google.android.gms.tasks.OnSuccessListener

class FlagSuccessListener<TResult : Any> : OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult?) {
        val check: Boolean = result as Boolean
        if (check) {
            throw NullPointerException()
        }
    }
}
