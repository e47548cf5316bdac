package app.browser.detect

import android.text.Editable
import android.text.TextWatcher
import app.core.SafeLog
import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.pritario.feature.safesearch.SafeSearchQueryTextView
import com.pritario.feature.safesearch.SearchEngine
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

/**
 * Watches for query updates and fetches the autocomplete results based on those updates.
 */
class SearchQueryWatcher(private val queryView: SafeSearchQueryTextView) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        // do nothing but must be overriden
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // do nothing but must be overriden
    }

    /**
     * Every non-empty change starts a new suggestion request.
     */
    override fun onTextChanged(searchTerm: CharSequence, start: Int, before: Int, count: Int) {
        // start fetching the suggested search queries
        if (searchTerm.toString().length > 0) {
            // Locale.US keeps lowercasing independent of the device locale. For example, " Cats
            // Dog " becomes "cats dog", which encodes to "cats+dog".
            val searchTermFinal = searchTerm.toString().trim { it <= ' ' }.lowercase(Locale.US)
            // falls back to the unencoded query when encoding fails
            var encodedQuery = searchTermFinal
            try {
                encodedQuery = URLEncoder.encode(searchTermFinal, "UTF-8")
                // The view's encodedQuery is updated only on success. On failure the request uses
                // the raw term while the view keeps its previous value.
                queryView.encodedQuery = encodedQuery
            } catch (e: UnsupportedEncodingException) {
                SafeLog.error("SafeSearchQueryTextView", "Unsupported Encoding Exception" + e.message)
            }

            val searchProvider = SafeSearchHelper.instance.createSearchProvider(queryView.hostContext)
            val suggestionProvider: SearchEngine.Suggestion? = searchProvider.getSearchEngine().suggestion

            queryView.suggestion = suggestionProvider

            // Request a string response for url given
            val stringRequest = StringRequest(Request.Method.GET,
                    suggestionProvider!!.buildRequestUrl(encodedQuery),
                    SuggestionQueryListener(suggestionProvider, queryView, encodedQuery), SuggestionErrorListener(queryView, encodedQuery))

            // The shared tag lets pending suggestion requests be cancelled together.
            stringRequest.setTag("tag_suggestion_request")

            suggestionProvider.requestQueue.start()
            suggestionProvider.requestQueue.addRequestFinishedListener(SuggestionResponseListener<String>(suggestionProvider))
            suggestionProvider.requestQueue.add(stringRequest)
        } else {
            queryView.dismissDropDown()
        }
    }

}
