package com.pritario.feature.safesearch

import android.content.Context
import android.util.AttributeSet
import android.widget.AutoCompleteTextView
import app.browser.detect.SuggestionAdapter
import app.browser.detect.SuggestionListener

/**
 * The search field: SearchQueryWatcher asks for suggestions as the user types and hands them back
 * here, and they fill the drop-down through [suggestionAdapter].
 */
class SafeSearchQueryTextView(context: Context, attrs: AttributeSet?) : AutoCompleteTextView(context, attrs), SuggestionListener {
    /** The typed query, trimmed, lowercased and URL-encoded. */
    var encodedQuery: String = ""

    /** The suggestion client of the last request, whose queue the search screen stops on pause. */
    var suggestion: SearchEngine.Suggestion? = null

    var suggestionAdapter: SuggestionAdapter? = null

    /** The context the search provider is created with; the application's, so requests outlive no screen. */
    val hostContext: Context
        get() = context.applicationContext

    /** No suggestions came for [searchText], so none are offered. */
    override fun onSearchTextChanged(searchText: String) {
        dismissDropDown()
    }

    override fun onSuggestionsLoaded(searchText: String, suggestions: List<String>) {
        val adapter = suggestionAdapter ?: return
        adapter.clear()
        adapter.addAll(suggestions)
        if (suggestions.isEmpty() || !hasFocus()) {
            dismissDropDown()
            return
        }
        performFiltering(text, 0)
        showDropDown()
    }
}
