package d.e.spoc;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.lanretro.spoc.FCMRegistrar;

import app.core.SafeLog;

public class RegistrationListener implements OnCompleteListener<InstanceIdResult> {

    /**
     * Call back methods when register status is changed, see {@link FCMRegistrar.RegisterStatus}
     */
    public FCMRegistrar.RegisterCallback callback;

    public FCMRegistrar registrar;

    /**
     * This method will be triggered when token retrieved.
     * It saves the token and starts the register task with it.
     *
     * @param task task returned by FCM
     */
    @Override
    public void onComplete(@NonNull Task<InstanceIdResult> task) {
        // On failure the callback gets NOT_WORKING, and no token is saved or registered.
        if (!task.isSuccessful()) {
            SafeLog.log(Log.INFO, "FCMRegistrar", "Task is failed with : ", task.getException());

            callback.onStatusChanged(FCMRegistrar.RegisterStatus.NOT_WORKING);
        } else {
            String refreshedToken = task.getResult().getToken();
            SafeLog.info("FCMRegistrar", "Token received");

            // The token is saved before the register task starts, so it is stored whatever the
            // task's outcome.
            registrar.storage.saveFcmToken(refreshedToken);

            registrar.new RegistrationTask(callback).execute(refreshedToken);
        }
    }
}
