/*
 * Exercises the process operations of the workflow UI over MockMvc on one deployed runFlow. A
 * one-time setup deploys it, marks the sign node with choosePeople and creates one user in each
 * role. Each test then starts its own business key, so tests share the database without sharing a
 * process instance. The small helpers post an operation with a comment derived from its name, read
 * the single open task of a key, and treat a key with no running instance as ended. The outcomes
 * are asserted on the engine's tasks, comments and variables and on the JSON replies.
 */
package cn.brarilin.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.util.List;
import java.util.Map;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.task.Comment;
import org.activiti.engine.task.Task;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * Running a process over HTTP: start, approve (all variants), refuse, revoke, who handles next and
 * now, the approval log. runFlow: apply -> check (RUN_CHECKERS) -> sign (RUN_SIGNERS) -> end.
 */
public class ProcessRunTest extends WorkflowTestSupport {

    /**
     * The flag is static because JUnit makes a new instance for each test, while the context and
     * database last for the run; deploying and inserting the roles twice would duplicate the
     * attribute and role rows.
     */
    private static boolean prepared;

    @Autowired
    private TaskService taskService;
    @Autowired
    private RuntimeService runtimeService;

    private MockHttpSession applicant;
    private MockHttpSession checker;
    private MockHttpSession signer;

    @Before
    public void prepare() {
        if (!prepared) {
            deploy("runFlow");
            // the sign node offers its role's users for choice (node attribute choosePeople)
            jdbc.update("INSERT INTO ACT_TASK_ATTRIBUTE (ID, PROCESS_ID, TAKS_DEF_KEY, ACTION, STATE) VALUES ('runAttr1', ?, 'sign', 'choosePeople', 'TRUE')",
                    repositoryService.createProcessDefinitionQuery().processDefinitionKey("runFlow").singleResult().getId());
            role("RUN_CHECKERS", "runChecker");
            role("RUN_SIGNERS", "runSigner");
            prepared = true;
        }
        // Sessions are rebuilt for every test; signIn uses MERGE, so repeating it only rewrites
        // the same staff rows.
        applicant = signIn("runApplicant");
        checker = signIn("runChecker");
        signer = signIn("runSigner");
    }

    private void start(String businessKey) throws Exception {
        start("runFlow", businessKey, "runApplicant");
    }

    /**
     * The comment sent is the operation name plus " it", for example "approve it", which the
     * approval log test reads back as fullMessage.
     */
    private Map operate(String operation, MockHttpSession session, String businessKey) throws Exception {
        return postJson("/workflowui/operation/" + operation, session,
                "{\"workKey\":\"runFlow\",\"businessKey\":\"" + businessKey + "\",\"comment\":\"" + operation + " it\"}");
    }

    /**
     * singleResult expects at most one open task per business key; runFlow is a straight line, so
     * that holds.
     */
    private Task task(String businessKey) {
        return taskService.createTaskQuery().processInstanceBusinessKey(businessKey).singleResult();
    }

    private boolean ended(String businessKey) {
        return runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(businessKey).count() == 0;
    }

    @Test
    public void startCompletesTheApplyTaskAndGivesTheNextTaskItsRoleUsers() throws Exception {
        start("RUN-START");
        Task task = task("RUN-START");
        assertEquals("check", task.getTaskDefinitionKey());
        // The new check task has the user of RUN_CHECKERS as a candidate.
        assertEquals("runChecker", taskService.getIdentityLinksForTask(task.getId()).get(0).getUserId());
        assertTrue(task.getDescription().contains("\"applyUser\":\"runApplicant\""));
        // Comments come back newest first, and the only one so far is the apply written by start.
        assertEquals("apply", taskService.getProcessInstanceComments(task.getProcessInstanceId()).get(0).getType());
        // the request's business fields are kept apart from the engine variables
        assertEquals(Integer.valueOf(1), jdbc.queryForObject(
                "SELECT COUNT(*) FROM ACT_BUSINESS_VARIABLE WHERE BUSINESS_KEY = 'RUN-START' AND NAME = 'busKey'", Integer.class));
    }

