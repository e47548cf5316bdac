/*
 * Decides whether the licensed product needs a silent upgrade and runs it as background work.
 * upgrade() compares the license and saved preference markers: a changed PMV or a set manifest
 * flag enqueues unique WorkManager work, while an app version change on a complete product
 * instance only triggers a data resync. CCUpgradeWorker builds a fresh UpgradeChecker and calls
 * doUpgrade, which sends one REST action, reports it with a ping and maps the result to success,
 * failure or retry. resetUpgradeState writes back the markers that later calls of upgrade compare
 * against.
 */
package com.lanretro.nlt.internal.quavafen

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lanretro.nlt.CCActionParams
import com.lanretro.nlt.License
import com.lanretro.nlt.internal.PingBuilder
import com.lanretro.nlt.internal.productinstance.ProductCoreModel
import com.lanretro.nlt.internal.productinstance.ProductInstanceState
import dagger.Lazy
import dagger.internal.DoubleCheck
import javax.inject.Inject
import app.di.module.ComponentFactory
import app.di.module.ConnectComponentFactory
import app.di.module.ContextProvider
import app.datafile.ProductLicense
import app.core.SafeLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.TimeUnit

/**
 * Both collaborators are assigned in the init block from a newly created product instance
 * component, so each construction, including the one in every worker run, builds its own component
 * and ProductLicense.
 */
internal class UpgradeChecker(val appContext: Context) {
    /**
     * Wrapped in Lazy so the model is created only on the first get(); DoubleCheck caches it for
     * later calls.
     */
    @Inject
    lateinit var productCoreModel: Lazy<ProductCoreModel>
    @Inject
    lateinit var license: License

    fun upgrade() {
        // An inactive license ends here without scheduling or resyncing anything.
        if (!license.state.isActive) {
            SafeLog.info(TAG, "SilentUpgrade::upgrade, PSN is null")
        } else if (isUpgradeRequired2()) {
            SafeLog.info(TAG, "SilentUpgrade::upgrade, manual upgrade required." + " Saved PMV: " + savedPmv + ", current PMV: " + license.account.id + "," + " PMV in property: " + license.account.name + " manifest changed: " + prefs.getBoolean(KEY_NLT_MANIFEST_CHANGED, false))
            // KEEP leaves an already queued upgrade in place, the work waits for a network, and
            // because refresh is false doUpgrade never asks for a retry on this path.
            scheduleUpgradeWork(false, false)
        } else {
            val newVer = appVersion
            // A missing saved version reads as empty, so the first run after install counts as a
            // version change.
            val saveVer = prefs.getString(KEY_NLT_APP_VERSION, "") ?: ""
            val isSameVersion = newVer == saveVer
            // The version is saved only when the resync starts; while the state is not COMPLETE
            // the mismatch stays and is checked again on the next call.
            if (!isSameVersion && productCoreModel.get().productCoreData.computeState() === ProductInstanceState.COMPLETE) {
                SafeLog.info(TAG, "SilentUpgrade::upgrade, sync product instance data files due to app version change.")
                saveAppVersion(appVersion)
                productCoreModel.get().resumeDataDownloading()
            }
        }
    }

    val appVersion: String
        get() = appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionName

    fun scheduleUpgradeWork(run_onetime: Boolean, isRefresh: Boolean): LiveData<List<WorkInfo>> {
        val manager: WorkManager = WorkManager.getInstance(appContext)
        // A one-time run replaces any queued or running work of the same name; otherwise existing
        // work is kept and this request is dropped.
        val makeUnique = if(run_onetime) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP
        val uniqueWorkName = CCUpgradeWorker::class.java.name
        // The backoff only matters when doUpgrade returns retry.
        val upgradeWorkBuilder = OneTimeWorkRequest.Builder(CCUpgradeWorker::class.java).setBackoffCriteria(BackoffPolicy.EXPONENTIAL, TIME_WORKER_BACK_OFF, TimeUnit.MINUTES)
        val builder = Constraints.Builder()
        // One-time runs start without waiting for network; the others wait for a connection.
        builder.setRequiredNetworkType(if (run_onetime) NetworkType.NOT_REQUIRED else NetworkType.CONNECTED)
        val constraints: Constraints = builder.build()
        upgradeWorkBuilder.setConstraints(constraints)

        val data: Data = Data.Builder().apply {
            putBoolean(CCUpgradeWorker.KEY_ONE_TIME, run_onetime)
            putBoolean(CCUpgradeWorker.KEY_REFRESH, isRefresh)
        }.build()

        upgradeWorkBuilder.setInputData(data)

        val upgradeWork = upgradeWorkBuilder.build()

        manager.enqueueUniqueWork(uniqueWorkName, makeUnique, upgradeWork)

        // The LiveData follows all work under the unique name, so callers can watch its state and
        // output Data such as KEY_RESULT_CODE.
        return WorkManager.getInstance(appContext).getWorkInfosForUniqueWorkLiveData(uniqueWorkName)
    }


