package com.lanretro.javascriptbridge;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import app.core.SafeLog;
import app.text.StringHelpers;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bridge for communication between JavaScript and Java.
 */
public class JavaScriptBridge {

    /**
     * Name under which this object is exposed to page JavaScript, and later removed on destroy.
     */
    private static final String JAVA_SCRIPT_COMMUNICATOR = "_JavaScriptCommunicator";

    /**
     * The %s receives the Base64 form of the JSON response. The Base64 alphabet has no quote or
     * backslash, so the payload can never break out of the single-quoted JavaScript literal.
     */
    private static final String RESPONSE_JAVA_SCRIPT_FORMAT = "SymEB.Bridge.onResponseFromNative('%s')";

    private static final String TAG = "JavaScriptBridge";

    /** API with such name not supported by native - application. */
    @VisibleForTesting
    public static final int ERROR_CODE_API_NAME = -1;

    /** API can not be executed as provided data can't be parsed as JSON arguments. */
    @VisibleForTesting
    public static final int ERROR_CODE_API_ARGS = -2;

    /** API can not be executed as the API method can't be accessed. */
    @VisibleForTesting
    public static final int ERROR_CODE_API_ACCESS = -3;

    /** API can not be executed as the invocation of the API method failed. */
    @VisibleForTesting
    public static final int ERROR_CODE_API_INVOKE = -4;

    @VisibleForTesting
    public static final String RESPONSE_CODE = "code";
    @VisibleForTesting
    public static final String RESPONSE_DATA = "data";
    @VisibleForTesting
    public static final String RESPONSE_CALLBACK_ID = "callbackId";

    /**
     * Maps each name from an Api annotation to its handler instance and method. A later method
     * declaring the same name replaces the earlier entry.
     */
    private Map<String, Pair<Object, Method>> mApiHandlers = new ArrayMap<>();
    private WebView mWebView;
    private Handler mHandler;
    private Listener mListener;
    /**
     * Set only by destroy and never cleared. Both the queued request and the response path check
     * it, so nothing is sent to the web view after teardown.
     */
    private boolean mIsDestroyed;

    /**
     * Defines methods which must be provided to {@link JavaScriptBridge} constructor.
     */
    @MainThread
    public interface Listener {

        /**
         * Provides API - handlers. Any class which has methods annotated with {@link Api} can be
         * specified as a handler.
         *
         * @return a list of handlers
         */
        List<Object> getJavaScriptApiHandlers();

        /**
         * An implementation must return true to allow execution of native code.
         *
         * @return true if Native code can be executed, false otherwise
         */
        boolean shouldExecuteJavaScriptApi(String apiToExecute);
    }

    /**Registered API - handler must produce a result via callback using this interface. */
    public interface ApiCallback {
        /**
         * Upon completion of the API - handler's work, {@link #onComplete(int, Object)} must be called to
         * deliver results and error code to client via web - view.
         *
         * @param errCode error code to be delivered via web -view.
         * @param result results to be delivered via web -view.
         * @return true if the result have been delivered to the web-view successfully, false otherwise
         */
        @MainThread
        boolean onComplete(int errCode, Object result);
    }

    /**
     * All methods expected to be executed from in main thread .
     */
    @MainThread
    public JavaScriptBridge(@NonNull WebView webView, @NonNull Listener listener) {
        // Throws before any field is assigned, so an off-main-thread construction leaves no
        // half-built bridge.
        checkMainThread();
        mWebView = webView;
        mListener = listener;
        populateJsApiHandlers(mListener.getJavaScriptApiHandlers());
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Throws exception if not in the main thread.
     */
    private void checkMainThread(){
        if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            throw new IllegalStateException("not in main thread");
        }
    }

    private void executeJavaScript(String javaScript) {
        mWebView.evaluateJavascript(javaScript, null);
    }

    /**
     * called by a registered API - handler or by internal mechanism to deliver error code and result.
     *
     * @param errCode error code
     * @param result data to be sent
     * @param callbackId to distinguish between data which is sent to web - view
     * @return true if the response has been delivered to the web-view successfully, false otherwise
     */
    private boolean onRequestCompleted(int errCode, Object result, String callbackId) {
        // Returns false without touching the web view once destroyed, even for handlers that
        // finish later.
        if (mIsDestroyed) {
            //Can't process callback as various parts of web-view must have been freed.
            return false;
        }
        try {
            // JSONObject.put with a null value removes the key, so JSONObject.NULL keeps "data"
            // present. For example, errCode -1, no result and callbackId "7" give
            // {"code":-1,"data":null,"callbackId":"7"}.
            JSONObject jsonObject =
                    new JSONObject()
                            .put(RESPONSE_CODE, errCode)
                            .put(RESPONSE_DATA, (result == null ? JSONObject.NULL : result))
                            .put(RESPONSE_CALLBACK_ID, callbackId);
            // the response is Base64 encoded to safely transfer its content to web - view
            executeJavaScript(String.format(
                    RESPONSE_JAVA_SCRIPT_FORMAT,
                    Base64.encodeToString(jsonObject.toString().getBytes("UTF-8"),
                            Base64.NO_PADDING | Base64.NO_WRAP)));
            // True only means the script was handed to evaluateJavascript, not that the page ran
            // it.
            return true;
        } catch (JSONException e) {
            SafeLog.log(Log.ERROR, TAG, "Can't respond to JavaScript using data : " + result, e);
            return false;
        } catch (UnsupportedEncodingException e) {
            SafeLog.log(Log.ERROR, TAG, "Can't respond to JavaScript using data : " + result, e);
            return false;
        }
    }

