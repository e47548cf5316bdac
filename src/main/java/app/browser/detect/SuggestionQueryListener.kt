/*
 * Casts a successful suggestion response to String, parses it with the search engine's parser, and
 * passes the results and the query to the handler.
 */
package app.browser.detect

import com.android.volley.Response
import com.pritario.feature.safesearch.SearchEngine

class SuggestionQueryListener<T>(
    private val suggestion: SearchEngine.Suggestion,
    private val handler: SuggestionListener,
    private val query: String )
    : Response.Listener<T>
{
    override fun onResponse(response: T)
    {
        handler.onSuggestionsLoaded(query, suggestion.parseSuggestions(response as String))
    }
}
