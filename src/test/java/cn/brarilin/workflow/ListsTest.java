package cn.brarilin.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.brarilin.system.web.RequestContextFilter;
import cn.brarilin.workflow.common.service.WorkDoTaskService;
import cn.brarilin.workflow.common.service.WorkService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.TaskService;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * To-do and done lists, the admin view and the module catalogue over three "listFlow" processes
 * of lstApplicant: LST-2 and LST-3 wait for lstChecker, LST-1 (checked) waits for lstSigner, LST-4
 * waits at the applicant's "apply" step.
 */
public class ListsTest extends WorkflowTestSupport {

    private static final String PUBLIC = "/workflowui/public/";
    /**
     * This flag is static because JUnit builds a new instance for each test. The processes must
     * therefore survive in the database between tests.
     */
    private static boolean started;

    @Autowired
    private WorkService workService;
    @Autowired
    private WorkDoTaskService workDoTaskService;
    @Autowired
    private TaskService taskService;

    private MockHttpSession checker;
    private MockHttpSession signer;

    @Before
    public void startThreeProcesses() throws Exception {
        // The sessions are made before the guard, so every fresh instance has them.
        checker = signIn("lstChecker");
        signer = signIn("lstSigner");
        if (started) {
            return;
        }
        started = true;
        deploy("listFlow");
        role("LIST_CHECKERS", "lstChecker");
        role("LIST_SIGNERS", "lstSigner");
        // One request carries the applicant's session for all four starts.
        MockHttpServletRequest applicant = new MockHttpServletRequest();
        applicant.setSession(signIn("lstApplicant"));
        // the description of each task keeps the variables the flow's title names
        jdbc.update("INSERT INTO ACT_CONFIG_VALUE (ID, WORKFLOW_KEY, CONFIG_ITEM_KEY, CONFIG_ITEM_VALUE) "
                + "VALUES ('lstTitle', 'listFlow', 'sys_msg_will_approve_list', '#title#')");
        // LST-1 to LST-4 are started in order, and each gets the title Paper i.
        for (int i = 1; i <= 4; i++) {
            // a business module starts its flow with its own fields, inside its own request;
            // LST-4 stays at the applicant's own "apply" step
            Map<String, Object> title = new HashMap<String, Object>();
            title.put("title", "Paper " + i);
            if (i == 4) {
                title.put("isBreakFirstStep", "false");
            }
            String businessKey = "LST-" + i;
            // RequestContextFilter sets the request context around the start. The lambda is the
            // filter chain, so startWorkProcess runs while that context is set.
            new RequestContextFilter().doFilter(applicant, new MockHttpServletResponse(), (request, response) ->
                    workService.startWorkProcess("listFlow", "-1", businessKey, title, "lstApplicant"));
        }
        // Approving LST-1 as checker moves it on to the sign step. This is why the signer has it
        // pending and the checker has it in the done list.
        Map answer = postJson("/workflowui/operation/approve", checker,
                "{\"workKey\":\"listFlow\",\"businessKey\":\"LST-1\",\"comment\":\"ok\"}");
        assertEquals(true, answer.get("success"));
    }

