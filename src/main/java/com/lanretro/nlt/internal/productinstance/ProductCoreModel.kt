/*
 * Keeps the product core data in a shared LiveData for other code to read: the stored product
 * instance, its unpacked resource and app config files, and the licence info. applyProductInstance
 * stores new instance JSON, cleans out the old files and downloads the new ones. On success it
 * marks the instance applied and reloads the state. The resume methods download again for an
 * instance that is already stored. The companion rebuilds the state and tracks the manifest ID,
 * and it registers licenseObserver with the licence manager.
 */
package com.lanretro.nlt.internal.productinstance

import android.content.Context
import android.util.Log
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.work.ExistingWorkPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.core.SafeLog
import app.datafile.DataFile
import app.datafile.DataFileFactory
import app.datafile.DownloadStatus
import app.datafile.ProductCoreData
import app.datafile.WorkObserver
import app.di.module.ConnectComponentFactory
import app.di.module.ComponentFactory
import app.license.util.Callback
import com.lanretro.drm.malt.license.LicenseManager
import com.lanretro.nlt.ProductInstance
import com.lanretro.nlt.internal.quavafen.UpgradeChecker
import dagger.Lazy
import dagger.internal.DoubleCheck
import java.io.File
import java.io.IOException
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal open class ProductCoreModel(val context: Context) {
    /**
     * Reads and writes the private preferences file and rebuilds ProductCoreData from the stored
     * JSON and the files on disk; callers here create fresh instances, so all of its state lives
     * in preferences and on disk.
     */
    class ProductCoreRepository(context: Context) {
        @Inject
        lateinit var fileRepository: DataFileFactory

        init {
            fileRepository = (ConnectComponentFactory
                .getInstance()
                .createProductInstanceComponent(
                    context
                ) as ComponentFactory).createComponentObject()
        }

        val preferences = context.getSharedPreferences("pref_product_instance", Context.MODE_PRIVATE)

        /**
         * Stays false until a download succeeds; applyProductInstance resets it before
         * downloading.
         */
        val isApplied
            get() = preferences.getBoolean("key_is_applied", false)

        fun setApplied(value: Boolean) {
            preferences.edit().putBoolean("key_is_applied", value).apply()
        }

        /**
         * Parses the stored instance JSON, keeps only the files of it that are unpacked on disk,
         * and pairs them with LicenseManager's current licence info.
         */
        fun loadProductCoreData() : ProductCoreData {
            val productInstance= (preferences.getString("key_product_instance", "") ?: "").run(::ProductInstance)
            val resourceData = loadDataFiles(productInstance.resourceUrls)
            val appConfigData = this.loadDataFiles(productInstance.appConfigUrls)
            val licenseInfo = LicenseManager.getInstance().licenseInfo
            return ProductCoreData(productInstance, resourceData, appConfigData, licenseInfo)
        }

        /**
         * Drops any URL whose unzipped directory is missing, or whose data file creation throws
         * IOException, which is logged; for example, three URLs with one not yet unpacked yield
         * two files, in URL order.
         */
        private fun loadDataFiles(dataUrls: List<String>) : List<DataFile> {
            return dataUrls.mapNotNull { url ->
                try {
                    val dataFile = fileRepository.createDataFile(url)
                    val unpackedZipPath = File(dataFile.directory, dataFile.getUnzippedDirName())
                    if (!unpackedZipPath.exists()) {
                        null
                    } else {
                        dataFile
                    }
                } catch (e: IOException) {
                    SafeLog.log(Log.ERROR, "nlt", "ProductCoreModel::getDataFile, failed to get data file. url = $url", e)
                    null
                }
            }
        }

        companion object
    }
    
    val productCoreRepository by lazy {
        ProductCoreRepository(context)
    }

    @Inject
    lateinit var fileSyncClient: Lazy<FileSyncClient>

    init {
        fileSyncClient = DoubleCheck.lazy(
            (ConnectComponentFactory.getInstance()
                .createProductInstanceComponent(context) as ComponentFactory)
                .fileSyncClientProvider
        )
    }

    //Return productCoreData if it's not null, otherwise cause crash.
    val productCoreData get() = productCoreState.value!!

    /**
     * Returns null when nothing has been applied; otherwise it syncs all resource URLs followed by
     * all app config URLs and returns the work's LiveData for the caller to observe.
     */
    @MainThread
    open fun resumeDataDownloading() : LiveData<WorkInfo>? {
        if (!productCoreRepository.isApplied)
            return null

        val resourceUrls = productCoreData.productInstance.resourceUrls
        val appConfigUrls = productCoreData.productInstance.appConfigUrls
        return fileSyncClient.get().syncFile(listOf(resourceUrls, appConfigUrls).flatten(), false)
    }

    /**
     * Fetches the stored instance's data files again, as after an onboarding cut off during their
     * download, and reports the outcome: success, or failure with its retry flag.
     */
    @MainThread
    open fun resumeDataDownloading(onSuccess: () -> Unit, onFailure: (Boolean) -> Unit) {
        // Unlike the other overload, nothing checks isApplied here, so productCoreState must
        // already hold data or this read throws.
        val productInstance = productCoreData.productInstance
        val liveData = fileSyncClient.get().syncFile(productInstance.resourceUrls + productInstance.appConfigUrls, false)
        liveData.observeForever(WorkObserver(liveData, DataDownloadSuccessCallback(this, onSuccess), DataDownloadFailureCallback(onFailure)))
    }

    companion object {
        /**
         * Must be assigned before startLicenseMonitor or stopLicenseMonitor runs, or reading it
         * throws.
         */
        lateinit var licenseObserver: Callback

        @JvmStatic
        val productCoreState = MutableLiveData<ProductCoreData>()

        /** True while a licence sync and the product instance it brings are being applied. */
        @Volatile
        var isUpdating = false
            private set

        fun beginUpdate() { isUpdating = true }

        fun endUpdate() { isUpdating = false }

        /**
         * Reloads core data and stores the licence's CONTURL value as the manifest ID whenever it
         * differs, but schedules an upgrade only when both IDs are non-empty: blank to X just
         * stores X, X to Y stores Y and schedules the upgrade, and X to blank stores blank without
         * one.
         */
        fun refreshProductCoreData(context: Context) {
            SafeLog.info("nlt", "ProductCoreModel: Receive license change from MALT or new app config is applied, update core data")
            val newProductCoreData =  ProductCoreModel.ProductCoreRepository(context).loadProductCoreData()
            val upgradeChecker = UpgradeChecker(context)
            val currentManifestId = upgradeChecker.prefs.getString("key_manifest_id", "") ?: ""
            val newManifestId = newProductCoreData.licenseInfo.getStringValue("CONTURL") ?: ""
            SafeLog.info("nlt", "New manifest ID: ${newManifestId}. Current: ${currentManifestId}")
            if (newManifestId != currentManifestId) {
                upgradeChecker.prefs.edit().putString("key_manifest_id", newManifestId).apply()
            }
            // We need to trigger a run time check manifest if the ID is changed
            if (currentManifestId.isNotEmpty() && newManifestId.isNotEmpty() && currentManifestId != newManifestId) {
                SafeLog.info("nlt", "Start CC Upgrade on manifest change")
                upgradeChecker.prefs.edit().putBoolean("key_manifest_changed", true).apply()
                upgradeChecker.scheduleUpgradeWork(false, false)
            }
            productCoreState.value = newProductCoreData
        }

        /**
         * Adds licenseObserver at most once while holding the observer list's lock, so repeated
         * calls and concurrent removes do not interleave.
         */
        fun startLicenseMonitor() {
            SafeLog.info("nlt", "ProductCoreModel: Start monitor MALT license change")
            val licenseManager = LicenseManager.getInstance()
            val observer = licenseObserver
            synchronized(licenseManager.observers) {
                if (!licenseManager.observers.contains(observer)) {
                    licenseManager.observers.add(observer)
                }
                SafeLog.debug("LicenseManager", "observers:" + licenseManager.observers.size)
            }
        }

        fun stopLicenseMonitor() {
            SafeLog.info("nlt", "ProductCoreModel: Stop monitor MALT license change")
            val licenseManager = LicenseManager.getInstance()
            val observer = licenseObserver
            synchronized(licenseManager.observers) {
                licenseManager.observers.remove(observer)
                SafeLog.debug("LicenseManager", "observers:" + licenseManager.observers.size)
            }
        }
    }

    /**
     * Replaces the stored instance, cleans and downloads its files, and suspends until the
     * download work reports; it resumes only through the observer callbacks, so it waits as long
     * as the work does.
     */
    @MainThread
    open suspend fun applyProductInstance(productInstanceJson: String): DownloadStatus = suspendCoroutine { continuation ->
        productCoreRepository.preferences.edit().clear().apply()
        WorkManager.getInstance(context).cancelUniqueWork(CheckDataFileUpdatedWorker::class.java.simpleName)
        productCoreRepository.setApplied(false)
        // The JSON is stored before downloading, so the resume methods can retry this instance
        // after an interrupted download.
        productCoreRepository.preferences.edit().putString("key_product_instance", productInstanceJson).apply()
        val productInstance = ProductInstance(productInstanceJson)
        val resourceUrls = productInstance.resourceUrls
        val appConfigUrls = productInstance.appConfigUrls
        val urlLists = listOf(resourceUrls, appConfigUrls)
        val client = fileSyncClient.get()
        val remoteUrls = urlLists.flatten()
        SafeLog.debug("nlt", "Enter FileSyncClient::cleanAndDownload, remoteUrls = $remoteUrls")
        // Clean the old files first, then download the new ones
        val cleanRequest = FileSyncClient.CleanWorker.createRequest()
        // REPLACE cancels any clean and download chain still running under this name, so only the
        // newest apply proceeds.
        val cleanContinuation = WorkManager.getInstance(client.context).beginUniqueWork(
            "com.lanretro.nlt.internal.productinstance.FileSyncClient",
            ExistingWorkPolicy.REPLACE,
            cleanRequest
        )
        val downloadRequest = FileSyncClient.DownloadWorker.createDownloadRequest(remoteUrls, true)
        val requestId = downloadRequest.id
        cleanContinuation.then(downloadRequest).enqueue()
        // Observes the download request rather than the clean; if cleaning fails, WorkManager
        // fails the dependent download too, so the failure still reaches the callback below.
        val liveData = WorkManager.getInstance(client.context).getWorkInfoByIdLiveData(requestId)
        liveData.observeForever(WorkObserver(liveData, {
            productCoreRepository.setApplied(true)
            UpgradeChecker(context).resetUpgradeState()
            ProductCoreModel.refreshProductCoreData(context)
            CheckDataFileUpdatedWorker.enqueue(context)
            continuation.resume(DownloadStatus(true))
        }, {
            // Publishes the new instance with whichever of its files did get unpacked, while the
            // applied flag stays false.
            productCoreState.value = productCoreRepository.loadProductCoreData()
            // Retry defaults to true when the work output lacks the flag.
            continuation.resume(DownloadStatus(false, it.outputData.getBoolean("retry", true)))
        }))
    }
}
