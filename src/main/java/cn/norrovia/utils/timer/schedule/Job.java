package cn.norrovia.utils.timer.schedule;

import cn.norrovia.utils.timer.trigger.Trigger;

/**
 * The work a trigger runs.
 */
public interface Job {
    /**
     * Runs on the scheduler's background thread, not the main thread.
     */
    void execute(Trigger trigger);
}
