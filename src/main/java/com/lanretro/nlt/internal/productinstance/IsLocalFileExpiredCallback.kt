/*
 * Reports expiry through the shared isExpired reference, because the function type returns Unit;
 * the caller reads that reference after invoke returns, and any IOException propagates.
 */
package com.lanretro.nlt.internal.productinstance

import app.datafile.DataFile
import java.io.IOException
import java.net.HttpURLConnection
import kotlin.jvm.internal.Ref

/**
 * Checks with a HEAD request whether the local data file differs from the remote one.
 */
internal class IsLocalFileExpiredCallback(
    private val dataFile: DataFile,
    private val isExpired: Ref.BooleanRef,
    private val metadata: DataFile.Metadata
) : (HttpURLConnection) -> Unit {

    @Throws(IOException::class)
    override fun invoke(connection: HttpURLConnection) {

        connection.requestMethod = "HEAD"
        val responseCode = connection.responseCode
        // Only codes below 200, including -1, throw here; codes such as 404 go on to the
        // comparison.
        if (responseCode < 200) {
            throw IOException("Error code = $responseCode")
        }

        val remoteMetadata = DataFile.Metadata(dataFile, connection.headerFields)
        // Example: the same length but a different Last-Modified value gives true.
        this.isExpired.element = remoteMetadata.getLastModified() < 0 ||
                remoteMetadata.getContentLength() < 0 ||
                metadata.getContentLength() != remoteMetadata.getContentLength() ||
                metadata.getLastModified() != remoteMetadata.getLastModified()
    }
}
