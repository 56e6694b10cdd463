/*
 * Runs delayed tasks through one shared instance: postDelayed queues them on the main looper,
 * schedule on a single background thread, so scheduled tasks run one at a time.
 */
package billing.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Delayed tasks: postDelayed runs them on the main thread, schedule on the scheduler's own thread.
 */
public class TaskScheduler {
    private static final TaskScheduler INSTANCE = new TaskScheduler();
    /**
     * A single daemon thread, so scheduled tasks never run in parallel and a pending one does not
     * keep the JVM alive.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "TaskScheduler");
        t.setDaemon(true);
        return t;
    });

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }

    public void postDelayed(Runnable r, long ms) {
        // Each call makes a new Handler, but all share the main looper's queue.
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    public void schedule(Runnable r, long ms) {
        executor.schedule(r, ms, TimeUnit.MILLISECONDS);
    }
}
