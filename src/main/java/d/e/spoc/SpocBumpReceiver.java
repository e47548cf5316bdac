package d.e.spoc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretro.spoc.SPOC;

/**
 * This is a broadcast receiver that captures SPOC bump messages
 * and posts them using the {@link SPOC#handler}.
 */
public class SpocBumpReceiver extends BroadcastReceiver {

    public SPOC spoc;

    /**
     * Consume a bump and schedule delivery via handler.
     *
     * @param context is the application context
     * @param intent is the control intent information
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Bumps are dropped while the SPOC instance has no receiver set.
        if (spoc.receiver == null) {
            return;
        }
        // Missing int extras default to -1, and a missing entity or payload is null.
        int type = intent.getIntExtra("com.lanretro.spoc.EXTRA_TYPE", -1);
        String entity = intent.getStringExtra("com.lanretro.spoc.EXTRA_ENTITY_ID");
        int channel = intent.getIntExtra("com.lanretro.spoc.EXTRA_CHANNEL", -1);
        int revision = intent.getIntExtra("com.lanretro.spoc.EXTRA_REVISION", -1);
        byte[] payload = intent.getByteArrayExtra("com.lanretro.spoc.EXTRA_PAYLOAD");

        BumpTask bumpTask = new BumpTask(spoc, type, channel, entity, revision, payload);
        // Handling is deferred to the SPOC handler's thread instead of running inside onReceive.
        spoc.handler.post(bumpTask);
    }
}
