package d.e.spoc;

import androidx.work.impl.WorkManagerImpl;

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
        WorkManagerImpl.getInstance(null).
            cancelUniqueWork(LongPoller.LongPollerWorker.class.getName());
    }
}
