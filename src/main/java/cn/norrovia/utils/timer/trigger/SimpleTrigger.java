/*
 * Immutable one-shot trigger holding a name, a fire date and a job.
 */
package cn.norrovia.utils.timer.trigger;

import cn.norrovia.utils.timer.schedule.Job;

import java.util.Date;

/**
 * Runs its job once, at the given date.
 */
public class SimpleTrigger implements Trigger {
    private final String name;
    private final Date fireTime;
    private final Job job;

    public SimpleTrigger(String name, Date fireTime, Job job) {
        this.name = name;
        // The Date is kept as passed, not copied, so changing it before scheduling changes the
        // delay.
        this.fireTime = fireTime;
        this.job = job;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Date getFireTime() {
        return fireTime;
    }

    @Override
    public Job getJob() {
        return job;
    }
}
