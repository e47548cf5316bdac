package com.lanretro.spoc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import c.b.i0;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lanretro.propertymanager.PropertyManager;
import com.lanretro.spoc.messages.Spoc;

import d.b.b.j;
import d.b.b.n;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class LongPoller {

  /**
   * Worker that posts the long poll to the main thread.
   */
  public static class LongPollerWorker extends Worker {

    public LongPollerWorker(@i0 Context context,
        @i0 WorkerParameters workerParams) {
      super(context, workerParams);

    }

    @Override
    public ListenableWorker.a g() {
      new Handler(Looper.getMainLooper()).post(new Runnable() {
        @Override
        public void run() {
          throw null;
        }
      });

      // Indicates whether the work finished successfully.
      return new ListenableWorker.a.c_2();
    }
  }

  public long lastPollTime;

  public static void poll(LongPoller poller, long time) {
    Objects.requireNonNull(poller);
    throw null;
  }

  public class LongPollerRequest extends Request<Spoc.SpocRegistrationArray> {

    public n.b_2<Spoc.SpocRegistrationArray> responseListener;
    public LongPoller poller;

    protected LongPollerRequest() {
      // Method 0 is Volley's GET, and no URL or error listener is given here.
      super(0, null, null);
    }

    @Override
    public String g() {
      return "application/x-protobuf";
    }

    @Override
    public Map<String, String> i() {
      // The headers are rebuilt on every request, and the User-Agent is read from a new
      // PropertyManager each time.
      Map<String, String> params = new HashMap<>();
      PropertyManager pm = new PropertyManager();
      String userAgent = pm.getUserAgent();
      params.put("User-Agent", userAgent);
      params.put("Accept", "application/x-protobuf");
      params.put("Connection", "keep-alive");
      params.put("X-Symc-Expect", "304 Not Modified");
      return params;
    }

    @Override
    public byte[] f() {
      Objects.requireNonNull(poller);
      Objects.requireNonNull(poller);
      throw null;
    }

    @Override
    public void c() {
      super.c();
      // Once the listener is cleared, d() delivers nothing more.
      responseListener = null;
    }

    @Override
    public n<Spoc.SpocRegistrationArray> o(j networkResponse) {
      // if server responds 304, return no result with the cache entry.
      if (networkResponse.a == HttpURLConnection.HTTP_NOT_MODIFIED) {
        d.b.b.b_2.a cacheEntry = d.b.b.r.j.a(networkResponse);
        // A 304 gives a null result together with the cache entry, not an error.
        return new n<>(null, cacheEntry);
      } else {
        Spoc.SpocRegistrationArray responseArray;
        try {
          responseArray = Spoc.SpocRegistrationArray
              .parseFrom(networkResponse.b);
          // A body that parses but has no registrations is treated as an error that carries the
          // network response.
          if (responseArray == null ||
              responseArray.getRegistrationList() == null
              || responseArray.getRegistrationList().isEmpty()) {
            VolleyError error = new VolleyError(networkResponse);
            return new n<Spoc.SpocRegistrationArray>(error);

          }
        } catch (InvalidProtocolBufferException e) {
          // A body that is not a valid SpocRegistrationArray becomes a parse error.
          VolleyError error =
              new VolleyError("Unable to parse SpocRegistrationArray.", e);
          return new n<Spoc.SpocRegistrationArray>(error);
        }
        d.b.b.b_2.a cacheEntry = d.b.b.r.j.a(networkResponse);
        return new n<>(responseArray, cacheEntry);
      }
    }

    @Override
    public void d(Spoc.SpocRegistrationArray response) {
      // The field is read once into a local, so clearing it in between cannot lead to a call on
      // null.
      n.b_2<Spoc.SpocRegistrationArray> listener = responseListener;
      if (listener != null) {
        listener.a(response);
      }
    }
  }
}
