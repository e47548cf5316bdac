/*
 * Downloads a list of remote data files in the background, checks each download's zip signature,
 * unpacks each changed zip in place and sends a local broadcast when anything changed; a second
 * job deletes the whole product data tree. syncFile builds one download request and enqueues it as
 * unique work named after this class, then returns LiveData for that request's WorkInfo.
 * DownloadWorker works in two phases: it downloads and verifies every URL, ending the job at the
 * first failure, and only then unpacks the files it collected. The retry field is shared between
 * doWork and failure(), so each failure path sets it before calling failure().
 */
package com.lanretro.nlt.internal.productinstance

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.core.SafeLog
import app.datafile.DataFile
import app.datafile.DataFileFactory
import app.datafile.FileDownloader
import app.datafile.HttpConnector
import app.datafile.ZipSignatureVerifier
import app.di.module.ComponentFactory
import app.di.module.ConnectComponentFactory
import com.lanretro.nlt.internal.PingBuilder
import dagger.Lazy
import dagger.internal.DoubleCheck
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.zip.ZipInputStream
import javax.inject.Inject

class FileSyncClient @Inject constructor(val context: Context) {

    /**
     * This worker class is running in background thread.
     *
     * @param context The application context
     * @param workerParams Parameters to setup the internal state of this worker
     */
    class DownloadWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

        companion object Factory {
            /**
             * Packs the URLs and force flag under the keys "file_urls" and "force_update", which
             * doWork reads back; every request from this client carries the same simple-class-name
             * tag.
             */
            fun createDownloadRequest(remoteUrls: List<String>, forceUpdate: Boolean): OneTimeWorkRequest {
                val data = Data.Builder()
                    .putStringArray("file_urls", remoteUrls.toTypedArray())
                    .putBoolean("force_update", forceUpdate)
                    .build()
                return OneTimeWorkRequest.Builder(DownloadWorker::class.java)
                    .setInputData(data)
                    .addTag(FileSyncClient::class.java.simpleName)
                    .build()
            }
        }
        /**
         * Stays false unless a download or verification fails, and failure() copies its value into
         * the output data.
         */
        private var retry = false
        @Inject
        lateinit var fileDownloader: FileDownloader
        @Inject
        lateinit var fileRepository: DataFileFactory
        @Inject
        lateinit var fileVerificationClient: Lazy<ZipSignatureVerifier>

        /**
         * Dependencies are built here from the component factory. The verifier is wrapped in
         * DoubleCheck.lazy, so it is created on the first get(), which only happens once a file
         * has actually been updated.
         */
        init {
            val componentFactory =
                    ConnectComponentFactory.getInstance().createProductInstanceComponent(context) as ComponentFactory
            val connector = HttpConnector()
            fileDownloader = FileDownloader(connector)
            fileRepository = componentFactory.createComponentObject()
            fileVerificationClient = DoubleCheck.lazy(componentFactory.contextDataFactory)
        }

        override fun onStopped() {
            SafeLog.debug(TAG, "DownloadWorker::onStopped, download worker has been stopped")
        }

