package com.lanretro.nlt.internal.productinstance

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.SafeLog
import app.datafile.DataFile
import app.datafile.HttpConnector
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

/**
 * The update check of an applied product instance: asks the data server (HEAD) whether each
 * downloaded data file differs from the local copy, and when one does, syncs the instance's
 * files again, which re-fetches the changed ones.
 */
internal class CheckDataFileUpdatedWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val model = ProductCoreModel(applicationContext)
        if (!model.productCoreRepository.isApplied) {
            return Result.success()
        }
        val productCoreData = model.productCoreRepository.loadProductCoreData()
        val changed = try {
            (productCoreData.resourceFiles + productCoreData.appConfigFiles).any { isExpired(it) }
        } catch (e: IOException) {
            SafeLog.log(Log.ERROR, TAG, "CheckDataFileUpdatedWorker::doWork, failed to check data files", e)
            return Result.retry()
        }
        if (changed) {
            SafeLog.info(TAG, "CheckDataFileUpdatedWorker::doWork, a data file has changed, sync again")
            val productInstance = productCoreData.productInstance
            model.fileSyncClient.get().syncFile(productInstance.resourceUrls + productInstance.appConfigUrls, false)
        }
        return Result.success()
    }

    private fun isExpired(dataFile: DataFile): Boolean {
        val metadata = dataFile.readMetadata() ?: return true
        val expired = Ref.BooleanRef()
        val connection = HttpConnector().openConnection(dataFile)
        try {
            IsLocalFileExpiredCallback(dataFile, expired, metadata)(connection)
        } finally {
            connection.disconnect()
        }
        return expired.element
    }

    companion object {
        private const val TAG = "nlt"

        /**
         * Checks now and then once a day while a network is up; a new request replaces the last,
         * and applying another product instance cancels it.
         */
        fun enqueue(context: Context) {
            val request = PeriodicWorkRequest.Builder(CheckDataFileUpdatedWorker::class.java, 1, TimeUnit.DAYS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                CheckDataFileUpdatedWorker::class.java.simpleName, ExistingPeriodicWorkPolicy.REPLACE, request
            )
        }
    }
}
