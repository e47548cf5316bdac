/*
 * Hands out one shared background executor that runs tasks one at a time, in submission order, on
 * a thread named AccessibilityTaskThread. It is created lazily and rebuilt by get() after
 * release() or a shutdown. Both methods lock the class, so creation and shutdown cannot
 * interleave.
 */
package com.lanretro.accessibilityhelper;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This class can be used to provide an interface for handling tasks in accessibility service.
 */
public final class AccessibilityTaskExecutor
{
    /**
     * Zero core threads, at most one thread and an unbounded queue mean at most one worker, which
     * exits after 180 s idle and is restarted by the next task.
     */
    private static final int CORE_POOL_SIZE = 0;
    private static final int MAX_POOL_SIZE = 1;
    private static final int KEEP_ALIVE_TIME_IN_SEC = 180;
    private static ExecutorService sExecutor;

    private AccessibilityTaskExecutor ()
    {
    }

    @AnyThread
    public static synchronized Executor get ()
    {
        if (sExecutor == null || sExecutor.isShutdown() || sExecutor.isTerminated()){
            sExecutor = newExecutorService();
        }
        return sExecutor;
    }

    /**
     * shutdown lets queued tasks finish but refuses new ones, including from Executor references
     * handed out earlier; the next get() builds a fresh executor.
     */
    @AnyThread
    public static synchronized void release ()
    {
        if (sExecutor != null)
        {
            sExecutor.shutdown();
            sExecutor = null;
        }
    }

    /**
     * Returns a {@link java.util.concurrent.ThreadPoolExecutor} that has the following properties:
     * <ul>
     *     <li>CORE_POOL_SIZE = 0</li>
     *     <li>MAX_POOL_SIZE = 1</li>
     *     <li>KEEP_ALIVE_TIME = 180 sec</li>
     *     <li>Unbound queue</li>
     * </ul>
     */
    private static ExecutorService newExecutorService ()
    {
        return new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEP_ALIVE_TIME_IN_SEC, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new TaskThreadFactory());
    }

    public static class TaskThreadFactory implements ThreadFactory
    {
        private TaskThreadFactory ()
        {
        }
        @NonNull
        @Override
        public Thread newThread (@NonNull Runnable r)
        {
            return new Thread(r, "AccessibilityTaskThread");
        }
    }
}