    @Test
    public void approveMovesOnUntilTheProcessEndsAndRefusesOthers() throws Exception {
        start("RUN-APPROVE");
        // The reply names the users of the next node, here sign's runSigner, under
        // data.nextTodoUserList.
        Map answer = operate("approve", checker, "RUN-APPROVE");
        List next = (List) ((Map) answer.get("data")).get("nextTodoUserList");
        assertEquals("runSigner", ((Map) next.get(0)).get("USER_ID"));
        assertEquals("sign", task("RUN-APPROVE").getTaskDefinitionKey());

        // The checker's task is gone once the process is at sign, so the same call is refused with
        // code activiti.action.taskHaveHandle.
        answer = operate("approve", checker, "RUN-APPROVE");
        assertEquals(false, answer.get("success"));
        assertEquals("activiti.action.taskHaveHandle", answer.get("code"));

        // The instance id is read before the last approve, because task() finds nothing once the
        // process has ended.
        String processInstanceId = task("RUN-APPROVE").getProcessInstanceId();
        operate("approve", signer, "RUN-APPROVE");
        assertTrue(ended("RUN-APPROVE"));
        // Index 0 is the newest comment, the signer's approve that ended the process.
        Comment last = taskService.getProcessInstanceComments(processInstanceId).get(0);
        assertEquals("approve", last.getType());
        assertEquals("runSigner", last.getUserId());
    }

    @Test
    public void approveVariants() throws Exception {
        start("RUN-AND-END");
        // approveAndEnd ends the process straight from check, skipping sign.
        operate("approveAndEnd", checker, "RUN-AND-END");
        assertTrue(ended("RUN-AND-END"));

        start("RUN-INSTEAD");
        // The signer is not a candidate of check, yet insteadApprove completes it and the process
        // moves on to sign.
        operate("insteadApprove", signer, "RUN-INSTEAD");
        assertEquals("sign", task("RUN-INSTEAD").getTaskDefinitionKey());

        start("RUN-SECRETARY");
        // Acting for the user named in otherOperatorUserId, the signer completes the checker's
        // task.
        postJson("/workflowui/operation/approveSecretary", signer,
                "{\"workKey\":\"runFlow\",\"businessKey\":\"RUN-SECRETARY\",\"otherOperatorUserId\":\"runChecker\"}");
        assertEquals("sign", task("RUN-SECRETARY").getTaskDefinitionKey());
        // naming nobody, the signed-in user acts in their own name, so one who is no handler is refused
        start("RUN-SECRETARY-SELF");
        Map answer = postJson("/workflowui/operation/approveSecretary", signer,
                "{\"workKey\":\"runFlow\",\"businessKey\":\"RUN-SECRETARY-SELF\"}");
        assertEquals(false, answer.get("success"));
        assertEquals("check", task("RUN-SECRETARY-SELF").getTaskDefinitionKey());

        start("RUN-REPLACE");
        // replaceApproveAndEnd, also called by the non-handler signer, ends the process.
        operate("replaceApproveAndEnd", signer, "RUN-REPLACE");
        assertTrue(ended("RUN-REPLACE"));

        // a JSON body carries several keys as a list
        start("RUN-BATCH-1");
        start("RUN-BATCH-2");
        // Both processes are at check, and one call moves each to sign. businessKeys and
        // taskDefKeys line up by position.
        postJson("/workflowui/public/batchAgree", checker, "{\"processKey\":\"runFlow\",\"businessKeys\":[\"RUN-BATCH-1\",\"RUN-BATCH-2\"],"
                + "\"taskDefKeys\":[\"check\",\"check\"],\"comment\":\"ok\"}");
        assertEquals("sign", task("RUN-BATCH-1").getTaskDefinitionKey());
        assertEquals("sign", task("RUN-BATCH-2").getTaskDefinitionKey());
    }

