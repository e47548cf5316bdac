package app.datafile

import android.content.Context
import android.text.TextUtils
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import javax.inject.Inject

/**
 * Creates [DataFile]s in a private file path for the app.
 */
class DataFileFactory @Inject constructor(context: Context) {

    val rootDir: File = context.filesDir

    /**
     * Create a data file.
     *
     * @param url the URL of the file resource
     * @return the data file wrapping that resource
     */
    fun createDataFile(url: String): DataFile {
        if (TextUtils.isEmpty(url)) {
            // URL() below also throws MalformedURLException for an unparseable url.
            throw MalformedURLException("Empty data file url")
        }

        val path = URL(url).path
        // Every slash becomes an underscore, so path "/a/b.zip" gives file name "_a_b.zip".
        val fileName = path.replace("/".toRegex(), "_")

        // Empty only when the URL has no path at all. A bare "/" still yields "_".
        if (TextUtils.isEmpty(fileName)) {
            throw MalformedURLException("Data file url does not include file name. url = $url")
        }

        val directory = File(rootDir, PRODUCT_DATA_PATH)
        if (!directory.exists()) {
            directory.mkdirs()
        }

        return DataFile(directory, url, fileName)
    }

    companion object {
        private const val PRODUCT_DATA_PATH = "nlt_product_data"
    }
}
