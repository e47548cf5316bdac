package d.e.spoc;

import androidx.work.ExistingWorkPolicy;

import c.k0.r;

import com.lanretro.spoc.LongPoller;

import java.util.concurrent.TimeUnit;

/**
 * Runnable that schedules the long poller work after a delay,
 * replacing any existing work of the same name.
 */
public class PollScheduler implements Runnable {

    public LongPoller poller;

    public long delayMillis;

    @Override
    public void run() {
        r poll = new r.a(
            LongPoller.LongPollerWorker.class).e(delayMillis, TimeUnit.MILLISECONDS).a();
        // REPLACE drops any pending poll of this name, so only the newest delay applies.
        c.k0.i0.m.f(null).
            a(LongPoller.LongPollerWorker.class.getName(), ExistingWorkPolicy.REPLACE,
                poll);
    }
}
