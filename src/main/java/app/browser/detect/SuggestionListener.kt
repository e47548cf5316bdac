package app.browser.detect

/**
 * Callbacks for typed search text and for suggestions loaded for that text.
 */
interface SuggestionListener {
    /**
     * When user enters text in search text box, this callback fn. will be called
     * with entered search text as parameter.
     */
    fun onSearchTextChanged(searchText: String)

    /**
     * When search query suggestions are ready, this callback fn will be called
     * with suggestions for client to use.
     */
    fun onSuggestionsLoaded(searchText: String, suggestions: List<String>)
}
