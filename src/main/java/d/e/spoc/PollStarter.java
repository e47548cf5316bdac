package d.e.spoc;

import com.lanretro.spoc.LongPoller;

/**
 * Runnable acting on the long poller's unique work by name.
 */
public class PollStarter implements Runnable {

    public LongPoller poller;

    @Override
    public void run() {
        // Uses the worker class name as the unique work name, the same one PollScheduler enqueues
        // under.
        c.k0.i0.m.f(null).
            d(LongPoller.LongPollerWorker.class.getName());
    }
}
