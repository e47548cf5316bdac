package com.lanretro.accessibilityhelper;

import android.os.AsyncTask;

import androidx.annotation.AnyThread;
import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.core.SafeLog;

import java.util.ArrayList;
import java.util.Collection;

/** Tracks pending tasks so that they can all be cancelled at once. */
public abstract class AccessibilityAsyncTask<Params, Progress, Result> extends
    AsyncTask<Params, Progress, Result> {

  private static final String TAG = "AccessibilityAsyncTask";
  // define a hard limit on how many task to keep. The overflowing ones are ignored.
  private static final Collection<AsyncTask<?, ?, ?>> sPendingTasks = new ArrayList<>();
  /**
   * With 511 tasks pending, a new task is still accepted. At 512, executeOnExecutor returns
   * without starting the task.
   */
  private static final int MAX_QUEUED_TASK_SIZE = 512;

  @WorkerThread
  public abstract Result onBackgroundExecute(@Nullable final Params... params);
  /**
   * Stop all currently pending tasks.
   */
  public static void clearAllTasks() {

    // The list is emptied here in one step. The removeSelf callbacks from these cancellations run
    // later on the main thread.
    synchronized (sPendingTasks) {
      for (AsyncTask<?, ?, ?> task : sPendingTasks) {
        task.cancel(true);
      }
      sPendingTasks.clear();
    }

    // release executor
    AccessibilityTaskExecutor.release();
  }

  private void removeSelf() {
    synchronized (sPendingTasks) {
      sPendingTasks.remove(this);
    }
  }

  @SafeVarargs
  @Nullable
  @Override
  public final Result doInBackground(@Nullable final Params... params) {
    try {
      // Only these three exception types are caught. In those cases the task cancels itself and
      // returns null, and onCancelled then removes it from the pending list. Any other exception
      // propagates.
      return onBackgroundExecute(params);
    } catch (final IllegalStateException e) {
      SafeLog.log(6, TAG, "failed to execute background task", e);
    } catch (final SecurityException e) {
      SafeLog.log(6, TAG, "failed to execute background task", e);
    } catch (final NullPointerException e) {
      SafeLog.log(6, TAG, "failed to execute background task", e);
    }
    cancel(true);
    return null;
  }

  @MainThread
  @Override
  public void onCancelled(@Nullable final Result result) {
    super.onCancelled(result);
    removeSelf();
  }

  @MainThread
  @Override
  public void onPostExecute(final Result result) {
    super.onPostExecute(result);
    removeSelf();
  }

  @MainThread
  @Override
  public void onCancelled() {
    super.onCancelled();
    removeSelf();
  }

  /** Runs the task on the accessibility executor unless too many tasks are pending. */
  @SafeVarargs
  @AnyThread
  final public AsyncTask<Params, Progress, Result> executeOnExecutor(Params... params) {
    final Collection<AsyncTask<?, ?, ?>> pendingTasks = sPendingTasks;
    synchronized (pendingTasks) {
      if (pendingTasks.size() > (MAX_QUEUED_TASK_SIZE - 1)) {
        SafeLog.info(TAG, "Ignoring executeOnExecutor for hitting limit of " + MAX_QUEUED_TASK_SIZE);
        return this;
      }
      // The task is added before it is submitted, under the list lock, so its own removal
      // cannot run before the add.
      pendingTasks.add(this);
    }
    try {
      super.executeOnExecutor(AccessibilityTaskExecutor.get(), params);
    } catch (RuntimeException e) {
      removeSelf();
      throw e;
    }
    return this;
  }
}
