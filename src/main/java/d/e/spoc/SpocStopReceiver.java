package d.e.spoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretro.spoc.SPOC;

/**
 * Broadcast receiver bound to a SPOC instance.
 */
public class SpocStopReceiver extends BroadcastReceiver {

    /**
     * Back reference to the owning SPOC instance.
     */
    public SPOC spoc;

    /**
     * @param context     is the context this broadcast is executed
     * @param intent      is the intent with control parameters
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        throw null;
    }
}