    @Test
    public void refuseEndsTheProcess() throws Exception {
        start("RUN-REFUSE");
        operate("refuse", checker, "RUN-REFUSE");
        assertTrue(ended("RUN-REFUSE"));

        start("RUN-BATCH-NO");
        // Here businessKeys and taskDefKeys are plain strings for a single key, and batchDisagree
        // ends that process as refuse does.
        postJson("/workflowui/public/batchDisagree", checker,
                "{\"processKey\":\"runFlow\",\"businessKeys\":\"RUN-BATCH-NO\",\"taskDefKeys\":\"check\",\"comment\":\"no\"}");
        assertTrue(ended("RUN-BATCH-NO"));
    }

    @Test
    public void revokeDeletesTheRunningProcess() throws Exception {
        start("RUN-REVOKE");
        // The applicant revokes while the process waits at check, and the running instance is
        // removed.
        operate("revoke", applicant, "RUN-REVOKE");
        assertTrue(ended("RUN-REVOKE"));
    }

    @Test
    public void whoHandlesNextAndNow() throws Exception {
        start("RUN-WHO");
        // Asked by the checker at check, data.userListMap offers one entry per next node; for
        // sign, that is its id and its role users.
        Map next = (Map) postJson("/workflowui/public/getNextStepInfo", checker,
                "{\"workKey\":\"runFlow\",\"businessKey\":\"RUN-WHO\"}").get("data");
        Map choice = (Map) ((List) next.get("userListMap")).get(0);
        assertEquals("sign", choice.get("activityId"));
        assertEquals("runSigner", ((Map) ((List) choice.get("userList")).get(0)).get("USER_ID"));

        List nodeUsers = (List) postJson("/workflowui/public/getNextNodeUsers", checker,
                "{\"workKey\":\"runFlow\",\"businessKey\":\"RUN-WHO\"}").get("data");
        // the ids a caller sends back in activitiUser, the names beside them
        Map nodeUser = (Map) ((List) ((Map) nodeUsers.get(0)).get("userList")).get(0);
        assertEquals("runSigner", nodeUser.get("USER_ID"));
        assertEquals("runSigner name", nodeUser.get("USER_ID_NAME"));

        // The handler now is read with GET query parameters, not a JSON body; it is the checker at
        // check.
        List now = (List) answer(get("/workflowui/public/getCurrentUserInfo").param("processKey", "runFlow")
                .param("businessKey", "RUN-WHO").session(checker)).get("data");
        assertEquals("runChecker", ((Map) now.get(0)).get("userId"));

        // processInstanceId is sent empty, so the business key and workKey locate the process.
        // Each userList entry maps a node id to its handler's name.
        Map info = (Map) answer(get("/workflow/diagram/showWorkFlowUserInfo").param("processInstanceId", "")
                .param("businessKey", "RUN-WHO").param("workKey", "runFlow").session(checker)).get("data");
        assertEquals("runChecker name", ((Map) ((List) info.get("userList")).get(0)).get("check"));
    }

    @Test
    public void approvalLogListsEachStepNewestFirst() throws Exception {
        start("RUN-LOG");
        operate("approve", checker, "RUN-LOG");
        // After start and one approve, the log holds two entries, newest first: the checker's
        // approve with its comment and name, then the apply.
        List log = (List) ((Map) postJson("/workflowui/public/getAuthLog", checker,
                "{\"businessId\":\"RUN-LOG\",\"processKey\":\"runFlow\"}").get("data")).get("logList");
        assertEquals(2, log.size());
        assertEquals("approve", ((Map) log.get(0)).get("type"));
        assertEquals("approve it", ((Map) log.get(0)).get("fullMessage"));
        assertEquals("runChecker name", ((Map) log.get(0)).get("userName"));
        assertEquals("apply", ((Map) log.get(1)).get("type"));
    }

}
