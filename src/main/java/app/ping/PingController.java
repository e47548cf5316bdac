package app.ping;

import static app.ping.PingConstants.KEY_PING;
import static app.ping.PingConstants.KEY_URGENCY_TYPE;
import static app.ping.PingConstants.KEY_WRITE_TAG;
import static app.ping.PingConstants.TAG_INSERT;
import static app.ping.PingConstants.TAG_NON_URGENT;
import static app.ping.PingConstants.TAG_UPLOAD;
import static app.ping.PingConstants.TAG_URGENT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.work.BackoffPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;

import app.core.SafeLog;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.CancelWorkRunnable;
import androidx.work.impl.utils.StatusRunnable;

import com.google.common.util.concurrent.ListenableFuture;

import com.lanretro.ping.PingWorker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * Main entry-point for working with Ping Upload work. Accessible through
 * {@link PingControllerHolder}
 */
public class PingController {

  private static final String TAG = "PingController";

  /**
   * PingControllerHolder.getController throws IllegalStateException while this is null.
   */
  @SuppressLint("StaticFieldLeak")
  public static PingController instance;

  /**
   * Holds the last known upload work. While it is non-null, enqueueUploadPing never enqueues new
   * upload work. UploadWorkObserver clears it when that work finishes.
   */
  public WorkInfo uploadWork = null;

  public final Context appContext;

  /**
   * Creates an instance of PingController and resumes observing pending ping work.
   *
   * @param context of the application.
   */
  @MainThread
  @VisibleForTesting
  public PingController(@NonNull Context context) {
    // Keeps the application context, so this long-lived static instance does not hold an Activity.
    appContext = context.getApplicationContext();
    // Re-attaches observers to upload and insert work that is still unfinished. Without this, such
    // work would never lead to a follow-up upload.
    resumePendingWork(TAG_UPLOAD);
    resumePendingWork(TAG_INSERT);
  }

  /**
   * Adds insert work observer
   *
   * @param controller that manages the ping work requests
   * @param uuid of the request to be observed.
   */
  public static void observeInsertWork(PingController controller, UUID uuid) {
    SafeLog.debug(TAG, "Adding insertion work observer : " + uuid.toString());
    // The observer removes itself once the work info is null or the work has finished.
    LiveData<WorkInfo> observer_liveData = WorkManagerImpl.getInstance(controller.appContext).getWorkInfoByIdLiveData(uuid);
    observer_liveData.observeForever(new InsertWorkObserver(controller, uuid, observer_liveData));
  }

  /**
   * Adds upload work observer
   *
   * @param controller that manages the ping work requests
   * @param workInfo of the upload work request
   */
  public static void observeUploadWork(PingController controller, WorkInfo workInfo) {
    SafeLog.debug(TAG, "Adding upload work observer : " + workInfo.toString());
    // Set before observing, so a concurrent enqueueUploadPing already sees pending work.
    controller.uploadWork = workInfo;
    LiveData<WorkInfo> observer_liveData = WorkManagerImpl.getInstance(controller.appContext).getWorkInfoByIdLiveData(workInfo.getId());
    observer_liveData.observeForever(
        new UploadWorkObserver(controller, workInfo, observer_liveData));
  }

  /**
   * Get an individual WorkInfo using the WorkInfo's ID.
   *
   * @param id of the work request
   * @param callback to be called after query execution
   */
  @MainThread
  public final void queryWorkInfo(@NonNull UUID id, @NonNull final WorkCallback callback) {
    WorkManagerImpl workManager = WorkManagerImpl.getInstance(appContext);
    // Run the status query on the background executor
    StatusRunnable statusRunnable = StatusRunnable.forUUID(workManager, id);
    // The lookup runs on WorkManager's background executor. The callback always runs on the main
    // thread and receives null if the query fails or is interrupted.
    workManager.getWorkTaskExecutor().getBackgroundExecutor().execute(statusRunnable);
    ListenableFuture future = statusRunnable.getFuture();
    future.addListener(() -> {
      WorkInfo result = null;
      try {
        result = (WorkInfo) future.get();
      } catch (ExecutionException | InterruptedException e) {
        // ignore
      }
      callback.onResult(result);
    }, new MainThreadExecutor());
  }

