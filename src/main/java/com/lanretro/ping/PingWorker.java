package com.lanretro.ping;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.core.SafeLog;
import app.ping.PingDatabase;
import app.ping.PingHandler;
import app.ping.PingRequest;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.RequestFuture;
import com.lanretro.propertymanager.PropertyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the ping work that PingController enqueues: the insert task stores one encoded ping in
 * Ping.db, the upload task posts the stored pings (urgent first) to the ping server named by the
 * "ping.server.url" property and deletes each one the server took.
 */
public class PingWorker extends Worker {

  private static final String TAG = "PingWorker";

  public PingWorker(@NonNull Context context, @NonNull WorkerParameters params) {
    super(context, params);
  }

  @NonNull
  @Override
  public Result doWork() {
    SQLiteDatabase database = new PingDatabase(getApplicationContext()).helper.getWritableDatabase();
    try {
      if ("Ping_Insert_Task".equals(getInputData().getString("Ping_Task"))) {
        ContentValues values = new ContentValues();
        values.put("content", getInputData().getString("Ping_EncodedPingData"));
        values.put("urgency_type", getInputData().getBoolean("Ping_UrgencyType", false) ? 1 : 0);
        database.insertOrThrow("task", null, values);
        return Result.success();
      }
      List<String> ids = new ArrayList<>();
      List<String> contents = new ArrayList<>();
      try (Cursor cursor = database.query("task", new String[] {"_id", "content"}, null, null,
          null, null, "urgency_type DESC, _id")) {
        while (cursor.moveToNext()) {
          ids.add(cursor.getString(0));
          contents.add(cursor.getString(1));
        }
      }
      String url = new PropertyManager().getProperty("ping.server.url");
      RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
      queue.start();
      try {
        for (int i = 0; i < ids.size(); i++) {
          RequestFuture<String> future = RequestFuture.newFuture();
          queue.add(new PingRequest(new PingHandler(), Request.Method.POST, url, future, future,
              contents.get(i), new int[1]));
          future.get(60, TimeUnit.SECONDS);
          database.delete("task", "_id=?", new String[] {ids.get(i)});
        }
      } finally {
        queue.stop();
      }
      return Result.success();
    } catch (SQLException e) {
      SafeLog.error(TAG, "ping database error : " + e.getMessage());
      return Result.failure();
    } catch (Exception e) {
      SafeLog.error(TAG, "ping upload failed, retrying later : " + e);
      return Result.retry();
    } finally {
      database.close();
    }
  }
}
