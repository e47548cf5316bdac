/*
 * Runnable that, when run, sends the stored ping data through a PingClient built from the
 * LicensePing's context, so it can be handed to a thread or executor.
 */
package app.license.util;

import app.core.SafeLog;
import app.ping.PingClient;

import com.lanretro.drm.malt.license.LicensePing;

import java.util.HashMap;

public class PingTask implements Runnable {

    public final LicensePing ping;

    public final HashMap data;

    public PingTask(LicensePing _ping, HashMap _data) {
        ping = _ping;
        data = _data;
    }

    @Override
    public void run() {
        SafeLog.debug("LicensePing", "Send ping data");
        PingClient.create(ping.context).sendPing(data);
    }

}
