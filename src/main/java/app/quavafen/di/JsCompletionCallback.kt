/*
 * Adapts a JavaScriptBridge API callback to a suspended coroutine. When the bridge completes, it
 * builds a JSONObject through the JSJobProcessor for this job key and resumes the continuation
 * with it.
 */
package app.quavafen.di

import com.lanretro.javascriptbridge.JavaScriptBridge
import com.lanretro.nlt.internal.quavafen.QuavaFenActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import org.json.JSONObject

class JsCompletionCallback(private val continuation: Continuation<JSONObject>,
                    private val processor: QuavaFenActivity.JSJobProcessor, private val jobKey: String) : JavaScriptBridge.ApiCallback {
    override fun onComplete(statusCode: Int, response: Any?): Boolean {
        val jsonResponse: JSONObject

        // Any nonzero status counts as failure. The response is filled with success false, an
        // empty result and code 1, and the bridge's response object is ignored.
        if (statusCode != 0) {
            jsonResponse = JSONObject()
            processor.fillResponse(jsonResponse, jobKey, false, "", 1)
        } else {
            jsonResponse = JSONObject()
            // On status 0, the response must be a JSONObject with a string under "job.response".
            // Otherwise the cast or getString throws before the continuation is resumed.
            val result = (response as JSONObject).getString("job.response")
            processor.fillResponse(jsonResponse, jobKey, true, result)
        }
        // A continuation can be resumed only once, so a second onComplete on the same callback
        // throws IllegalStateException.
        continuation.resume(jsonResponse)
        return true
    }
}