    /**
     * Reads all methods annotated with {@link Api}. Names of annotations are used to
     * find the correspondent method for client specific API requested by JavaScript.
     * @param apiHandlerList represents handlers from client which implement web - view API.
     */
    @SuppressLint("AddJavascriptInterface")
    private void populateJsApiHandlers(List<Object> apiHandlerList) {
        for (Object apiHandler: apiHandlerList) {
            // Only methods declared on the handler's own class are scanned; inherited annotated
            // methods are not registered. An Api with no names registers nothing.
            for (final Method m : apiHandler.getClass().getDeclaredMethods()) {
                if (m.isAnnotationPresent(Api.class)) {
                    for (final String api : m.getAnnotation(Api.class).names()) {
                        mApiHandlers.put(api, new Pair<>(apiHandler, m));
                    }
                }
            }
        }
        // The interface is exposed only when at least one API name was registered. With no
        // handlers, JavaScript has no entry point at all.
        if (!mApiHandlers.isEmpty()) {
            mWebView.addJavascriptInterface(this, JAVA_SCRIPT_COMMUNICATOR);
        }
    }

    @MainThread
    public void destroy() {
        checkMainThread();
        // Set before removing the interface so requests already posted to the handler are dropped
        // in run.
        mIsDestroyed = true;
        mWebView.removeJavascriptInterface(JAVA_SCRIPT_COMMUNICATOR);
    }

    /**
     * WebView calls this on its own background thread. Posting to the main looper keeps all
     * listener, map and web view access on the main thread.
     */
    @JavascriptInterface
    public void onRequestFromJavaScript(
            final String name,
            final String data,
            final String callbackId) {
        SafeLog.debug(TAG, "Request received at native : " + name + " data : "+data + " callbackId = " + callbackId);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A request queued before destroy but run after it is dropped without any
                // response.
                if (mIsDestroyed) {
                    return;
                }
                processJavaScriptRequest(name, data, callbackId);
            }
        });
    }

    /**
     * Invokes the API - handler registered via {@link JavaScriptBridge.Api} under the requested name.
     *
     * @param name id of the API which must be invoked.
     *             {@link JavaScriptBridge.Api#names()} must have the same name.
     * @param data arguments of the API encoded as a JSON array
     * @param callbackId ID generated for the session associated with the API.
     */
    @VisibleForTesting
    public void processJavaScriptRequest(String name, String data, final String callbackId) {
        // A refused request gets no response at all, so the page callback for callbackId never
        // fires. This differs from an unknown name, which answers with ERROR_CODE_API_NAME.
        if (!mListener.shouldExecuteJavaScriptApi(name)) {
            SafeLog.error(TAG, "Execution of native calls is not allowed by the client");
            return;
        }
        Pair<Object, Method> requestedApiHandler = mApiHandlers.get(name);

        if (null == requestedApiHandler) {
            StringHelpers.logWarningMessage("API is not supported by native application : ", name, TAG);
            onRequestCompleted(ERROR_CODE_API_NAME, null, callbackId);
            return;
        }
        try {
            // data must be JSON array text; an object or malformed text ends in
            // ERROR_CODE_API_ARGS.
            JSONArray jsonArgs = new JSONArray(data);
            // The annotated method is called as (String name, JSONArray args, ApiCallback). The
            // name is passed so one method can serve several names. It must report through the
            // callback; returning from invoke sends nothing.
            requestedApiHandler.second.invoke(requestedApiHandler.first,
                    name,
                    jsonArgs,
                    new ApiCallback() {
                        @Override
                        public boolean onComplete(int errCode, @NonNull Object result) {
                            return onRequestCompleted(errCode, result, callbackId);
                        }
                    });

        }  catch (JSONException e) {
            SafeLog.log(Log.ERROR, TAG, StringHelpers.concatStrings("data can't be parsed as JSON. data = ", data),
                    e.getCause());
            onRequestCompleted(ERROR_CODE_API_ARGS, null, callbackId);
        } catch (IllegalAccessException e) {
            SafeLog.log(Log.ERROR, TAG, StringHelpers.newBuilderFromString("unable to access method = ")
                    .append(requestedApiHandler.second).toString(), e.getCause());
            onRequestCompleted(ERROR_CODE_API_ACCESS, null, callbackId);
        } catch (InvocationTargetException e) {
            SafeLog.log(Log.ERROR, TAG, StringHelpers.newBuilderFromString("failed to invoke method = ")
                    .append(requestedApiHandler.second)
                    .toString(), e.getCause());
            onRequestCompleted(ERROR_CODE_API_INVOKE, null, callbackId);
        }
    }

    /**
     * Annotates methods for using in {@link JavaScriptBridge#processJavaScriptRequest}.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Api {
        /**
         * API names JavaScript may request; each maps to the annotated method.
         */
        String[] names() default {};
    }
}