        override fun doWork(): ListenableWorker.Result {
            // A job stopped before it starts reports failure with retry=false.
            if (this.isStopped) {
                return this.failure()
            }
            /*
             * This worker will download the entire synced files atomically.
             * 1. Download zip files
             * 2. unzip the files and delete it if there are any errors. This way we make sure
             * nothing called partially downloaded zip or broken metadata will be accessed by file
             * consumer.
             */
            val updatedDataFiles: MutableList<DataFile> = ArrayList()
            // A missing key gives an empty array, so the job succeeds without downloading anything
            // or sending a broadcast.
            val remoteUrls = this.inputData.getStringArray("file_urls") ?: arrayOf()
            for (url in remoteUrls) {
                try {
                    SafeLog.debug(
                        TAG, "DownloadWorker::downloadFiles" +
                                ", start update data file! forceUpdate = ${this.inputData.getBoolean("force_update", false)}" +
                                ", url = $url"
                    )
                    val dataFile = this.fileRepository.createDataFile(url)
                    // Only the true branch queues the file for unpacking; the false branch leaves
                    // nothing to do for this URL.
                    if (this.fileDownloader.updateDataFile(
                            dataFile,
                            this.inputData.getBoolean("force_update", false)
                        )
                    ) {
                        SafeLog.debug(
                            TAG,
                            "DownloadWorker::downloadFiles, local data file is successfully updated! url = $url"
                        )
                        /*
                         * File sanity check
                         */
                        if (!this.fileVerificationClient.get().verifyZipSignature(dataFile.getTempFile())) {
                            SafeLog.error(TAG, "Verification error: ${dataFile.getTempFile().name}")
                            // A failed signature check ends the job before phase two, so no file
                            // from this run is unpacked, including files verified earlier in the
                            // loop.
                            this.retry = true
                            return this.failure()
                        }
                        updatedDataFiles.add(dataFile)
                        val pingBuilder = PingBuilder(this.applicationContext)
                        pingBuilder.setAction("file download")
                        pingBuilder.setResult("success")
                        pingBuilder.sendPing()
                    } else {
                        SafeLog.debug(
                            TAG,
                            "DownloadWorker::downloadFiles, local data file is current. url = $url"
                        )
                    }
                } catch (e: IOException) {
                    SafeLog.log(
                        Log.ERROR, TAG,
                        "DownloadWorker::downloadFiles, failed to download file!" +
                                ". url = $url isWorkStopped = ${this.isStopped}", e
                    )
                    // A missing remote file is not retried.
                    this.retry = !(e is FileNotFoundException || e.cause != null && e.cause is FileNotFoundException)
                    val pingBuilder = PingBuilder(this.applicationContext)
                    pingBuilder.setAction("file download")
                    pingBuilder.setResult("failure")
                    pingBuilder.setActionDetail(url)
                    pingBuilder.sendPing()
                    return this.failure()
                }
            }
            // This phase runs only after every URL has been downloaded and verified without error.
            for (updatedDataFile in updatedDataFiles) {
                /*
                 * If the downloaded data file is zip, unzip it.
                 */
                val zippedFile = File(updatedDataFile.directory, "${updatedDataFile.fileName}.tmp")
                if (zippedFile.exists()) {
                    val targetFile = File(updatedDataFile.directory, updatedDataFile.fileName)
                    // The old copy is deleted first so that the rename puts the new zip in its
                    // place.
                    targetFile.delete()
                    zippedFile.renameTo(targetFile)
                    val unzippedDirectory = File(updatedDataFile.directory, updatedDataFile.getUnzippedDirName())
                    // The directory is wiped and then recreated, so no entries from the previous
                    // version remain.
                    if (unzippedDirectory.exists()) {
                        DataFile.deleteRecursively(unzippedDirectory)
                    }
                    unzippedDirectory.mkdir()
                    var zipStream: ZipInputStream? = null
                    try {
                        val buffer = ByteArray(1024)
                        // The trailing separator keeps the prefix check exact: for a target
                        // "/d/x", a path "/d/x2/f" does not start with "/d/x/".
                        val unzippedDirectoryPath = unzippedDirectory.canonicalPath + File.separator
                        val zis = ZipInputStream(FileInputStream(targetFile))
                        zipStream = zis
                        var zipEntry = zis.nextEntry
                        while (zipEntry != null) {
                            val filename = zipEntry.name
                            val file = File(
                                unzippedDirectory.toString()
                                        + File.separator
                                        + filename
                            )
                            // An entry name such as "../f" resolves outside the target directory
                            // and aborts the extraction.
                            if (!file.canonicalPath.startsWith(unzippedDirectoryPath)) {
                                throw IOException("Zip entry is outside of the target directory: $filename")
                            }
                            if (zipEntry.isDirectory) {
                                file.mkdirs()
                                zis.closeEntry()
                                zipEntry = zis.nextEntry
                                continue
                            }

                            // Parent directories are created here because a file entry can arrive
                            // before its directory entry, or without one.
                            File(file.parent).mkdirs()
                            FileOutputStream(file).use { fos ->
                                var len = zis.read(buffer)
                                // read returns -1 at the end of the current entry, which ends the
                                // copy loop.
                                while (len >= 0) {
                                    fos.write(buffer, 0, len)
                                    len = zis.read(buffer)
                                }
                            }
                            zis.closeEntry()
                            zipEntry = zis.nextEntry
                        }
                    } catch (e: IOException) {
                        // The partial directory is removed and the exception is rethrown. This
                        // code is outside the per-URL catch, so doWork exits without a broadcast,
                        // and the renamed zip is left in place.
                        DataFile.deleteRecursively(unzippedDirectory)
                        throw e
                    } finally {
                        // This runs on both the normal path and the exception path, so the stream
                        // is closed either way.
                        zipStream?.closeEntry()
                        zipStream?.close()
                    }
                    // Once the zip has been extracted it is deleted, and only the unpacked
                    // directory remains.
                    targetFile.delete()
                }

                // The metadata is promoted after the zip has been unpacked, and whether or not a
                // ".tmp" zip existed.
                val metadataFile = File(updatedDataFile.directory, "${updatedDataFile.getMetadataFileName()}.tmp")
                if (metadataFile.exists()) {
                    val targetFile = File(updatedDataFile.directory, updatedDataFile.getMetadataFileName())
                    targetFile.delete()
                    metadataFile.renameTo(targetFile)
                }
            }

            // The broadcast is sent only when at least one file changed, and the intent carries no
            // extras.
            if (updatedDataFiles.isNotEmpty()) {
                val intent = Intent("com.pritario.nlt.action.FILE_CHANGED")
                LocalBroadcastManager.getInstance(this.applicationContext).sendBroadcast(intent)
            }
            return doneWork()
        }