  /**
   * Insert ping data into the database
   *
   * @param clientData as a map of key-value pairs
   * @param isUrgent is a boolean that defines whether the data has to be urgently uploaded to the
   * server.
   */
  @MainThread
  public void insertPing(@NonNull Map<String, String> clientData, boolean isUrgent) {
    SafeLog.debug(TAG, "Received insertPing request");
    String encodedPingData = null;
    int count = 0;
    StringBuilder sb = new StringBuilder();
    try {
      // Pairs follow the map's iteration order. For example, {"a":"x y","b":"1"} encodes to
      // a=x+y&b=1.
      for (String key : clientData.keySet()) {
        String newValue = clientData.get(key);

        // Null keys or values are skipped, not encoded as text.
        if (key == null || newValue == null) {
          SafeLog.error(TAG, "Ignore invalid key: " + key);
          continue;
        }

        // MID is never stored, whatever its letter case.
        if (key.equalsIgnoreCase("MID")) {
          continue;
        }

        // count only grows for pairs actually written, so no leading or doubled '&' appears after
        // skipped entries.
        if (count++ != 0) {
          sb.append('&');
        }
        sb.append(URLEncoder.encode(key, "UTF-8"));
        sb.append('=');
        sb.append(URLEncoder.encode(newValue, "UTF-8"));
      }
      // If every entry is skipped, this is an empty string, not null, and the ping is still
      // enqueued.
      encodedPingData = sb.toString();
    } catch (UnsupportedEncodingException e) {
      SafeLog.error(TAG,
          "Could not encode ping data due to unsupported encoding : " + e.getMessage());
    }

    if (encodedPingData == null) {
      SafeLog.error(TAG, "Cannot insert ping in database due to problems while encoding");
      return;
    }

    // Add the ping data into the work manager input
    WorkManager instance = WorkManagerImpl.getInstance(appContext);
    Data.Builder builder = new Data.Builder();
    builder.putString(KEY_WRITE_TAG, TAG_INSERT);
    builder.putString(KEY_PING, encodedPingData);
    // Urgency is stored as a boolean in the work input.
    builder.putBoolean(KEY_URGENCY_TYPE, isUrgent);
    Data inputData = builder.build();

    // Create a new one time insert work request
    WorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(PingWorker.class);
    requestBuilder.setInputData(inputData);
    OneTimeWorkRequest request = (OneTimeWorkRequest) requestBuilder.build();

    // Enqueue the work request
    SafeLog.debug(TAG, "attempting enqueue of insertPing task");
    // APPEND chains each insert after any pending insert under the same name, so inserts run one
    // at a time in call order.
    instance.enqueueUniqueWork(TAG_INSERT, ExistingWorkPolicy.APPEND, request);

    // Add a work observer
    UUID uuid = request.getId();
    // The observer is only attached if WorkManager returns info for this id.
    queryWorkInfo(uuid, workInfo -> {
      if (workInfo != null) {
        PingController.observeInsertWork(PingController.this, uuid);
      }
    });
  }

  /**
   * Enqueue work to upload ping data, if a work request does not already exist.
   *
   * @param isUrgent is a boolean that defines whether the data has to be urgently uploaded to the
   * server.
   */
  @MainThread
  public void enqueueUploadPing(boolean isUrgent) {

    SafeLog.debug(TAG, "Received enqueue request");

    // Check if there is data in the database before enqueueing any work
    PingDatabase pingDatabase = new PingDatabase(appContext);
    Cursor cursor = null;
    SQLiteDatabase database = null;
    short hasData;
    try {
      database = pingDatabase.helper.getReadableDatabase();
      // EXISTS yields exactly 0 or 1. The -1 set on error is also treated as "no data" below.
      cursor = database.rawQuery("SELECT EXISTS(SELECT 1 FROM task)", null);
      cursor.moveToNext();
      hasData = cursor.getShort(0);
    } catch (SQLiteException e) {
      SafeLog.log(Log.ERROR, "PingDatabase", "An exception was thrown: " + e.getMessage(), e);
      hasData = -1;
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      if (database != null) {
        database.close();
      }
    }
    if (hasData != 1) { // no data was found
      SafeLog.debug(TAG, "no need to enqueue upload task as database is empty");
      return;
    }

    SafeLog.debug(TAG, "found pending pings");
    WorkManagerImpl instance = WorkManagerImpl.getInstance(appContext);

    // Check if a work request already exists
    WorkInfo existingWork = uploadWork;
    // This branch always returns, so an upload request is never created while one is tracked.
    if (existingWork != null) {
      boolean existingWorkIsNonUrgent = existingWork.getTags().contains(TAG_NON_URGENT);
      boolean isRunning = uploadWork.getState() == WorkInfo.State.RUNNING;

      // Cancelling makes UploadWorkObserver see CANCELLED. That observer then enqueues again as
      // urgent, which swaps the slow request for a fast one. Running work is left alone.
      if (isUrgent && existingWorkIsNonUrgent && !isRunning) {
        SafeLog.debug(TAG,
            "cancelling existing non-running non-urgent upload work, as urgent work has been"
                + " requested");
        CancelWorkRunnable cancelRunnable = CancelWorkRunnable.forId(uploadWork.getId(), instance);
        instance.getWorkTaskExecutor().executeOnBackgroundThread(cancelRunnable);
      }
      return;
    }

    // Add the ping data into the work manager input
    Data.Builder builder = new Data.Builder();
    builder.putString(KEY_WRITE_TAG, TAG_UPLOAD);
    Data inputData = builder.build();

    // Create a new one time upload work request
    WorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder(PingWorker.class);
    requestBuilder.setInputData(inputData);

    // Set constraints on the work request according to the urgency type and saved settings
    Constraints.Builder constraintBuilder = new Constraints.Builder();
    // Urgent uploads ignore stored settings: any connection is enough, and low battery does not
    // block them.
    if (isUrgent) {
      // ignore settings when posting urgent pings
      constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
      constraintBuilder.setRequiresBatteryNotLow(false);
    } else { // use the stored settings for non-urgent pings
      PingPreferences preferences = new PingPreferences(appContext);
      PingConstraints.Builder pingConstraintsBuilder = new PingConstraints.Builder();
      // These string literals must stay equal to the matching keys in PingConstants.
      pingConstraintsBuilder.unmetered =
          preferences.preferences.getBoolean("Ping_WifiOnly", false);
      pingConstraintsBuilder.notRoaming =
          preferences.preferences.getBoolean("Ping_RequiresNotRoaming", false);
      pingConstraintsBuilder.batteryNotLow =
          preferences.preferences.getBoolean("Ping_RequiresBatteryNotLow", false);
      PingConstraints pingConstraints = pingConstraintsBuilder.build();

      // Only one network type can be set, so unmetered takes precedence over not roaming.
      if (pingConstraints.unmetered) {
        SafeLog.debug(TAG, "Setting unmetered network constraint");
        constraintBuilder.setRequiredNetworkType(NetworkType.UNMETERED);
      } else if (pingConstraints.notRoaming) {
        SafeLog.debug(TAG, "Setting not roaming network constraint");
        constraintBuilder.setRequiredNetworkType(NetworkType.NOT_ROAMING);
      } else {
        SafeLog.debug(TAG, "Setting any network constraint");
        constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
      }
      SafeLog.debug(TAG, "Setting battery constraint");
      constraintBuilder.setRequiresBatteryNotLow(pingConstraints.batteryNotLow);
    }
    Constraints constraints = constraintBuilder.build();
    requestBuilder.setConstraints(constraints);
    requestBuilder.addTag(isUrgent ? TAG_URGENT : TAG_NON_URGENT);
    // Retries back off exponentially, starting from 10000 ms.
    OneTimeWorkRequest request = (OneTimeWorkRequest) requestBuilder
        .setInitialDelay(5000L, TimeUnit.MILLISECONDS)
        .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10000L, TimeUnit.MILLISECONDS).build();

