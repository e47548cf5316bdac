/*
 * Builds a URL string by adding the default locale's language and country, the given package name
 * and a fixed OS value as query parameters on the base URL.
 */
package app.link

import android.net.Uri
import java.util.Locale

object UrlBuilder {
    fun buildUrl(baseUrl: String, packageName: String): String {
        // Java can report Hebrew as the old code "iw", so that code is sent as "he" and every
        // other language code is sent unchanged.
        return Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("lang", if (Locale.getDefault().language == "iw") "he" else Locale.getDefault().language)
                .appendQueryParameter("country", Locale.getDefault().country)
                .appendQueryParameter("product", packageName)
                .appendQueryParameter("OS", "Android")
                .toString()
    }
}
