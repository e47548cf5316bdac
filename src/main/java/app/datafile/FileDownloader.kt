package app.datafile

import androidx.annotation.WorkerThread
import java.io.File
import java.io.IOException
import javax.inject.Inject

/**
 * Downloader for [DataFile]s.
 */
class FileDownloader @Inject constructor(val httpClient: HttpConnector) {

    /**
     * Update the data file.  Downloads it from the data file's URL unless the local copy is
     * still current.
     *
     * @param dataFile the data file to update.
     * @param forceUpdate If true, download and replace the file without checking the file is expired or updated
     * @return true if there was an update, false otherwise.
     * @throws IOException there was a problem reading the remote file's metadata or downloading it
     */
    @WorkerThread
    @Throws(IOException::class)
    fun updateDataFile(dataFile: DataFile, forceUpdate: Boolean): Boolean {
        // decide if we should download
        if (!forceUpdate) {
            // With no saved metadata, the check is skipped and the file is downloaded.
            val metadata = dataFile.readMetadata()

            // there is no metadata for the last version, we should update
            if (metadata == null) {
                // do nothing
            } else {
                var isLocalFileExpiredValue = false
                try {
                    // This connection only reads remote headers for comparison and is always
                    // disconnected.
                    val connection = httpClient.openConnection(dataFile)
                    try {
                        // the local copy is expired when the remote file differs from the saved metadata
                        isLocalFileExpiredValue = connection.lastModified != metadata.getLastModified() ||
                                connection.contentLength.toLong() != metadata.getContentLength()
                    } finally {
                        connection.disconnect()
                    }
                } catch (e: IOException) {
                    // Wraps the failure with the file URL, keeping the original exception as the
                    // cause.
                    throw IOException("Failed to get remote file metadata. File url = " + dataFile.url, e)
                }

                if (!isLocalFileExpiredValue) {
                    return false
                }
            }
        }

        try {
            // Metadata is deleted before downloading. If the download fails, readMetadata then
            // returns null and the next non-forced call downloads again.
            File(dataFile.directory, dataFile.getMetadataFileName()).delete()

            val connection = httpClient.openConnection(dataFile)
            try {
                dataFile.writeFromStream(connection.inputStream, connection.headerFields)
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            throw IOException("Failed to download data file. file url = " + dataFile.url, e)
        }

        // True means a download happened, either forced or because the remote headers differed.
        return true
    }
}
