/*
 * Defines what each search engine provides: launching a query, recognising its own result URLs,
 * and fetching suggestions. Suggestion subclasses build a request URL and parse the response text
 * into a list.
 */
package com.pritario.feature.safesearch

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import java.io.File

abstract class SearchEngine(context: Context) {
    abstract val suggestion: Suggestion
    abstract fun launchSearch(query: String, launchLocation: String): String
    abstract fun isSearchUrl(url: String): Boolean
    abstract class Suggestion(context: Context) {
        abstract fun buildRequestUrl(query: String): String
        abstract fun parseSuggestions(response: String): List<String>
        /**
         * Created on first access, with a disk cache in a "volley" folder under the app cache and
         * a single network dispatcher thread. The constructor's context is captured for this.
         */
        val requestQueue: RequestQueue by lazy {
            val cache = DiskBasedCache(File(context.cacheDir, "volley"))
            val network = BasicNetwork(HurlStack())
            RequestQueue(cache, network, 1)
        }

        companion object
    }
}