    @Test
    public void pendingListsShowTheSignedInUsersTasks() throws Exception {
        String body = "{\"processKey\":\"listFlow\",\"processKeys\":[\"listFlow\"]}";
        // The later-started LST-3 is expected before LST-2.
        assertEquals(Arrays.asList("LST-3", "LST-2"), keys(postJson(PUBLIC + "showAuthPendingPageInfo", checker, body)));
        Map signerList = postJson(PUBLIC + "showAuthPendingPageInfo", signer, body);
        assertEquals(Arrays.asList("LST-1"), keys(signerList));
        Map item = toDoList(signerList).get(0);
        // The html field is the configured #title# text filled with the title variable.
        assertEquals("Paper 1", item.get("html"));
        assertEquals("sign", item.get("taskKey"));
        assertEquals("lstApplicant name", item.get("APPLY_USER"));
        assertEquals("/list/approve", ((Map) item.get("formKey")).get("URL"));

        Map newList = postJson(PUBLIC + "showAuthPendingPageInfoNew", signer, body);
        String taskId = taskService.createTaskQuery().processInstanceBusinessKey("LST-1").singleResult().getId();
        assertEquals(taskId, toDoList(newList).get(0).get("taskId"));
        assertEquals("approved", ((Map) toDoList(newList).get(0).get("flowMsgMap")).get("approveMsg"));
        assertEquals(Arrays.asList("LST-3", "LST-2"), keys(postJson(PUBLIC + "showAuthPendingPageInfoNew", checker, body)));
        assertEquals(Arrays.asList("LST-3", "LST-2"), keys(postJson(PUBLIC + "showAuthPendingPageInfoOdKeys", checker, body)));
        // otherUserId lists another user's pending tasks, here the signer's LST-1.
        assertEquals(Arrays.asList("LST-1"), keys(postJson(PUBLIC + "showAuthPendingPageInfoOdKeys", checker,
                "{\"processKeys\":[\"listFlow\"],\"otherUserId\":\"lstSigner\"}")));
    }

