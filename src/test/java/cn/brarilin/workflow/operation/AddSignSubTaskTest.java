/*
 * Exercises add-sign sub-tasks created under the "review" task of backFlow. startAtReview starts a
 * record and has bkChecker approve it, and createSubTask then adds sub-tasks as bkReviewer. The
 * sub-task endpoints are called as the assignees, the department head or the reviewer. Sub-tasks
 * are found by assignee with singleResult, so each test gives its sub-tasks users who hold no
 * other open task. Separate business keys keep the records apart.
 */
package cn.brarilin.workflow.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Add-sign sub-tasks under the review task, and taking them back (reback). */
public class AddSignSubTaskTest extends BackFlowTestSupport {

    @Test
    @SuppressWarnings("unchecked")
    public void theParentIsApprovedOnlyWhenNoSubTaskIsOpen() throws Exception {
        String parent = startAtReview("AS-1");
        // Two comma-separated user ids give two sub-tasks; both are answered in "data" and both
        // sit under the parent.
        Map created = createSubTask("createSubTask", parent, "AS-1", "asUser1,asUser2");
        assertEquals(2, ((List) created.get("data")).size());
        assertEquals(2, taskService.getSubTasks(parent).size());
        // A repeated request for asUser1 creates no further sub-task, and the answer's list is
        // empty.
        assertEquals(0, ((List) createSubTask("createSubTask", parent, "AS-1", "asUser1").get("data")).size());

        Map open = postJson("/workflowui/public/getAuthSubTasks", signIn("bkReviewer"), "{\"workKey\":\"backFlow\",\"businessKey\":\"AS-1\"}");
        // The open list starts with asUser1's sub-task and names the review task as its parent.
        List<Map> openList = (List<Map>) ((Map) open.get("data")).get("toDoList");
        assertEquals("asUser1", openList.get(0).get("assignee"));
        assertEquals(parent, openList.get(0).get("parentTaskId"));

        // The parent cannot be approved while sub-tasks are open: the answer is unsuccessful and
        // carries the open-tasks message.
        Map refused = operate("approve", "bkReviewer", "AS-1", "");
        assertEquals(false, refused.get("success"));
        assertEquals("有未完成的审批任务！", refused.get("info"));

        String sub1 = subTaskOf("asUser1");
        String sub2 = subTaskOf("asUser2");
        // Only the assignee may complete a sub-task: asUser2 is refused on asUser1's, and asUser1
        // succeeds.
        assertEquals("当前用户无权执行此任务", authSubTask("asUser2", sub1).get("info"));
        assertEquals(true, authSubTask("asUser1", sub1).get("success"));
        Map done = postJson("/workflowui/public/getAuthedSubTasks", signIn("bkReviewer"),
                "{\"parentTaskId\":\"" + parent + "\",\"businessKey\":\"AS-1\"}");
        // After completion, asUser1's sub-task appears first in the parent's handled list.
        assertEquals(sub1, ((List<Map>) ((Map) done.get("data")).get("toDoList")).get(0).get("taskId"));

        // asUser2 may not delete its own sub-task, while the reviewer may. The answer echoes the
        // id, the task is gone and its attribute rows are removed.
        assertEquals("没有删除权限。", deleteSubTask("asUser2", sub2).get("info"));
        Map deleted = deleteSubTask("bkReviewer", sub2);
        assertEquals(sub2, ((Map) deleted.get("data")).get("id"));
        assertNull(taskService.createTaskQuery().taskId(sub2).singleResult());
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM ACT_SUBTASK_ATTRIBUTE WHERE TASK_ID = ?", Integer.class, sub2));

        // With one sub-task done and the other deleted, none is open, so the approval now passes
        // and names bkSigner as the next handler.
        assertEquals("bkSigner", nextUser(operate("approve", "bkReviewer", "AS-1", "")));
    }

