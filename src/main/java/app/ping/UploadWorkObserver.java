package app.ping;

import androidx.lifecycle.LiveData;
import androidx.work.WorkInfo;

import app.core.SafeLog;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

/**
 * Observes the state of an upload work request. If the request has finished processing (succeeded,
 * failed or was cancelled), then it enqueues another upload work request if there is some data
 * yet to be uploaded.
 *
 */
public class UploadWorkObserver implements Observer {
  private static final String TAG = "PingController";

  public final PingController controller;
  public final WorkInfo workInfo;
  public final LiveData<WorkInfo> liveData;

  public UploadWorkObserver(PingController controller, WorkInfo workInfo,
      LiveData<WorkInfo> liveData) {
    this.controller = controller;
    this.workInfo = workInfo;
    this.liveData = liveData;
  }

  @Override
  public void onChanged(@Nullable Object value) {
    WorkInfo workInfo = (WorkInfo) value;
    if (workInfo == null) {
      SafeLog.debug(TAG, "Removing upload work observer : " + this.workInfo.getId().toString());
      liveData.removeObserver(this);
    } else {
      // Keeps the controller's view of the upload current, including its RUNNING state, which
      // enqueueUploadPing checks.
      controller.uploadWork = workInfo;
      if (workInfo.getState().isFinished()) {
        // Must be cleared before enqueueUploadPing, which otherwise returns early on seeing
        // existing work and never enqueues.
        controller.uploadWork = null;
        // CANCELLED counts as urgent because cancellation only comes from enqueueUploadPing
        // replacing non-urgent work with urgent work.
        boolean isUrgent = (workInfo.getState() == WorkInfo.State.CANCELLED)
            || new PingDatabase(controller.appContext).hasUrgentPing();
        controller.enqueueUploadPing(isUrgent);
        SafeLog.debug(TAG,
            "Removing upload work observer : " + this.workInfo.getId().toString());
        liveData.removeObserver(this);
      }
    }
  }
}
