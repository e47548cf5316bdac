/*
 * Provides a search engine that is created lazily, once per provider, then reused.
 */
package com.pritario.feature.safesearch

import android.content.Context

open class SearchProvider(
    protected val context: Context
) {
    private val engine: SearchEngine by lazy {
        AskSearchEngine(context)
    }

    open fun getSearchEngine(): SearchEngine = engine
}