    @Test
    public void subTasksOfADepartmentAndByParentTask() throws Exception {
        // The org unit's CHARGE_MAN becomes the candidate of the department sub-task, which is why
        // the query by candidate asDeptHead finds it.
        jdbc.update("INSERT INTO HR_ORG_UNIT (ID, NAME, CHARGE_MAN) VALUES ('asDept', 'Add-sign dept', 'asDeptHead')");
        String parent = startAtReview("AS-2");
        createSubTask("createSubTaskCandidateUser", parent, "AS-2", "asDept");
        String deptTask = taskService.createTaskQuery().taskCandidateUser("asDeptHead").singleResult().getId();
        assertEquals(parent, taskService.createTaskQuery().taskId(deptTask).singleResult().getParentTaskId());
        assertEquals(true, postJson("/workflowui/operation/authSubTaskByCandidateUser", signIn("asDeptHead"), "{\"taskId\":\""
                + deptTask + "\",\"processKey\":\"backFlow\",\"businessId\":\"AS-2\",\"comment\":\"ok\"}").get("success"));

        createSubTask("createSubTask", parent, "AS-2", "asUser3");
        // Completing by parent task id reaches asUser3's sub-task through the parent; afterwards
        // no sub-task of the parent remains.
        assertEquals(true, postJson("/workflowui/operation/authSubTaskByParentTaskId", signIn("asUser3"), "{\"parentTaskId\":\""
                + parent + "\",\"processKey\":\"backFlow\",\"businessId\":\"AS-2\",\"comment\":\"ok\"}").get("success"));
        assertEquals(0, taskService.getSubTasks(parent).size());
        // Both completions leave approve comments under their users.
        assertTrue(comments("AS-2").containsAll(Arrays.asList("approve:asDeptHead", "approve:asUser3")));
    }

    @Test
    public void rebackTakesBackSubTasksAndThenTheParent() throws Exception {
        String parent = startAtReview("AS-3");
        createSubTask("createSubTask", parent, "AS-3", "asUser4,asUser5");
        String sub4 = subTaskOf("asUser4");
        String sub5 = subTaskOf("asUser5");
        // reback and rebackSubTask each take back a sub-task when its assignee calls them;
        // afterwards the parent has none.
        assertEquals(true, reback("reback", "asUser4", sub4, "AS-3").get("success"));
        assertEquals(true, reback("rebackSubTask", "asUser5", sub5, "AS-3").get("success"));
        assertEquals(0, taskService.getSubTasks(parent).size());

        // With no sub-task open, reback on the parent by the reviewer leaves the record at "sign",
        // and every step left a reback comment.
        assertEquals(true, reback("reback", "bkReviewer", parent, "AS-3").get("success"));
        assertEquals("sign", task("AS-3").getTaskDefinitionKey());
        assertTrue(comments("AS-3").containsAll(Arrays.asList("reback:asUser4", "reback:asUser5", "reback:bkReviewer")));
    }

    private String startAtReview(String businessKey) throws Exception {
        // start and then the checker's approval move the record from "check" to "review". task()
        // skips sub-tasks, so the id returned is the review task's.
        start(businessKey);
        operate("approve", "bkChecker", businessKey, "");
        return task(businessKey).getId();
    }

    private Map createSubTask(String operation, String parent, String businessKey, String userIds) throws Exception {
        // Each request is made as bkReviewer with the sub-task key "addSign". userIds is passed
        // through as one comma-separated string, or as an org unit id for the candidate variant.
        return postJson("/workflowui/operation/" + operation, signIn("bkReviewer"), "{\"parentTaskId\":\"" + parent
                + "\",\"userIds\":\"" + userIds + "\",\"taskKey\":\"addSign\",\"taskName\":\"Add sign\",\"processKey\":\"backFlow\",\"businessId\":\""
                + businessKey + "\"}");
    }

    private String subTaskOf(String userId) {
        // Fails the test if the user has no open task or more than one.
        return taskService.createTaskQuery().taskAssignee(userId).singleResult().getId();
    }

    private Map authSubTask(String userId, String taskId) throws Exception {
        // businessId is fixed to "AS-1", so this helper fits only the first test's record.
        return postJson("/workflowui/operation/authSubTask", signIn(userId), "{\"taskId\":\"" + taskId
                + "\",\"processKey\":\"backFlow\",\"businessId\":\"AS-1\",\"comment\":\"ok\"}");
    }

    private Map deleteSubTask(String userId, String taskId) throws Exception {
        // Deletion is requested as the given user, so the same call checks both a refusal and a
        // permitted deletion.
        return postJson("/workflowui/public/deleteSubTask", signIn(userId), "{\"taskId\":\"" + taskId + "\"}");
    }

    /** A handler (otherOperatorUserId) takes back a task of the record, signed in as himself. */
    private Map reback(String operation, String userId, String taskId, String businessKey) throws Exception {
        // The extra members start with a comma because operate appends them right after its
        // comment member. taskId picks the sub-task or parent to take back.
        return operate(operation, userId, businessKey, ",\"taskId\":\"" + taskId + "\",\"otherOperatorUserId\":\"" + userId + "\"");
    }

}
