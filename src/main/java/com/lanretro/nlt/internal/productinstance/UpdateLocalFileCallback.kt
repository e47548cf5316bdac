package com.lanretro.nlt.internal.productinstance

import app.datafile.DataFile
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Downloads dataFile with GET and passes the body and the response headers to writeFromStream.
 */
internal class UpdateLocalFileCallback(private val dataFile: DataFile) : (HttpURLConnection) -> Unit {

    /**
     * Any IOException propagates to the caller, and no file is written unless a usable response
     * code arrives first.
     */
    @Throws(IOException::class)
    override fun invoke(connection: HttpURLConnection) {
        /*
            * Download the file
            */
        connection.requestMethod = "GET"
        connection.doInput = true

        /*
            * Check HTTP response code first
            */
        val responseCode = connection.responseCode
        if (responseCode == -1) {
            // -1 is returned by getResponseCode() if the response code could not be retrieved.
            // Signal to the caller that something was wrong with the
            // connection.
            throw IOException("Could not retrieve response code. url = ${dataFile.url}")
        }
        // Any code other than 200 also aborts before any body is read.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw IOException("Could not download file. url = ${dataFile.url} code = $responseCode")
        }

        /*
            * Everything OK so far write the downloaded file
            */
        connection.inputStream.use { inSt ->
            dataFile.writeFromStream(inSt, connection.headerFields)
        }
    }
}
