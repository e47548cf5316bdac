/*
 * When a suggestion request fails, calls the handler's onSearchTextChanged with the same query
 * instead.
 */
package app.browser.detect

import com.android.volley.Response
import com.android.volley.VolleyError

class SuggestionErrorListener(private val handler: SuggestionListener, private val query: String) : Response.ErrorListener
{
    override fun onErrorResponse(error: VolleyError)
    {
        handler.onSearchTextChanged(query)
    }
}
