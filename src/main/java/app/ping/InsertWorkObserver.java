package app.ping;

import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;

import app.core.SafeLog;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import java.util.UUID;

/**
 * Observes the state of an insert ping work request and enqueues an upload ping work request
 * if the insert work succeeded and there is some data yet to be uploaded.
 *
 */
public class InsertWorkObserver implements Observer {
  private static final String TAG = "PingController";

  public final PingController controller;
  public final UUID uuid;
  public final LiveData<WorkInfo> liveData;

  public InsertWorkObserver(PingController controller, UUID uuid, LiveData<WorkInfo> liveData) {
    this.controller = controller;
    this.uuid = uuid;
    this.liveData = liveData;
  }

  @Override
  public void onChanged(@Nullable Object value) {
    WorkInfo workInfo = (WorkInfo) value;
    // A null value means the work is unknown to WorkManager, so observation stops.
    if (workInfo == null) {
      SafeLog.debug(TAG, "Removing insertion work observer : " + uuid.toString());
      liveData.removeObserver(this);
    } else if (workInfo.getState().isFinished()) {
      // Only a successful insert triggers an upload. A failed or cancelled insert just stops
      // observing.
      if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
        // The upload is urgent if any stored ping is urgent, not just the one inserted here.
        boolean isUrgent =
            new PingDatabase(controller.appContext).hasUrgentPing();
        controller.enqueueUploadPing(isUrgent);
      }
      SafeLog.debug(TAG, "Removing insertion work observer : " + uuid.toString());
      liveData.removeObserver(this);
    }
  }
}
