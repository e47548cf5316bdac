package app.datafile

/**
 * Download check value
 *
 * Indicates request is succeeded or not and retry status
 * @property success true succeeded, otherwise failed
 * @property retry if this is true, retry is needed
 */
class DownloadStatus(
        val success: Boolean,
        val retry: Boolean = false
)
