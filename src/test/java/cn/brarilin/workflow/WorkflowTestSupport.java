package cn.brarilin.workflow;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.brarilin.system.common.WorkFlowJdbcDao;
import cn.brarilin.system.entity.UserInfo;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.web.RequestContextFilter;
import cn.brarilin.system.web.ServletUtil;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import javax.servlet.ServletContextEvent;

import org.activiti.engine.RepositoryService;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * The program as web.xml joins it: root and web context, the workflow servlet listener and the
 * request context filter, on the in-memory database. The web root is target/test-classes/webroot
 * (from src/test/resources/webroot). All test classes share this one context and database.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("target/test-classes/webroot")
@ContextHierarchy({
        @ContextConfiguration(name = "root", locations = "classpath:applicationContext.xml"),
        @ContextConfiguration(name = "web", locations = "file:src/main/webapp/WEB-INF/dispatcher-servlet.xml")})
public abstract class WorkflowTestSupport {

    @Autowired
    protected WebApplicationContext webContext;

    @Autowired
    protected WorkFlowJdbcDao jdbc;

    @Autowired
    protected RepositoryService repositoryService;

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

    /** Deploys a BPMN of src/test/resources/processes for the public tenant "-1". */
    protected void deploy(String process) {
        repositoryService.createDeployment().addClasspathResource("processes/" + process + ".bpmn20.xml")
                .tenantId("-1").deploy();
    }

    /** A staff member of the public org "-1" (HR_STAFF_INFO row), signed in to a new session. */
    protected MockHttpSession signIn(String userId) {
        jdbc.update("MERGE INTO HR_STAFF_INFO (ID, NAME, CORP_ORG_ID) KEY (ID) VALUES (?, ?, '-1')", userId, userId + " name");
        MockHttpSession session = new MockHttpSession(webContext.getServletContext());
        session.setAttribute(ServletUtil.SESSION_USER, new UserInfo(userId, userId + " name", null, "-1", null));
        return session;
    }

    /** Starts (or resubmits) the business record over /workflow/start as the applicant, signed in. */
    protected void start(String process, String businessKey, String applicant) throws Exception {
        mvc.perform(get("/workflow/start").param("key", process).param("busKey", businessKey)
                .param("userId", applicant).session(signIn(applicant)));
    }

    /** A public role of type USERS (ACT_ROLE with one ACT_ROLE_RULE row per user). */
    protected void role(String roleCode, String... userIds) {
        jdbc.update("INSERT INTO ACT_ROLE (ID, ROLE_CODE, ROLE_NAME, ROLE_TYPE, STATE, CORP_ORG_ID) VALUES (?, ?, ?, 'USERS', 'TRUE', '-1')",
                roleCode, roleCode, roleCode + " name");
        for (String userId : userIds) {
            jdbc.update("INSERT INTO ACT_ROLE_RULE (ID, ROLE_CODE, ROLE_VALUE, CORP_ORG_ID) VALUES (?, ?, ?, '-1')",
                    roleCode + "-" + userId, roleCode, userId);
        }
    }

    /** POSTs a JSON body as the session's user and answers the JSON reply as a Map. */
    protected Map postJson(String url, MockHttpSession session, String json) throws Exception {
        return answer(post(url).contentType(MediaType.APPLICATION_JSON).content(json).session(session));
    }

    protected Map answer(RequestBuilder request) throws Exception {
        return JsonUtil.getMapByJsonString(mvc.perform(request).andReturn().getResponse().getContentAsString());
    }

    /** What the program logs while the action runs (slf4j-simple writes to System.err): the stand-ins' messages. */
    protected static String logOf(Action action) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, "UTF-8"));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return log.toString("UTF-8");
    }

    protected interface Action {
        void run() throws Exception;
    }

}
