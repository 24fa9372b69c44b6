package cn.brarilin.system.web;

/**
 * A Spring bean that wants to run once the application context is up and the web root is known.
 * {@link SpringInit#setApplicationContext} calls every such bean.
 */
public interface SpringContextListener {

    void contextInitialized();

}
