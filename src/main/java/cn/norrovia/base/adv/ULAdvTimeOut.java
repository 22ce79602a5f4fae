package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Request timeouts by key: a task tells its ULAdvITimeOut on the main thread once the seconds
 * have passed, unless it was destroyed first. A timeout of 0 sets no task.
 */
public class ULAdvTimeOut {
    private final int seconds;
    private final ULAdvITimeOut timeOut;
    /**
     * Tasks run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Not synchronized: create, destroy and the tasks themselves should all run on the main
     * thread.
     */
    private final HashMap<String, Runnable> tasks = new HashMap<>();

    public ULAdvTimeOut(int seconds, ULAdvITimeOut timeOut) {
        this.seconds = seconds;
        this.timeOut = timeOut;
    }

    public void createTimeOutTask(final String key) {
        // Zero or negative seconds: no task, so no timeout ever fires.
        if (seconds <= 0) {
            return;
        }
        // Any pending task for the key is dropped first, so a second create restarts its time.
        destroyTimeOutTask(key);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // Removed before the callback, so the callback may create a new task for the same
                // key.
                tasks.remove(key);
                timeOut.onAdTimeOut();
            }
        };
        tasks.put(key, task);
        // Multiplied as long, so large second counts cannot overflow int. For example 3 gives 3000
        // ms.
        handler.postDelayed(task, seconds * 1000L);
    }

    public void destroyTimeOutTask(String key) {
        Runnable task = tasks.remove(key);
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }
}
