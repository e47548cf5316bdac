/*
 * Runs a WorkManager job on the main dispatcher that fetches Firebase Remote Config for the app
 * named by the "firebaseAppName" input. If no FirebaseApp with that name is initialized, it logs
 * the problem, cancels the unique work registered under that name and returns failure. Otherwise
 * it takes the FirebaseRemoteConfigFetcher for that name from the shared fetchers map on
 * FirebaseRemoteConfigFetcher, creating one if needed, and starts a fetch. The coroutine then
 * stays suspended until ResumeOnCompleteListener resumes it with a result.
 */
package com.pritario.analytics.firebaseremoteconfig

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import app.analytics.firebase.tasks.RemoteConfigFetchListener
import app.core.SafeLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

internal class RemoteConfigFetchWorker(context: Context, private val workerParams: WorkerParameters) :
        CoroutineWorker(context, workerParams),
        OnCompleteListener<Boolean> {

    override suspend fun doWork(): ListenableWorker.Result = withContext(Dispatchers.Main) {
        // A missing name throws instead of returning failure, so the exception escapes doWork.
        val firebaseAppName: String = workerParams.inputData.getString("firebaseAppName")
                ?: throw IllegalArgumentException("Firebase App name is not specified!")

        // Matches by exact name among the apps initialized in this process.
        val isFirebaseAppExists = FirebaseApp.getApps(applicationContext).firstOrNull { it.name == firebaseAppName } != null

        if (!isFirebaseAppExists) {

            SafeLog.error("RemoteConfigFetchWorker", "Firebase app $firebaseAppName was not initialized")

            // For app "x" this cancels the work named "Firebase_Remote_Config_Fetch_Worker_x", so
            // the name must match the one used when the work was enqueued.
            WorkManager.getInstance(applicationContext).cancelUniqueWork("Firebase_Remote_Config_Fetch_Worker_$firebaseAppName")

            return@withContext ListenableWorker.Result.failure()
        }

        // Suspends until the completion listener resumes this continuation, which may happen only
        // once.
        suspendCoroutine<ListenableWorker.Result> {
            // Reuses the fetcher cached for this app name, creating it on first use
            val fetcher = if (FirebaseRemoteConfigFetcher.fetchers.containsKey(firebaseAppName)) {
                FirebaseRemoteConfigFetcher.fetchers[firebaseAppName]!!
            } else {
                FirebaseRemoteConfigFetcher.fetchers[firebaseAppName] = FirebaseRemoteConfigFetcher(firebaseAppName)
                FirebaseRemoteConfigFetcher.fetchers[firebaseAppName]!!
            }

            // Fetch with the stored minimum fetch interval; the worker resumes once the fetch completes
            // A failed fetch still reaches the completion listener, so the worker reports success
            // either way.
            fetcher.remoteConfig.fetch()
                    .addOnSuccessListener(RemoteConfigFetchListener(fetcher))
                    .addOnCompleteListener(ResumeOnCompleteListener(it))
        }
    }

    override fun onComplete(task: Task<Boolean>) {
    }
}