        private fun doneWork(): ListenableWorker.Result {
            return ListenableWorker.Result.success()
        }

        /**
         * Observers of the WorkInfo read the "retry" flag from this output.
         */
        private fun failure(): ListenableWorker.Result {
            val outputData = Data.Builder()
                .putBoolean("retry", this.retry)
                .build()
            return ListenableWorker.Result.failure(outputData)
        }
    }

    /**
     * Clean all locally saved data files.
     */
    class CleanWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

        companion object Factory {
            fun createRequest(): OneTimeWorkRequest {
                return OneTimeWorkRequest.Builder(CleanWorker::class.java)
                    .addTag(FileSyncClient::class.java.simpleName)
                    .build()
            }
        }

        @Inject
        lateinit var fileRepository: DataFileFactory

        init {
            val componentFactory =
                    ConnectComponentFactory.getInstance().createProductInstanceComponent(context) as ComponentFactory
            fileRepository = componentFactory.createComponentObject()
        }

        override fun doWork(): ListenableWorker.Result {
            SafeLog.debug(TAG, "CleanWorker::doWork, delete all files in file repository")
            // Every data file for this product lives under this subdirectory of the repository
            // root.
            val rootDir = File(this.fileRepository.rootDir, "nlt_product_data")
            // The directory is created if it is missing, so deleteRecursively always receives an
            // existing directory.
            if (!rootDir.exists()) {
                rootDir.mkdirs()
            }
            DataFile.deleteRecursively(rootDir)
            return ListenableWorker.Result.success()
        }

        override fun onStopped() {
            SafeLog.debug(TAG, "CleanWorker::onStopped, clean worker has been stopped")
        }
    }

    /**
     * Synchronize a all files available in remote urls. This request will be
     * enqueue in execution try.
     */
    fun syncFile(remoteUrls: List<String>, restartDownloader: Boolean): LiveData<WorkInfo> {
        SafeLog.debug(TAG, "Enter FileSyncClient::syncFile" +
                ", remoteUrls = $remoteUrls, restartDownloader = $restartDownloader")
        val wm = WorkManager.getInstance(context)
        // This path always requests a non-forced update.
        val workRequest = DownloadWorker.createDownloadRequest(remoteUrls, false)
        // The unique work name is the class's full name. With REPLACE, unfinished work under that
        // name is cancelled in favour of this request; with KEEP, the new request is dropped while
        // older work is still unfinished.
        wm.beginUniqueWork(
            FileSyncClient::class.java.name,
            if (restartDownloader) ExistingWorkPolicy.REPLACE else ExistingWorkPolicy.KEEP,
            Collections.singletonList(workRequest)
        ).enqueue()
        return wm.getWorkInfoByIdLiveData(workRequest.id)
    }

    companion object {
        private const val TAG = "nlt"
    }
}
