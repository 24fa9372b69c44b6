package cn.brarilin.workflow;

import cn.brarilin.system.web.RequestContextFilter;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import javax.servlet.ServletContextEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The program as web.xml joins it: root and web context, the workflow servlet listener and the
 * request context filter, on the in-memory database.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = "classpath:applicationContext.xml"),
        @ContextConfiguration(name = "web", locations = "file:src/main/webapp/WEB-INF/dispatcher-servlet.xml")})
public abstract class WorkflowTestSupport {

    @Autowired
    protected WebApplicationContext webContext;

    protected MockMvc mvc;

    @Before
    public void startProgram() {
        MockServletContext servletContext = (MockServletContext) webContext.getServletContext();
        servletContext.addInitParameter("embeddedForWorkflow", "true");
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, webContext.getParent());
        if (SpringContextListenerForWorkflowUtil.getServletContext() != servletContext) {
            new SpringContextListenerForWorkflowUtil().contextInitialized(new ServletContextEvent(servletContext));
        }
        mvc = MockMvcBuilders.webAppContextSetup(webContext).addFilters(new RequestContextFilter()).build();
    }

}
