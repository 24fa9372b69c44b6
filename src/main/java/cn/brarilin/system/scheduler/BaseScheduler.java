package cn.brarilin.system.scheduler;

/**
 * A job run on a schedule; the subclass does the work in {@link #schedule()}. Nothing triggers
 * it yet: its only subclass belongs to the older copy of the module, which is not started.
 */
public abstract class BaseScheduler {

    protected abstract void schedule();

}
