package cn.brarilin.system.common;

/**
 * A hook registered with {@code RequestContext.regiester}: {@link #create()} runs when a thread
 * context is created, {@link #deploy()} when it is released.
 */
public interface ThreadContext {

    void create();

    void deploy();

}
