/*
 * Holds the parts of SPOC long polling: a WorkManager worker that hands work to the main thread, a
 * delayed restart through PollScheduler, and a Volley request that fetches the registration array
 * as protobuf. The request's headers ask for a 304 reply when nothing changed, and a 304 is
 * treated as a successful empty result. Replies that fail to parse or carry no registrations are
 * rejected as errors. Cancelling the request clears its listener, which stops any later delivery.
 * lastPollTime and backoff belong to each poller instance.
 */
package com.lanretro.spoc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import androidx.annotation.NonNull;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lanretro.propertymanager.PropertyManager;
import com.lanretro.spoc.messages.Spoc;

import d.e.spoc.PollScheduler;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class LongPoller {

  /**
   * Worker that posts the long poll to the main thread.
   */
  public static class LongPollerWorker extends Worker {

    public LongPollerWorker(@NonNull Context context,
        @NonNull WorkerParameters workerParams) {
      super(context, workerParams);

    }

    /**
     * Only posts to the main looper and returns success at once; WorkManager does not wait for the
     * posted runnable to run.
     */
    @Override
    public ListenableWorker.Result doWork() {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          throw null;
        }
      });

      // Indicates whether the work finished successfully.
      return ListenableWorker.Result.success();
    }
  }

  public long lastPollTime;

  /**
   * Delay before the next poll after a server error (5xx).
   */
  public long backoff;

  public static void poll(LongPoller poller, long time) {
    Objects.requireNonNull(poller);
    throw null;
  }

  /**
   * Schedules the next poll after the given delay, in place of any poll still waiting.
   */
  public static void restartAfterDelay(LongPoller poller, long delayMillis) {
    // Each call builds a new scheduler, gives it the poller and the delay, and calls run on the
    // current thread.
    PollScheduler scheduler = new PollScheduler();
    scheduler.poller = poller;
    scheduler.delayMillis = delayMillis;
    scheduler.run();
  }

  public class LongPollerRequest extends Request<Spoc.SpocRegistrationArray> {

    public Response.Listener<Spoc.SpocRegistrationArray> responseListener;
    public LongPoller poller;

    protected LongPollerRequest() {
      // Method 0 is Volley's GET. The URL and the error listener are passed as null here.
      super(0, null, null);
    }

    @Override
    public String getBodyContentType() {
      return "application/x-protobuf";
    }

    @Override
    public Map<String, String> getHeaders() {
      Map<String, String> params = new HashMap<>();
      PropertyManager pm = new PropertyManager();
      String userAgent = pm.getUserAgent();
      params.put("User-Agent", userAgent);
      params.put("Accept", "application/x-protobuf");
      params.put("Connection", "keep-alive");
      // Custom header that asks the server to answer 304 Not Modified when nothing has changed.
      params.put("X-Symc-Expect", "304 Not Modified");
      return params;
    }

    @Override
    public byte[] getBody() {
      Objects.requireNonNull(poller);
      Objects.requireNonNull(poller);
      throw null;
    }

    @Override
    public void cancel() {
      super.cancel();
      // Once the listener is cleared, deliverResponse delivers nothing more.
      responseListener = null;
    }

    @Override
    public Response<Spoc.SpocRegistrationArray> parseNetworkResponse(NetworkResponse networkResponse) {
      // if server responds 304, return no result with the cache entry.
      if (networkResponse.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
        // A 304 yields success with a null array, so the listener must accept null as meaning no
        // change.
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(networkResponse);
        return Response.success(null, cacheEntry);
      } else {
        Spoc.SpocRegistrationArray responseArray;
        try {
          responseArray = Spoc.SpocRegistrationArray
              .parseFrom(networkResponse.data);
          // A reply that parses but holds no registrations becomes an error carrying the raw
          // response, not a success.
          if (responseArray == null ||
              responseArray.getRegistrationList() == null
              || responseArray.getRegistrationList().isEmpty()) {
            VolleyError error = new VolleyError(networkResponse);
            return Response.error(error);

          }
        } catch (InvalidProtocolBufferException e) {
          VolleyError error =
              new VolleyError("Unable to parse SpocRegistrationArray.", e);
          return Response.error(error);
        }
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(networkResponse);
        return Response.success(responseArray, cacheEntry);
      }
    }

    @Override
    public void deliverResponse(Spoc.SpocRegistrationArray response) {
      // The field is read once into a local, so a cancel from another thread between the check and
      // the call cannot cause a null dereference.
      Response.Listener<Spoc.SpocRegistrationArray> listener = responseListener;
      if (listener != null) {
        listener.onResponse(response);
      }
    }
  }
}
