package d.e.spoc;

import com.lanretro.spoc.FCMRegistrar;

import app.core.SafeLog;

/** Receives the FCM register status for a {@link ReRegisterTask}. */
public class ReRegisterCallback implements FCMRegistrar.RegisterCallback {

    public ReRegisterTask task;

    @Override
    public void onStatusChanged(FCMRegistrar.RegisterStatus status) {
        // Every reported status is logged at debug level first.
        SafeLog.debug("SPOC", "FCM register status " + status);
        throw null;
    }
}
