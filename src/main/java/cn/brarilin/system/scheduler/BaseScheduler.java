package cn.brarilin.system.scheduler;

import org.springframework.scheduling.annotation.Scheduled;

/**
 * A job run on a schedule; the subclass does the work in {@link #schedule()}. Spring's scheduling
 * runs it on the cron {@code scheduler.cron} of workflow.properties.
 */
public abstract class BaseScheduler {

    @Scheduled(cron = "${scheduler.cron}")
    public void run() {
        schedule();
    }

    protected abstract void schedule();

}
