/*
 * Keeps a downloaded resource and its HTTP response headers as files in one directory.
 * writeFromStream copies a response body into <fileName>.tmp and writes a Metadata, built from
 * this file and the headers, as JSON into metadata_<fileName>.tmp. readMetadata parses
 * metadata_<fileName> back with Gson. Metadata answers case-insensitive header lookups and returns
 * -1 for a missing or unparseable last-modified or content-length. getFile and readText resolve
 * paths inside the <fileName>_unzipped subdirectory.
 */
package app.datafile

import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Data file.  A URL, a local directory and a file name.  A [FileDownloader] gets used to
 * (re-)download it.
 * @property directory the local directory where downloaded files are saved
 * @property url the url this [DataFile] is downloaded from
 * @property fileName the local name of the downloaded file
 */
class DataFile internal constructor(
        val directory: File,
        val url: String,
        val fileName: String
) {

    /**
     * Resolves path under directory/<fileName>_unzipped; for fileName "a_b.zip" and path "x.json"
     * that is a_b.zip_unzipped/x.json.
     */
    fun getFile(path: String) = File(directory, getUnzippedDirName() + File.separator + path)

    /**
     * Lines are appended without their terminators, so the result has no line breaks. If opening
     * or reading fails, the error is logged and the text read so far is returned, which may be
     * empty.
     */
    fun readText(path: String): String {
        val sb = StringBuilder()
        try {
            BufferedReader(InputStreamReader(FileInputStream(getFile(path)))).use {
                    var temp: String?
                    while (true) {
                        temp = it.readLine()
                        if (temp == null) {
                            break
                        } else {
                            sb.append(temp)
                        }
                    }
                }
        } catch (e: IOException) {
            Log.e("DataFile", "Failed to read string from entry $path", e)
        }
        return sb.toString()
    }

    /**
     * The metadata file, temp file and unzipped directory names all derive from fileName, so each
     * DataFile's files stay apart in the shared directory.
     */
    fun getMetadataFileName() = "metadata_$fileName"

    fun getTempFile() = File(directory, "$fileName.tmp")

    fun getUnzippedDirName() = "${fileName}_unzipped"

    /**
     * Returns null when the metadata file is absent, unreadable or not valid JSON, so callers see
     * every failure the same way.
     */
    fun readMetadata(): Metadata? {
        val metadataFile = File(directory, getMetadataFileName())
        if (!metadataFile.exists()) {
            return null
        }

        var metadata: Metadata? = null
        try {
            InputStreamReader(FileInputStream(metadataFile)).use {
                metadata = Gson().fromJson(it, Metadata::class.java)
            }
        } catch (e: IOException) {
            return null
        } catch (e: JsonParseException) {
            return null
        }

        return metadata
    }

    /**
     * The body goes to the temp file first, in 1024-byte chunks until read returns a negative
     * count. Deleting and recreating the file discards leftovers from an earlier attempt.
     */
    @Throws(IOException::class)
    fun writeFromStream(inputStream: InputStream, httpHeaders: Map<String, List<String>>) {
        val bufferedStream = BufferedInputStream(inputStream)

        val tempFile = getTempFile()

        tempFile.delete()
        tempFile.createNewFile()

        FileOutputStream(tempFile).use {
                val buffer = ByteArray(1024)
                var size: Int
                while (true) {
                    size = bufferedStream.read(buffer)
                    if (size < 0) {
                        break
                    } else {
                        it.write(buffer, 0, size)
                    }
                }
            }

        // The metadata goes to its own temp name, so a failed write leaves the file readMetadata
        // reads untouched.
        val tempMetadataFile = File(directory, "${getMetadataFileName()}.tmp")
        tempMetadataFile.delete()
        tempMetadataFile.createNewFile()

        FileOutputStream(tempMetadataFile).use {
                val metadata = Metadata(this, httpHeaders)
                val jsonMetadata = Gson().toJson(metadata)
                it.write(jsonMetadata.toByteArray())
            }
    }

    /**
     * Gson form of the saved response metadata: remote URL, local file name and the full header
     * map.
     */
    class Metadata {
        @SerializedName("remoteUrl")
        lateinit var remoteUrl: String

        @SerializedName("fileName")
        lateinit var fileName: String

        @SerializedName("httpHeaders")
        lateinit var httpHeaders: Map<String, List<String>>

        /**
         * No-argument constructor used when Gson parses the stored JSON.
         */
        constructor()

        internal constructor(dataFile: DataFile, httpHeaders: Map<String, List<String>>) {
            this.httpHeaders = httpHeaders
            this.remoteUrl = dataFile.url
            this.fileName = dataFile.fileName
        }

        /**
         * Matches key case-insensitively and returns the first value, so "last-modified" finds
         * "Last-Modified". Returns "" when no key matches or its list is empty.
         */
        fun getHeader(key: String): String {
            val actualHeaderKey = httpHeaders.keys.firstOrNull {
                it.equals(key, true)
            }

            var headerValueList: List<String>? = null
            if (actualHeaderKey != null) {
                headerValueList = httpHeaders[actualHeaderKey]
            }

            return if (headerValueList != null && headerValueList.isNotEmpty()) {
                headerValueList[0]
            } else {
                ""
            }
        }

        /**
         * Parses the header in the HTTP date pattern with Locale.US into epoch milliseconds.
         * Returns -1 when the header is empty or does not parse.
         */
        fun getLastModified(): Long {
            val lastModifiedDateString = getHeader("last-modified")
            if (TextUtils.isEmpty(lastModifiedDateString)) {
                Log.e("DataFile", "Empty last-modified header value")
                return -1L
            } else {
                return try {
                    SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US)
                            .parse(lastModifiedDateString).time
                } catch (e: ParseException) {
                    Log.e("DataFile", "Failed to parse last-modified date string. last-modified = $lastModifiedDateString")
                    -1L
                }

            }
        }

        /**
         * Turns "1024" into 1024. Returns -1 for an empty or non-numeric value such as "abc".
         */
        fun getContentLength(): Long {
            val contentLengthString = getHeader("content-length")
            if (TextUtils.isEmpty(contentLengthString)) {
                Log.e("DataFile", "Empty content-length header value")
                return -1L
            }

            return try {
                contentLengthString.toLong()
            } catch (e: NumberFormatException) {
                Log.e("DataFile", "Failed to parse content-length number string. " + "content-length = " + contentLengthString)
                -1L
            }
        }
    }

    companion object {

        /**
         * Children are deleted before their directory, since File.delete fails on a directory that
         * still has entries.
         */
        fun deleteRecursively(file: File) {
            if (file.isDirectory) {
                file.listFiles().forEach { deleteRecursively(it) }
            }
            file.delete()
        }
    }
}