    suspend fun doUpgrade(bOneTime: Boolean, bRefresh: Boolean): ListenableWorker.Result {
        val actionParams = if (bRefresh) CCActionParams.RefreshServiceResponse() else CCActionParams.Upgrade()

        SafeLog.info(TAG, "UpgradeChecker: Start CC ${actionParams.action} action (one time: $bOneTime)")

        // use closes the client after the request, also when sendRequest throws.
        val result = QuavaFenRestClient(appContext).use { client -> client.sendRequest(actionParams) }

        val rc = result.resultCode
        val em = result.failReason
        val pb = PingBuilder(appContext.applicationContext);
        pb.setAction(actionParams.action)
        pb.setResult(if (result.success) "success" else "failure")
        // Error detail stays empty on success so the ping only carries code and reason for
        // failures.
        pb.setErrorDetail(if (result.success) "" else "resultCode:" + rc + ", failReason:" + em)
        pb.sendPing()

        SafeLog.info(TAG, "UpgradeChecker:doUpgrade resultCode:" + rc + ", failReason:" + em)

        // Result code 8 counts as success even when result.success is false. Retry is chosen only
        // when bOneTime is false, bRefresh is true and rc is 9; the same case with bOneTime true
        // fails instead.
        return if (result.success || rc == 8) {
            ListenableWorker.Result.success(Data.Builder().apply{
                putInt(CCUpgradeWorker.KEY_RESULT_CODE, rc)
                putString("key_action", actionParams.action)
                putString("key_error_detail", em)
            }.build())
        } else if (bOneTime || !bRefresh || rc != 9) {
            ListenableWorker.Result.failure(Data.Builder().apply{
                putInt(CCUpgradeWorker.KEY_RESULT_CODE, rc)
                putString("key_action", actionParams.action)
                putString("key_error_detail", em)
            }.build())
        } else ListenableWorker.Result.retry()

    }

    /**
     * Preferences are fetched on each access; every key this class uses lives in this one file.
     */
    val prefs: SharedPreferences
        get() = appContext.getSharedPreferences("psl.SharedPreferences", Context.MODE_PRIVATE)


    val savedPmv: String
        get() = prefs.getString("pmv_key", "") ?: ""

    /**
     * Checks whether a silent upgrade is needed: the license is activated and either the saved PMV
     * differs from the current one or the manifest has changed.
     * @return boolean true/false
     */
    private fun isUpgradeRequired2(): Boolean {
        SafeLog.debug(TAG, "isUpgradeRequired(): activated=" + license.state.isActive + ", curApp=" + appVersion + ", saveApp=" + (prefs.getString(KEY_NLT_APP_VERSION, "") ?: "") + "," + " idInPro=" + license.account.name + ",savedPMV=" + savedPmv)
        val bActivated = license.state.isActive
        if (bActivated) {
            // With no saved PMV the comparison is skipped, so only the manifest flag can require
            // an upgrade.
            if (savedPmv.isNotEmpty()) {
                if (license.account.name != savedPmv) {
                    return true
                }
            }
            return prefs.getBoolean(KEY_NLT_MANIFEST_CHANGED, false)
        }
        return false
    }

    // Stores the current PMV and app version and clears the manifest change markers.
    fun resetUpgradeState() {
        // Each write is a separate apply; readers in this process see the new value at once while
        // disk writes happen in the background.
        prefs.edit().putString("pmv_key", license.account.name).apply()
        saveAppVersion(appVersion)
        prefs.edit().putBoolean(KEY_NLT_MANIFEST_CHANGED, false).apply()
        prefs.edit().putString("key_manifest_id", "").apply()
    }

    fun saveAppVersion(appVersion: String) {
        prefs.edit().putString(KEY_NLT_APP_VERSION, appVersion).apply()
    }

    class CCUpgradeWorker(val workerContext: Context, params: WorkerParameters) : CoroutineWorker(workerContext, params) {
        override suspend fun doWork(): ListenableWorker.Result = withContext(Dispatchers.IO){
            SafeLog.debug(TAG, "Enter CCUpgradeWorker::doWork")
            // Missing input defaults to a one-time, non-refresh run, which doUpgrade never
            // retries.
            val oneTime = inputData.getBoolean(KEY_ONE_TIME, true)
            val isRefresh = inputData.getBoolean(KEY_REFRESH, false)
            // The new instance's init block obtains license and model before the request is sent.
            UpgradeChecker(workerContext).doUpgrade(oneTime, isRefresh)
        }



        companion object {
            const val KEY_RESULT_CODE = "key_result_code"
            const val KEY_ONE_TIME = "key_one_time"
            const val KEY_REFRESH = "key_refresh"
        }
    }

    companion object {
        private const val KEY_NLT_APP_VERSION = "key_app_version"
        private const val KEY_NLT_MANIFEST_CHANGED = "key_manifest_changed"
        /**
         * With the EXPONENTIAL policy retries wait about 30, then 60, then 120 minutes and so on.
         */
        private val TIME_WORKER_BACK_OFF: Long = 30 // in minutes
        private val TAG = "nlt"
    }

    init {
        val productInstanceComponentFactory = ConnectComponentFactory.getInstance().createProductInstanceComponent(appContext) as ComponentFactory
        license = ProductLicense(ContextProvider.provideApplicationContext(productInstanceComponentFactory.module))
        productCoreModel = DoubleCheck.lazy(productInstanceComponentFactory.productCoreModelFactory)
    }
}
