/*
 * Creates, lists and deletes standing entrusts through MockMvc posts, signed in as the source
 * user. It also starts a process to check that an active entrust replaces the absent candidate on
 * the new task. create posts the handler, the workflow key as TYPE and the period; the other
 * helpers are inherited from WorkflowTestSupport.
 */
package cn.brarilin.taskEntrust;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.brarilin.workflow.WorkflowTestSupport;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.TaskService;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * Standing task entrust through the action dispatcher (/action/taskEntrustController/*) and its
 * effect on new tasks.
 */
public class TaskEntrustTest extends WorkflowTestSupport {

    @Autowired
    private TaskService taskService;

    @Test
    public void entrustIsCreatedListedAndDeleted() throws Exception {
        MockHttpSession source = signIn("teListSource");
        MockHttpSession handler = signIn("teListHandler");
        // The period runs from 2020 to 2099, so the entrust is active whenever the test runs.
        assertEquals(true, create(source, "teListHandler", "teListFlow", "2020-01-01 00:00:00", "2099-01-01 00:00:00").get("success"));

        // Paging arrives as request parameters, and totalCount counts the source user's entrusts.
        Map mine = answer(post("/action/taskEntrustController/queryMyTaskEntrust").session(source)
                .param("currentPage", "1").param("pageSize", "10"));
        assertEquals(1, mine.get("totalCount"));
        Map row = (Map) ((List) mine.get("data")).get(0);
        // a translated column keeps its value and has its text beside it
        assertEquals("teListHandler", row.get("HANDLE_USER"));
        assertEquals("teListHandler name", row.get("HANDLE_USER_NAME"));
        assertEquals("2099-01-01 00:00:00", row.get("END_TIME"));
        assertEquals("TRUE", row.get("STATUS"));
        assertEquals("-1", row.get("CORP_ORG_ID"));
        // The handler's list shows the same entrust from the other side, with the source user's
        // name translated.
        List handled = (List) answer(post("/action/taskEntrustController/queryMyHandleTaskEntrust").session(handler)).get("data");
        assertEquals("teListSource name", ((Map) handled.get(0)).get("SOURCE_USER_NAME"));

        // The ID taken from the listed row drives the delete, and the count is then read from the
        // table directly.
        answer(post("/action/taskEntrustController/deleteTaskEntrust").session(source).param("ID", (String) row.get("ID")));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject(
                "SELECT COUNT(*) FROM ACT_TASK_ENTRUST WHERE SOURCE_USER = 'teListSource'", Integer.class));
    }

    @Test
    public void aNewTaskOfTheWorkflowGoesToTheEntrustedUser() throws Exception {
        // The entrust exists before the flow is deployed and started, so it is in force when the
        // first task is created.
        create(signIn("teAbsent"), "teDeputy", "entrustFlow", "2020-01-01 00:00:00", "2099-01-01 00:00:00");
        // Both users hold the checker role. The candidates must have teAbsent swapped for
        // teDeputy, while tePresent stays.
        role("TE_EN_CHECKERS", "teAbsent", "tePresent");
        deploy("entrustFlow");
        start("entrustFlow", "TE-EN-1", "teEnApplicant");
        Task task = taskService.createTaskQuery().processInstanceBusinessKey("TE-EN-1").singleResult();
        Set<String> candidates = new HashSet<String>();
        for (IdentityLink link : taskService.getIdentityLinksForTask(task.getId())) {
            candidates.add(link.getUserId());
        }
        assertEquals(new HashSet<String>(Arrays.asList("teDeputy", "tePresent")), candidates);
    }

    @Test
    public void anOverlappingPeriodIsRefused() throws Exception {
        MockHttpSession source = signIn("teBusy");
        create(source, "teDeputy", "teBusyFlow", "2040-01-01 00:00:00", "2040-12-31 00:00:00");
        // The second period, 2040-06-01 to 2041-06-01, overlaps the first from June to December
        // 2040. It is refused with a message key, and teBusy keeps one row.
        Map answer = create(source, "teDeputy", "teBusyFlow", "2040-06-01 00:00:00", "2041-06-01 00:00:00");
        assertEquals(false, answer.get("success"));
        assertEquals("activiti.entruts.isExistsByTime", answer.get("code"));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject(
                "SELECT COUNT(*) FROM ACT_TASK_ENTRUST WHERE SOURCE_USER = 'teBusy'", Integer.class));
    }

    /**
     * TYPE carries the workflow key, so each entrust applies to one flow.
     */
    private Map create(MockHttpSession session, String handler, String workKey, String begin, String end) throws Exception {
        return answer(post("/action/taskEntrustController/createTaskEntrust").session(session)
                .param("HANDLE_USER", handler).param("TYPE", workKey).param("BEGIN_TIME", begin).param("END_TIME", end));
    }

}
