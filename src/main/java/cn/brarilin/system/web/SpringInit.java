package cn.brarilin.system.web;

import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;

/**
 * Static access to the Spring context of the web application. The servlet listener
 * {@link SpringContextListenerForWorkflowUtil} holds the context; this class hands on to it.
 */
public class SpringInit {

    public static <T> T getBean(Class<T> type) {
        return SpringContextListenerForWorkflowUtil.getBean(type);
    }

    public static ApplicationContext getApplicationContext() {
        return SpringContextListenerForWorkflowUtil.getApplicationContext();
    }

    public static ServletContext getServletContext() {
        return SpringContextListenerForWorkflowUtil.getServletContext();
    }

    public static String getRealPath() {
        return SpringContextListenerForWorkflowUtil.getRealPath();
    }

    /**
     * Called once the context is up: stores it, then starts every {@link SpringContextListener} bean.
     */
    public static void setApplicationContext(ApplicationContext applicationContext, String realPath) {
        SpringContextListenerForWorkflowUtil.setApplicationContext(applicationContext, realPath);
        for (SpringContextListener listener : applicationContext.getBeansOfType(SpringContextListener.class).values()) {
            listener.contextInitialized();
        }
    }

}
