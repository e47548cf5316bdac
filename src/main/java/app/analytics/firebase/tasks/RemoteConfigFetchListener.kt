/*
 * On a successful remote config task, marks the given fetcher as changed and then notifies its
 * observers with FETCHED. The result value is ignored.
 */
package app.analytics.firebase.tasks

import com.google.android.gms.tasks.OnSuccessListener
import com.pritario.analytics.firebaseremoteconfig.FirebaseRemoteConfigFetcher

class RemoteConfigFetchListener<TResult : Any>(val fetcher: FirebaseRemoteConfigFetcher) : OnSuccessListener<TResult> {
    override fun onSuccess(p: TResult?) {
        FirebaseRemoteConfigFetcher.markChanged(fetcher)
        fetcher.notifyObservers(FirebaseRemoteConfigFetcher.RemoteConfigEvent.FETCHED)
    }
}
