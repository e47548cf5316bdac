package app.welraren

import app.core.SafeLog
import com.android.volley.Response
import com.pritario.welraren.WelraRen
import kotlin.coroutines.Continuation

class CountryDetectedCallback(
    private val continuation: Continuation<String>,
    private val locator: WelraRen
) : Response.Listener<CountryEmbargoInfo> {
    /**
     * requestQueue.stop() runs before resuming, and the continuation may be resumed only once per
     * request.
     */
    override fun onResponse(info: CountryEmbargoInfo) {
        SafeLog.debug(
            "WelraRen",
            "Detected country by IP. Country code = ${info.countryCode}"
        )
        locator.requestQueue.stop()
        continuation.resumeWith(Result.success(info.countryCode))
    }
}
