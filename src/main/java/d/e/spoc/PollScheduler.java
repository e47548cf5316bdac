package d.e.spoc;

import androidx.work.ExistingWorkPolicy;

import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.WorkManagerImpl;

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
        OneTimeWorkRequest poll = new OneTimeWorkRequest.Builder(
            LongPoller.LongPollerWorker.class).setInitialDelay(delayMillis, TimeUnit.MILLISECONDS).build();
        // REPLACE drops any pending poll of this name, so only the newest delay applies.
        WorkManagerImpl.getInstance(null).
            enqueueUniqueWork(LongPoller.LongPollerWorker.class.getName(), ExistingWorkPolicy.REPLACE,
                poll);
    }
}
