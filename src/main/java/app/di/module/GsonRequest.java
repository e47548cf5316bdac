/*
 * Request type that decodes a response body to text and parses it into an instance of clazz with
 * Gson. d forwards each result to the listener's a method, and i supplies the header map given at
 * construction.
 */
package app.di.module;

import android.util.Log;

import com.android.volley.ParseError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

/**
 * Request whose response body is parsed into {@code clazz} with Gson.
 */
public class GsonRequest<T> extends d.b.b.r.v<T> {
    public final Class<T> clazz;
    public final Map<String, String> headers;
    public final d.b.b.n.b_2<T> listener;

    public GsonRequest(int method, String url, Map<String, String> headers, String body,
                       Class<T> clazz,
                       d.b.b.n.b_2<T> listener,
                       d.b.b.n.a errorListener) {
        super(method, url, body, listener, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;

        r = new d.b.b.e_2(30000,
                1, 1.0f);
    }

    @Override
    public void d(T result) {
        listener.a(result);
    }

    @Override
    public Map<String, String> i() {
        // A null headers map is replaced by an immutable empty map, so callers never receive null.
        return headers != null ? headers : Collections.emptyMap();
    }

    @Override
    public d.b.b.n<T> o(d.b.b.j response) {
        try {
            Log.d("GsonRequest", "Get a network response. Header: " + response.c);
            // The body bytes response.b are decoded with the charset name returned for response.c;
            // an unsupported name throws UnsupportedEncodingException, which is caught below.
            String json = new String(
                    response.b,
                    d.b.b.r.j.b(response.c));
            Gson gson = new Gson();
            Object parsed = gson.g(json, clazz);
            T result = d.c.d.t.t.a(clazz).cast(parsed);
            return new d.b.b.n<>(
                    result,
                    d.b.b.r.j.a(response));
        } catch (UnsupportedEncodingException e) {
            Log.e("GsonRequest", "UnsupportedEncodingException while parsing response. ", e);
            return new d.b.b.n<>(new ParseError(response));
        } catch (JsonSyntaxException e) {
            Log.e("GsonRequest", "JsonSyntaxException while parsing response. ", e);
            return new d.b.b.n<>(new ParseError(response));
        }
    }
}