    @Test
    public void pendingListPagesAndFilters() throws Exception {
        // In the order LST-3, LST-2, page 2 of size 1 yields LST-2 and page 1 yields LST-3.
        assertEquals(Arrays.asList("LST-2"), keys(postJson(PUBLIC + "showAuthPendingPageInfo", checker,
                "{\"processKey\":\"listFlow\",\"currentPage\":2,\"pageSize\":1}")));
        assertEquals(Arrays.asList("LST-3"), keys(postJson(PUBLIC + "showAuthPendingPageInfoNew", checker,
                "{\"processKey\":\"listFlow\",\"currentPage\":1,\"pageSize\":1}")));
        // TITLE narrows the list to the process titled Paper 3.
        assertEquals(Arrays.asList("LST-3"), keys(postJson(PUBLIC + "showAuthPendingPageInfo", checker,
                "{\"processKey\":\"listFlow\",\"TITLE\":\"Paper 3\"}")));
        // the applicant filter takes the whole user id, not its beginning
        assertEquals(Collections.emptyList(), keys(postJson(PUBLIC + "showAuthPendingPageInfo", checker,
                "{\"processKey\":\"listFlow\",\"createId\":\"lstApp\"}")));
        // The full applicant id matches both of the checker's processes, while an unrelated id
        // yields none.
        assertEquals(Arrays.asList("LST-3", "LST-2"), keys(postJson(PUBLIC + "showAuthPendingPageInfoNew", checker,
                "{\"processKey\":\"listFlow\",\"createId\":\"lstApplicant\"}")));
        assertEquals(Collections.emptyList(), keys(postJson(PUBLIC + "showAuthPendingPageInfoNew", checker,
                "{\"processKey\":\"listFlow\",\"createId\":\"lstSigner\"}")));
        // time1 and time2 bound the date filter by day. A range of today holds both processes, and
        // a range in 2000 holds none.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(Arrays.asList("LST-3", "LST-2"), keys(postJson(PUBLIC + "showAuthPendingPageInfo", checker,
                "{\"processKey\":\"listFlow\",\"time1\":\"" + today + "\",\"time2\":\"" + today + "\"}")));
        assertEquals(Collections.emptyList(), keys(postJson(PUBLIC + "showAuthPendingPageInfo", checker,
                "{\"processKey\":\"listFlow\",\"time1\":\"2000-01-01\",\"time2\":\"2000-01-31\"}")));
    }

    @Test
    public void aFlowWithoutAQuickMenuIsListedToo() throws Exception {
        // bareFlow has no quick menu entry, yet its task must still reach its checker.
        deploy("bareFlow");
        role("BARE_CHECKERS", "lstBareChecker");
        start("bareFlow", "LST-BARE", "lstApplicant");
        assertEquals(Arrays.asList("LST-BARE"), keys(postJson(PUBLIC + "showAuthPendingPageInfo", signIn("lstBareChecker"),
                "{\"processKey\":\"bareFlow\"}")));
    }

    @Test
    public void todoCountsPerFlow() throws Exception {
        // The applicant's entry counts LST-4 at its apply step, and its URL appends the title in
        // brackets.
        Map mine = flow(postJson(PUBLIC + "getAllTodos", signIn("lstApplicant"), "{}"), "PROCESS_ID");
        assertEquals("My list applications", mine.get("TODO_NAME"));
        assertEquals("/list/apply(Paper 4)", mine.get("URL"));
        assertEquals("1", mine.get("AMOUNT"));
        Map todos = postJson(PUBLIC + "getAllTodos", checker, "{}");
        // The checker has LST-2 and LST-3 and the signer has LST-1; AMOUNT comes back as text.
        assertEquals("2", flow(todos, "PROCESS_ID").get("AMOUNT"));
        assertEquals("List flow", flow(todos, "PROCESS_ID").get("TODO_NAME"));
        assertEquals("1", flow(postJson(PUBLIC + "getAllTodos", signer, "{}"), "PROCESS_ID").get("AMOUNT"));
        assertEquals("cis-menu-sign", flow(postJson(PUBLIC + "getAuthList", checker, "{}"), "PROCESS_ID").get("ICON_PIC"));
        assertEquals("2", flow(postJson(PUBLIC + "getAuthListGroup", checker, "{}"), "WORKKEY").get("COUNT"));
        // This GET endpoint reports the signer's single listFlow task under type MyWaiting.
        Map types = answer(get("/workflowui/queryMyToDoWorkBusinessTypeList").session(signer));
        assertEquals("1", flow(types, "processId").get("count"));
        assertEquals("MyWaiting", flow(types, "processId").get("type"));
        Map approveList = (Map) postJson(PUBLIC + "getApproveList", checker, "{\"addAll\":true}").get("data");
        List<Map> flows = (List<Map>) approveList.get("returnlist");
        // With addAll true, the first entry has an empty workKey and comes ahead of the flows.
        assertEquals("", flows.get(0).get("workKey"));
        assertTrue(flows.toString(), flows.stream().anyMatch(m -> "listFlow".equals(m.get("workKey"))
                && "List flow".equals(m.get("name"))));
    }

    @Test
    public void doneListsShowWhatTheUserHandled() throws Exception {
        String body = "{\"processKey\":\"listFlow\",\"processKeys\":[\"listFlow\"]}";
        // Only the checker has completed a Check task, on LST-1, so the done list holds one row
        // and the signer's is empty.
        Map done = postJson(PUBLIC + "showAuthEndPageInfoOd", checker, body);
        assertEquals(1, toDoList(done).size());
        assertEquals("Check", toDoList(done).get(0).get("taskName"));
        assertEquals("Paper 1", toDoList(done).get(0).get("html"));
        assertEquals("/list/detail", ((Map) toDoList(done).get(0).get("formKey")).get("URL"));
        assertEquals(1, toDoList(postJson(PUBLIC + "showAuthEndPageInfoOdKeys", checker, body)).size());
        assertEquals(0, toDoList(postJson(PUBLIC + "showAuthEndPageInfoOd", signer, body)).size());
        assertEquals("1", flow(postJson(PUBLIC + "getEndAuthListGroup", checker, "{}"), "WORKKEY").get("COUNT"));
        Map endList = flow(postJson(PUBLIC + "getEndAuthList", checker, "{}"), "WORKKEY");
        assertEquals("List flow", endList.get("NAME"));
        assertEquals("1", endList.get("COUNT"));
    }

    @Test
    public void adminSeesWaitingApprovalsOfTheOrg() throws Exception {
        // The admin sees every waiting process of the flow, whoever holds it, in the order LST-1,
        // LST-3, LST-2.
        Map all = postJson(PUBLIC + "adminApprove", signIn("lstAdmin"),
                "{\"processKey\":\"listFlow\",\"approveStatus\":\"waitApprove\"}");
        assertEquals(Arrays.asList("LST-1", "LST-3", "LST-2"), keys(all));
        assertEquals("lstApplicant name", toDoList(all).get(0).get("startUser_NAME"));
        // applyId lstChecker leaves two processes. Page 2 of size 1 yields LST-2, while totalCount
        // still counts both.
        Map page = postJson(PUBLIC + "adminApprove", signIn("lstAdmin"), "{\"processKey\":\"listFlow\","
                + "\"approveStatus\":\"waitApprove\",\"applyId\":\"lstChecker\",\"currentPage\":2,\"pageSize\":1}");
        assertEquals(Arrays.asList("LST-2"), keys(page));
        assertEquals(2, ((Number) page.get("totalCount")).intValue());
    }

    @Test
    public void moduleCatalogue() throws Exception {
        // The flows are inserted against their ORDER_S, so the expected listFlow-then-lstOther
        // order shows the list sorts by ORDER_S.
        jdbc.update("INSERT INTO ACT_CONFIG_MODULE (ID, MODULE_TYPE, MODULE_NAME, ORDER_S) VALUES ('lstMod', 'LSTMOD', 'Lists', 1)");
        jdbc.update("INSERT INTO ACT_CONFIG_MODULE_FLOW (ID, MODULE_ID, FLOW_NAME, FLOW_KEY, ORDER_S) VALUES ('lstMf2', 'lstMod', 'Other', 'lstOther', 2)");
        jdbc.update("INSERT INTO ACT_CONFIG_MODULE_FLOW (ID, MODULE_ID, FLOW_NAME, FLOW_KEY, ORDER_S) VALUES ('lstMf1', 'lstMod', 'List flow', 'listFlow', 1)");
        List<Map> modules = returnlist(postJson(PUBLIC + "getWorkModuleList", checker, "{}"));
        assertTrue(modules.toString(), modules.stream().anyMatch(m -> "lstMod".equals(m.get("ID")) && "Lists".equals(m.get("MODULE_NAME"))));
        List<Map> flows = returnlist(postJson(PUBLIC + "getWorkModuleFlowList", checker, "{\"moduleId\":\"lstMod\"}"));
        assertEquals(Arrays.asList("listFlow", "lstOther"), column(flows, "FLOW_KEY"));
        flows = returnlist(postJson(PUBLIC + "getModuleFlowListByModuleType", checker, "{\"moduleType\":\"LSTMOD\"}"));
        assertEquals(Arrays.asList("listFlow", "lstOther"), column(flows, "FLOW_KEY"));
        // The lower-case module type still matches LSTMOD and counts the checker's two pending
        // listFlow tasks; lstOther has none.
        assertEquals(2, workDoTaskService.getCurrentUserTodoNumByModuleType("lstChecker", "lstmod").intValue());
    }

    @Test
    public void waitingTasksOfOneFlowJoinTheirExecution() {
        // Returns the keys of the checker's waiting listFlow tasks, with the later-started first.
        assertEquals(Arrays.asList("LST-3", "LST-2"), workDoTaskService.getBusinessKeyByWaitingTasks("listFlow", "lstChecker"));
    }

    private static List<Map> toDoList(Map answer) {
        return (List<Map>) ((Map) answer.get("data")).get("toDoList");
    }

    private static List<String> keys(Map answer) {
        return column(toDoList(answer), "businessKey");
    }

    private static List<Map> returnlist(Map answer) {
        return (List<Map>) ((Map) answer.get("data")).get("returnlist");
    }

    private static List<String> column(List<Map> rows, String column) {
        List<String> values = new ArrayList<String>();
        for (Map row : rows) {
            values.add((String) row.get(column));
        }
        return values;
    }

    /** The one entry of the answer's data list for listFlow. */
    private static Map flow(Map answer, String keyColumn) {
        for (Map row : (List<Map>) answer.get("data")) {
            if ("listFlow".equals(row.get(keyColumn))) {
                return row;
            }
        }
        // The whole answer goes into the failure message so a missing entry can be diagnosed.
        throw new AssertionError("no listFlow entry in " + answer);
    }

}
