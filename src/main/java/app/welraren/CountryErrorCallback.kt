/*
 * Volley error listener for the country lookup. It logs the failure, stops the WelraRen request
 * queue, then resumes the waiting coroutine with an empty country code instead of an exception.
 */
package app.welraren

import app.core.SafeLog
import com.android.volley.Response
import com.android.volley.VolleyError
import com.pritario.welraren.WelraRen
import kotlin.coroutines.Continuation

class CountryErrorCallback(
    private val continuation: Continuation<String>,
    private val locator: WelraRen
) : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
        SafeLog.log(6, "WelraRen", "Failed to get country", error)
        locator.requestQueue.stop()
        continuation.resumeWith(Result.success(""))
    }

}
