package d.e.spoc;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lanretro.propertymanager.PropertyManager;
import com.lanretro.spoc.LongPoller;

import app.core.SafeLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Locale;

/**
 * This is the error listener for the long poll request, which receives
 * the completions that are not successful.
 */
public class PollErrorListener implements Response.ErrorListener {

    public LongPoller poller;

    /**
     * This is called for all errors of the long poll.
     *
     * @param error
     *            - The type of error
     */
    @Override
    public void onErrorResponse(VolleyError error) {

        // With no cause, the error is classified by HTTP status if a response exists.
        Throwable t = error.getCause();
        /*
         * HTTP errors, grouped by status class.
         */
        if (t == null) {
            if (error.networkResponse != null) {
                int statusCode = error.networkResponse.statusCode;
                // Integer division groups statuses by class, e.g. 404 / 100 = 4 and 503 / 100 = 5.
                switch (statusCode / 100) {
                    case 4:
                        throw null;
                    case 5: {
                        long backoff = poller.backoff;
                        throw null;
                    }
                    default:
                        throw null;
                }
            } else {
                // no error context, execute a restart after the keep time
                LongPoller.restartAfterDelay(poller, Long.parseLong(new PropertyManager().getProperty("spoc.longpoll.keeptime")));
                throw null;
            }
        } else if (t instanceof MalformedURLException) { // URL type is invalid
            SafeLog.error("LongPoller", new StringBuilder("MalformedURLException - poll:").append(t.getMessage()).toString());
            throw null;
        } else if (t instanceof SocketTimeoutException) {
            SafeLog.error("LongPoller",
                    String.format(Locale.US, "%s ended with exception %s at time %d", null, t.getMessage(), System.currentTimeMillis()));
            throw null;
        } else if (t instanceof IOException) {
            SafeLog.error("LongPoller", new StringBuilder("IOException - poll:").append(t.getMessage()).toString());
            throw null;
        }
        else {
            // Any other cause restarts after spoc.longpoll.keeptime; an absent or non-numeric
            // value makes Long.parseLong throw NumberFormatException.
            LongPoller.restartAfterDelay(poller, Long.parseLong(new PropertyManager().getProperty("spoc.longpoll.keeptime")));
            throw null;
        }
    }
}
