/*
 * Volley request that decodes the response body with Gson into the class given at construction and
 * passes the object to the listener. Headers supplied by the caller replace the default ones. A
 * null header map keeps the defaults.
 */
package app.welraren

import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.android.volley.toolbox.JsonRequest
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class GsonRequest<T>(
    method: Int,
    url: String,
    private val mHeaders: Map<String, String>?,
    requestBody: String?,
    timeoutMs: Int,
    private val mClazz: Class<T>,
    private val mListener: Response.Listener<T>,
    errorListener: Response.ErrorListener
) : JsonRequest<T>(method, url, requestBody, mListener, errorListener) {

    init {
        // The timeout comes from the caller, with one retry and a backoff multiplier of 1, so the
        // retry runs with the same timeout.
        setRetryPolicy(DefaultRetryPolicy(timeoutMs, 1, 1f))
    }

    override fun deliverResponse(response: T) {
        mListener.onResponse(response)
    }

    override fun getHeaders(): Map<String, String> {
        return this.mHeaders ?: super.getHeaders()
    }

    override fun parseNetworkResponse(response: NetworkResponse): Response<T> {
        return try {
            Log.d("GsonRequest", "Get a network response. Header: ${response.headers}")
            // The body is decoded with the charset named in the Content-Type header, or Volley's
            // default charset when the header names none.
            val json = String(response.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
            val gson = Gson()
            val message = gson.fromJson(json, mClazz)
            Response.success(message, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            Log.e("GsonRequest", "UnsupportedEncodingException while parsing response. ", e)
            Response.error(ParseError(response))
        } catch (e: JsonSyntaxException) {
            Log.e("GsonRequest", "JsonSyntaxException while parsing response. ", e)
            Response.error(ParseError(response))
        }
    }
}
