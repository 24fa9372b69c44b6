/*
 * Captures the servlet context at web-app startup and keeps it, the Spring application context and
 * the deployment's real path in static fields, so any code can fetch beans without injection.
 * contextInitialized must run first; until then the getters return null or false. When the init
 * parameter embeddedForWorkflow is "true", it also switches DBContextHolder into workflow mode and
 * hands it the WorkFlowJdbcDao bean. setApplicationContext lets another component overwrite the
 * stored context and path.
 */
package cn.brarilin.workflow.common.util;

import cn.brarilin.system.common.DBContextHolder;
import cn.brarilin.system.common.WorkFlowJdbcDao;
import cn.brarilin.system.web.SpringInit;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringContextListenerForWorkflowUtil implements ServletContextListener {

	private static Logger logger = LoggerFactory.getLogger(SpringContextListenerForWorkflowUtil.class);
	private static ServletContext servletContext;
	private static ApplicationContext applicationContext;
	private static String realPath;

	/**
	 * Set once in contextInitialized and never reset, since contextDestroyed does nothing.
	 */
	private static boolean serverStarted = false;

	private static final long LISTENER_ID = 889032704L;

	public void contextInitialized(ServletContextEvent servletContextEvent) {
		servletContext = servletContextEvent.getServletContext();
		String embeddedForWorkflow = servletContext.getInitParameter("embeddedForWorkflow");
		realPath = servletContext.getRealPath("/");
		serverStarted = true;
		applicationContext = WebApplicationContextUtils.getWebApplicationContext(servletContext);
		
		// Passes the same context and path on to SpringInit, so both helpers share one Spring
		// context.
		SpringInit.setApplicationContext(applicationContext, realPath);
		
		//嵌套在workflow
		if ("true".equalsIgnoreCase(embeddedForWorkflow)) {
			WorkFlowJdbcDao workFlowJdbcDao = getBean(WorkFlowJdbcDao.class);
			DBContextHolder.setForWorkflow(true);
			DBContextHolder.setWorkFlowJdbcDao(workFlowJdbcDao);
			if (workFlowJdbcDao == null) {
				logger.error("没有为工作流配置WorkFlowJdbcDao");
			}
		}
	}
	
    public static boolean isServerStarted() {
        return serverStarted;
    }
	
    public static String getRealPath() {
        return realPath;
    }

	@Override
	public void contextDestroyed(ServletContextEvent servletContextEvent) {
	
	}
	
	public static ApplicationContext getApplicationContext() {
		// Falls back to looking the context up from the stored servlet context, in case
		// setApplicationContext cleared it with null.
		if (applicationContext == null ) {
			applicationContext = WebApplicationContextUtils.getWebApplicationContext(servletContext);;
		}
		return applicationContext;
	}

	/**
	 * Relies on getApplicationContext, so it works only after startup or after
	 * setApplicationContext.
	 */
	public static <T> T getBean(Class<T> className) {
		return getApplicationContext().getBean(className);
	}
	
	public static ServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * 从外部设置applicationContext和realPath
	 */
    public static void setApplicationContext(ApplicationContext ApplicationContextIn, String realPathIn) {
    	// Replaces both values together, so a later getRealPath returns the given path, not the
    	// servlet one.
    	applicationContext = ApplicationContextIn;
		realPath = realPathIn;
    }
	
}
