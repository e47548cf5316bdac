package com.lanretro.rpc;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import app.core.SafeLog;
import d.e.rpc.KeyCache;
import d.e.rpc.PackageUtils;
import d.e.rpc.RpcMessages;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * A bound service that exports the {@link ApiMethod}-annotated methods of the objects
 * returned by {@link #getApiHandlers()} to other apps through a {@link Messenger}.
 * <p>
 * A caller is trusted only if one of its package signatures is in the list returned by
 * {@link #getTrustedSignatures()}. Each API method receives a {@link JsonArray} of arguments
 * and a {@link ResponseCallback} used to reply to the caller.
 */
public abstract class RpcService extends Service {
    /**
     * Annotate a class's method to expose it as an API method.
     * <p>
     * The annotated method should be public and have the following signature:
     * </p>
     * <pre>{@code
     *     <type> <method_name>(@NonNull JsonArray, @NonNull RpcService.ResponseCallback)
     * }</pre>
     * <p>The method will be invoked by the RpcService owning the returned handler
     * object when a request with the given name arrives.</p>
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ApiMethod {
        /**
         * This is the lookup key for the request's "name" field. If two methods declare the same
         * name, the one registered last replaces the earlier one.
         */
        String name();
    }

    /**
     * Used by an API handler method to send back a response to its caller.
     */
    public interface ResponseCallback {
        /**
         * Sends a response for a pending API call. Must be called on the main thread.
         *
         * @param statusCode status code that reflects the result of the method call.
         * @param result method result; not forwarded to the caller.
         * @param isFinished pass true if this is the last response of the method call.
         *                    The pending request is then released.
         * @return true if the response was sent to the caller.
         */
        @MainThread
        boolean onResult(int statusCode, @Nullable JsonElement result, boolean isFinished);
    }

    public static final int DEFAULT_CODE = 0;
    /**
     * Holds requests from dispatch until their final reply or until unbind. It is touched only on
     * the main thread, so it needs no locking.
     */
    public List<RpcRequest> pendingRequests = new ArrayList<>();

    /**
     * Gets instances of objects that define all of the API methods.
     * Called once, when the first trusted API request arrives.
     */
    @MainThread
    @NonNull public abstract List<Object> getApiHandlers();

    /**
     * Gets a list of signatures of the packages which are allowed to call this service.
     * Called once, when the first API request arrives.
     */
    @MainThread
    @Nullable public abstract List<byte[]> getTrustedSignatures();

    /**
     * Keeps a copy of the incoming message, because the Looper recycles the original once
     * handleMessage returns and replies may come later.
     */
    public static class RpcRequest implements ResponseCallback {
        public final String apiName;
        public RpcService service;
        public Message message;
        public Pair<Object, Method> apiMethod;
        public JsonArray args;

        public RpcRequest(@NonNull RpcService service,
                          @NonNull Message message,
                          @NonNull Pair<Object, Method> method,
                          @NonNull String name,
                          @NonNull JsonArray args) {
            this.apiName = name;
            this.service = service;

            // The sender address (reply window) is provided in replyTo field of message.
            // Let's make a copy of the message so we can respond to the client later.
            this.message = Message.obtain(message);
            this.apiMethod = method;
            this.args = args;
        }

        @Override
        public boolean onResult(int statusCode,
                                @Nullable JsonElement result,
                                boolean isFinished) {
            // Request fields and pendingRequests are shared with the handler without locks. That
            // is safe only because both run on the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {  // requires main thread
                throw new IllegalStateException("not in main thread");
            }
            // A null service means the request was already finished, failed, or dropped by
            // onUnbind. Late callbacks are refused here instead of replying.
            if (service == null) {
                SafeLog.warn("rpc.RpcService", new StringBuilder("onResponse: pending response has been recycled for method ")
                        .append(apiName).toString());
                return false;
            }
            boolean sent = RpcMessages.reply(message, statusCode, null, isFinished);
            // A failed send ends the request even when more responses were expected.
            if (sent && !isFinished) { return sent; }  // not finished, wait for the next call

            releaseRequest(service, this);
            return sent;
        }
    }

    public Map<String, Pair<Object, Method>> apiMap;

    public KeyCache trustor;

    /**
     * Call this at most once per request. Its message is recycled and nulled here, so a second
     * call would fail on the null message.
     */
    public static void releaseRequest(RpcService service, RpcRequest request) {
        // Detach and recycle this request.
        request.service = null;
        request.message.recycle();
        request.message = null;
        request.apiMethod = null;
        request.args = null;
        service.pendingRequests.remove(request);
    }

    /**
     * Receives messages from the clients and processes them.
     *
     * <p>
     * API requests from trusted callers are dispatched to the matching
     * {@link ApiMethod}-annotated method together with a pending request,
     * which replies through {@link ResponseCallback#onResult}.
     * </p>
     * <p>
     * Once the final response is sent, the pending request
     * is removed from pendingRequests.
     * </p>
     */
    class RpcHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // The caller's identity comes from a PendingIntent it created, and the system reports
            // that creator. It is accepted only if the creator uid equals the system-set
            // sendingUid, so a PendingIntent obtained from another app cannot be used to claim
            // that app's name.
            PendingIntent pendingIntent = msg.getData() != null ?
                    msg.getData().getParcelable("pi") : null;
            final String senderPackageName =
                    (pendingIntent == null || pendingIntent.getCreatorUid() != msg.sendingUid) ? null :
                    pendingIntent.getCreatorPackage();

            SafeLog.debug("rpc.RpcService", new StringBuilder("handleMessage: what=")
                    .append(msg.what)
                    .append(" senderPackageName=")
                    .append(senderPackageName)
                    .toString());

            boolean ok;

            // Only what == 1 is served. Other codes are consumed without a reply.
            switch(msg.what) {
                case 1:  // API calls by other apps
                    if (trustor == null) {  // trustor not initialized
                        // Created on the first API call, so getTrustedSignatures is queried only
                        // once per service instance.
                        trustor = new KeyCache(
                                getApplicationContext(),
                                getTrustedSignatures(),
                                true);
                    }

                    // Trust the caller if one of its signatures is trusted; results are cached
                    // per package until the package is updated.
                    ok = false;
                    // A caller without a verifiable package name is never trusted.
                    if (senderPackageName != null) {
                        PackageInfo packageInfo = PackageUtils.getPackageInfo(trustor.context, senderPackageName);
                        if (packageInfo != null) {
                            KeyCache.CacheEntry entry = trustor.cache.get(senderPackageName);
                            // The cached verdict is reused while the package has not been updated
                            // since it was computed. A newer lastUpdateTime forces the signature
                            // check to run again.
                            if (entry != null && entry.lastUpdateTime >= packageInfo.lastUpdateTime) {
                                SafeLog.debug("rpc.Trustor", "shouldTrust: cache is good");
                                ok = entry.trusted;
                            } else {
                                // A single signature matching any trusted signature is enough.
                                signatures:
                                for (byte[] signature : PackageUtils.getSignatures(trustor.context, senderPackageName)) {
                                    for (byte[] trusted : trustor.trustedSignatures) {
                                        if (Arrays.equals(trusted, signature)) {
                                            ok = true;
                                            break signatures;
                                        }
                                    }
                                }
                                // Negative verdicts are cached too, so repeated untrusted calls
                                // skip the signature comparison.
                                if (entry == null) {
                                    entry = trustor.new CacheEntry();
                                    trustor.cache.put(senderPackageName, entry);
                                }
                                entry.lastUpdateTime = packageInfo.lastUpdateTime;
                                entry.trusted = ok;
                            }
                        }
                    }
                    if (!ok) {
                        SafeLog.warn("rpc.RpcService", new StringBuilder("handleMessage: not trusted ")
                                .append(senderPackageName)
                                .toString());
                        // Status -6 finishes the call for an untrusted caller. API handlers are
                        // never created for such callers.
                        RpcMessages.reply(msg, -6, null, true);
                        break;
                    }

                    // Prepare API methods upon the first access to ApiHandler instances.
                    if (apiMap == null) {
                        List<Object> apiHandlers = getApiHandlers();

                        Map<String, Pair<Object, Method>> methods = new ArrayMap<>();
                        for (Object handler: apiHandlers) {
                            // getDeclaredMethods covers only the handler's own class. Annotated
                            // methods inherited from superclasses are not registered.
                            for (Method method: handler.getClass().getDeclaredMethods()) {
                                if (!method.isAnnotationPresent(ApiMethod.class)) { continue; }
                                ApiMethod annotation = method.getAnnotation(ApiMethod.class);
                                SafeLog.debug("rpc.RpcService", new StringBuilder("getApiMap: name=")
                                        .append(annotation.name())
                                        .toString());
                                methods.put(annotation.name(), new Pair<>(handler, method));
                            }
                        }
                        apiMap = methods;
                    }

                    // Parse request parameters from Message and create a pending request
                    final String apiName = RpcMessages.getString(msg, "name");
                    final Pair<Object, Method> method = apiMap.get(apiName);
                    RpcRequest request = null;
                    if (method == null) {
                        SafeLog.warn("rpc.RpcService", new StringBuilder("create: api handler not found for ")
                                .append(apiName)
                                .toString());
                        RpcMessages.reply(msg, -2, null, true);
                    }
                    else {
                        String argsJson = RpcMessages.getString(msg, "args");
                        JsonArray args;
                        // The args must be a JSON array string. A missing value, a non-array, or
                        // malformed JSON is each answered with -3 and no request is created.
                        if (argsJson != null) {
                            try {
                                JsonElement element = JsonParser.parseString(argsJson);
                                if (element instanceof JsonArray) {
                                    args = element.getAsJsonArray();
                                } else {
                                    SafeLog.error("rpc.RpcMessage", "getApiArgs: args not json array");
                                    args = null;
                                }
                            } catch (JsonParseException e) {
                                SafeLog.error("rpc.RpcMessage", "getApiArgs: invalid args");
                                args = null;
                            }
                        } else {
                            args = null;
                        }
                        if (args == null) {
                            SafeLog.warn("rpc.RpcService", new StringBuilder("create: args not found for ")
                                    .append(apiName)
                                    .toString());
                            RpcMessages.reply(msg, -3, null, true);
                        }
                        else {
                            request = new RpcRequest(RpcService.this, msg, method, apiName, args);
                        }
                    }

                    // Queue the request and issue the API method.
                    if (request != null) {
                        // The request is queued before invoking, because the method may send its
                        // final reply, and so release the request, before invoke returns.
                        pendingRequests.add(request);
                        try {
                            // The handler receives the request itself as its ResponseCallback.
                            request.apiMethod.second.invoke(request.apiMethod.first,
                                    request.args, request);
                        } catch (IllegalAccessException e) {
                            SafeLog.error("rpc.RpcService", new StringBuilder("invoke: failed to access method ")
                                    .append(request.apiName)
                                    .toString());
                            RpcMessages.reply(request.message, -4, null, true);
                            releaseRequest(request.service, request);
                        } catch (InvocationTargetException e) {
                            SafeLog.error("rpc.RpcService", new StringBuilder("invoke: failed to invoke method ")
                                    .append(request.apiName).append(" ").append(e.getCause())
                                    .toString());
                            if (request.service != null) {
                                RpcMessages.reply(request.message, -5, null, true);
                                releaseRequest(request.service, request);
                            }
                        }
                    }
                    break;
            }
            return true;
        }
    }

    // Service messenger which handles API calls from other apps
    public final Messenger messenger = new Messenger(new Handler(new RpcHandler()));

    @Override
    public void onCreate() {
        SafeLog.debug("rpc.RpcService", "onCreate: " + this);
        super.onCreate();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        SafeLog.debug("rpc.RpcService", "onBind: " + this + " " + intent);
        return messenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SafeLog.debug("rpc.RpcService", "onUnbind: " + this + " " + intent);
        // remove all pending requests
        for (RpcRequest request : pendingRequests) {
            request.service = null;
            request.message.recycle();
            request.message = null;
            request.apiMethod = null;
            request.args = null;
        }
        pendingRequests.clear();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        SafeLog.debug("rpc.RpcService", "onDestroy: " + this);
        super.onDestroy();
    }
}