    // Enqueue the work request
    SafeLog.debug(TAG, "attempting enqueue of uploadPing task");
    // KEEP discards this request if unique upload work already exists under TAG_UPLOAD. Its id may
    // then have no WorkInfo, in which case no observer is attached.
    instance.enqueueUniqueWork(TAG_UPLOAD, ExistingWorkPolicy.KEEP, request);

    // Add a work observer
    UUID uuid = request.getId();
    queryWorkInfo(uuid, workInfo -> {
      if (workInfo != null) {
        PingController.observeUploadWork(PingController.this, workInfo);
      }
    });
  }

  /**
   * Here we check whether any work request of ping was previously created. If so that work
   * request is observed again.
   *
   * @param tag the type of work to resume.
   */
  @MainThread
  public final void resumePendingWork(@NonNull String tag) {
    WorkManagerImpl workManager = WorkManagerImpl.getInstance(appContext);
    // Run the query by unique work name on the background executor
    StatusRunnable statusRunnable = StatusRunnable.forUniqueWork(workManager, tag);
    workManager.getWorkTaskExecutor().getBackgroundExecutor().execute(statusRunnable);
    ListenableFuture future = statusRunnable.getFuture();
    // Runs on the main thread. A failed query leaves workInfos null, and nothing is resumed.
    future.addListener(() -> {
      List<WorkInfo> workInfos = null;
      try {
        workInfos = (List<WorkInfo>) future.get();
      } catch (ExecutionException | InterruptedException e) {
        // ignore
      }

      if (workInfos != null) {
        for (WorkInfo workInfo : workInfos) {
          // Finished work is not re-observed, because it will produce no further state change.
          if (workInfo != null && !workInfo.getState().isFinished()) {
            // Only TAG_INSERT and TAG_UPLOAD are recognized; any other tag is ignored.
            if (tag.equals(TAG_INSERT)) {
              observeInsertWork(PingController.this, workInfo.getId());
            } else if (tag.equals(TAG_UPLOAD)) {
              observeUploadWork(PingController.this, workInfo);
            }
          }
        }
      }
    }, new MainThreadExecutor());
  }

  public interface WorkCallback {

    @MainThread
    void onResult(@Nullable WorkInfo workInfo);
  }

  /**
   * Executes the task. The provided command will be executed on the main application
   * thread.
   */
  public static class MainThreadExecutor implements Executor {

    public MainThreadExecutor() {
    }

    @Override
    public void execute(Runnable command) {
      // Always posts, even from the main thread, so the command runs later instead of inline.
      new Handler(Looper.getMainLooper()).post(command);
    }
  }
}
