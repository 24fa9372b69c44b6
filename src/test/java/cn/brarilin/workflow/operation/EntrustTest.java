package cn.brarilin.workflow.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.activiti.engine.task.DelegationState;
import org.activiti.engine.task.Task;
import org.junit.Test;

/** Entrust a task to another user, turn it over to another user. */
public class EntrustTest extends BackFlowTestSupport {

    @Test
    public void theEntrustedUserHandlesTheTaskAndItReturnsToTheHandlers() throws Exception {
        start("EN-1");
        // The delegate is passed as the extra userId member. The task becomes enDelegate's with
        // delegation pending and appears in that user's to-dos.
        Map answer = operate("entrust", "bkChecker", "EN-1", ",\"userId\":\"enDelegate\"");
        assertEquals(true, answer.get("success"));
        Task check = task("EN-1");
        assertEquals("enDelegate", check.getAssignee());
        assertEquals(DelegationState.PENDING, check.getDelegationState());
        assertTrue(toDoBusinessKeys("enDelegate").contains("EN-1"));

        assertEquals(true, operate("approve", "enDelegate", "EN-1", "").get("success"));
        // The delegate's approval does not advance the record: the task stays at "check", resolved
        // and without an assignee, and the delegate's comment is typed ENTRUST_APPROVE.
        check = task("EN-1");
        assertEquals("check", check.getTaskDefinitionKey());
        assertEquals(DelegationState.RESOLVED, check.getDelegationState());
        assertNull(check.getAssignee());
        assertTrue(comments("EN-1").containsAll(Arrays.asList("entrust:bkChecker", "ENTRUST_APPROVE:enDelegate")));

        // The handler's own approval then moves the record to "review".
        operate("approve", "bkChecker", "EN-1", "");
        assertEquals("review", task("EN-1").getTaskDefinitionKey());
    }

    @Test
    public void theUserATaskIsTurnedOverToApprovesIt() throws Exception {
        start("EN-2");
        assertEquals(true, operate("turnOther", "bkChecker", "EN-2", ",\"userId\":\"enTaker\"").get("success"));
        // Turning over makes enTaker the assignee outright, and enTaker's approval moves the
        // record on with bkReviewer as the next handler.
        assertEquals("enTaker", task("EN-2").getAssignee());
        assertTrue(toDoBusinessKeys("enTaker").contains("EN-2"));

        assertEquals("bkReviewer", nextUser(operate("approve", "enTaker", "EN-2", "")));
        assertTrue(comments("EN-2").containsAll(Arrays.asList("turnOther:bkChecker", "approve:enTaker")));
    }

    @SuppressWarnings("unchecked")
    private List<Object> toDoBusinessKeys(String userId) throws Exception {
        // Business keys of the user's to-do list, in its order, read from the pending-page
        // endpoint with an empty query.
        Map answer = postJson("/workflowui/public/showAuthPendingPageInfo", signIn(userId), "{}");
        List<Map> toDoList = (List<Map>) ((Map) answer.get("data")).get("toDoList");
        return (List<Object>) (List) toDoList.stream().map(m -> m.get("businessKey")).collect(Collectors.toList());
    }

}
