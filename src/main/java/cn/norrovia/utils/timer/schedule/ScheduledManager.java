/*
 * Runs each trigger's job once on a single daemon thread, so jobs run one at a time and a long job
 * delays the ones after it. Pending futures are kept by trigger name. Scheduling again under a
 * name replaces the map entry without cancelling the earlier future, so only the newest one can be
 * cancelled by name. All map access holds the manager's lock.
 */
package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs each trigger's job once at its date, on a background thread; a pending trigger can be
 * cancelled by its name.
 */
public class ScheduledManager {
    private static final ScheduledManager instance = new ScheduledManager();
    private final HashMap<String, ScheduledFuture<?>> scheduled = new HashMap<>();
    /**
     * A daemon thread does not keep the process alive while it waits.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "ULScheduledManager");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static ScheduledManager getInstance() {
        return instance;
    }

    public synchronized void schedule(final Trigger trigger) {
        // A date in the past clamps to 0: a fire time 500 ms ago runs as soon as the thread is
        // free.
        long delay = Math.max(0, trigger.getFireTime().getTime() - System.currentTimeMillis());
        // The holder gives the runnable its own future. Because schedule keeps the lock until
        // after put, the runnable's synchronized block sees self[0] already assigned.
        final ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        self[0] = executor.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (ScheduledManager.this) {
                    // Only its own entry: a trigger scheduled later under the same name stays.
                    scheduled.remove(trigger.getName(), self[0]);
                }
                // The job runs outside the lock, so cancel calls from other threads are not held
                // up while it works.
                trigger.getJob().execute(trigger);
            }
        }, delay, TimeUnit.MILLISECONDS);
        scheduled.put(trigger.getName(), self[0]);
    }

    public synchronized void cancel(String name) {
        // cancel(false) stops only a run that has not started; a job already running finishes. An
        // unknown name does nothing.
        ScheduledFuture<?> future = scheduled.remove(name);
        if (future != null) {
            future.cancel(false);
        }
    }
}
