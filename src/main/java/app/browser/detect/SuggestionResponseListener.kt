/*
 * Stops the suggestion's request queue as soon as any request on it finishes, so the queue must be
 * restarted for later requests.
 */
package app.browser.detect

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.pritario.feature.safesearch.SearchEngine

class SuggestionResponseListener<T>(private val suggestion: SearchEngine.Suggestion) : RequestQueue.RequestFinishedListener<Any>
{
    override fun onRequestFinished(request: Request<Any>)
    {
        suggestion.requestQueue.stop()
    }
}
