package d.e.spoc;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.lanretro.spoc.LongPoller;

/**
 * Marks the long poll's requests in a request queue, e.g. for {@link RequestQueue#cancelAll}.
 */
public class PollMarker implements RequestQueue.RequestFilter {
    @Override
    public boolean apply(Request<?> request) {
        return request instanceof LongPoller.LongPollerRequest;
    }
}
