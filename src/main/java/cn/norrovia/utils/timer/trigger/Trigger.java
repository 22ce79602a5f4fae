package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * A named job and when it runs.
 */
public interface Trigger {
    /**
     * The key ScheduledManager cancels by.
     */
    String getName();

    /**
     * A date in the past runs at once.
     */
    Date getFireTime();

    Job getJob();
}
