package d.e.spoc;

import com.android.volley.Response;
import com.lanretro.spoc.LongPoller;
import com.lanretro.spoc.messages.Spoc;

import app.core.SafeLog;

/**
 * This is the response listener for the long poll request, which
 * receives an array of SpocRegistration objects.
 */
public class PollResponseListener implements Response.Listener {

    public LongPoller poller;

    /**
     * This is called whenever the long poll returns a response.
     *
     * @param response
     *           - An Spoc.SpocRegistrationArray list object
     */
    @Override
    public void onResponse(Object response) {
        // A response of another type throws ClassCastException; a null response skips straight to
        // the restart.
        Spoc.SpocRegistrationArray regArr = (Spoc.SpocRegistrationArray) response;

        /*
         * Get the response and process it
         */
        if (null != regArr) {
            for (Spoc.SpocRegistration reg : regArr.getRegistrationList()) {
                SafeLog.debug("LongPoller",
                    new StringBuilder("registration info: ").append(reg.toString()).toString());
                int regChannel = reg.getChannel();
                String regEntity = reg.getEntity();
                int regRevision = reg.getRevision();
                // Payload is null, not an empty array, when the registration carries none.
                byte[] regPayload = reg.hasPayload() ? reg.getPayload().toByteArray() : null;
                throw null;
            }
        }
        // Empty or missing array: restart the polling process.
        LongPoller.restartAfterDelay(poller, 5000L);
        throw null;
    }
}
