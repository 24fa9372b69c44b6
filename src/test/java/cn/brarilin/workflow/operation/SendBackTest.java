/*
 * Checks the send-back operations of backFlow and what they leave behind. back and backNew return
 * the record to the applicant, backUpFlow to the previous handler, and freeBackFlow to a chosen
 * earlier task. The tests then look at the open task, the next handler named in the answer, the
 * comments, the history, and the text logOf returns for to-do and appendix notices. Each test uses
 * its own business key.
 */
package cn.brarilin.workflow.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.activiti.engine.task.Task;
import org.junit.Test;

/** Send back to the applicant, to the previous task, to a chosen task; the to-dos and comments they leave. */
public class SendBackTest extends BackFlowTestSupport {

    @Test
    public void backGoesToTheApplicantWhoseResubmissionContinuesTheInstance() throws Exception {
        start("SB-1");
        // The instance id is kept to show that the resubmission reuses it.
        String instance = task("SB-1").getProcessInstanceId();
        Map answer = operate("back", "bkChecker", "SB-1", "");
        assertEquals(true, answer.get("success"));
        // Sending back from "check" names the applicant as the next handler and leaves an "apply"
        // task assigned to bkApplicant.
        assertEquals("bkApplicant", nextUser(answer));
        Task apply = task("SB-1");
        assertEquals("apply", apply.getTaskDefinitionKey());
        assertEquals("bkApplicant", apply.getAssignee());
        assertTrue(comments("SB-1").contains("back:bkChecker"));

        // Resubmitting through start puts the record back at "check" in the same process instance.
        start("SB-1");
        assertEquals("check", task("SB-1").getTaskDefinitionKey());
        assertEquals(instance, task("SB-1").getProcessInstanceId());

        // backNew: a secretary sends back in the handler's name
        answer = operate("backNew", "bkSecretary", "SB-1", ",\"otherOperatorUserId\":\"bkChecker\"");
        assertEquals("bkApplicant", nextUser(answer));
        assertEquals("apply", task("SB-1").getTaskDefinitionKey());
    }

    @Test
    public void approveMarksTheHandlersToDoAsHandled() throws Exception {
        start("SB-4");
        // The approval must log that bkChecker's to-do was marked handled by bkChecker; the whole
        // text is passed as the failure message.
        String approved = logOf(() -> operate("approve", "bkChecker", "SB-4", ""));
        assertTrue(approved, approved.contains("TODO HANDLED for bkChecker by bkChecker type backFlow"));
    }

    @Test
    public void backSendsTheApplicantAToDo() throws Exception {
        start("SB-5");
        // Sending back logs a to-do from the checker to the applicant under the "My applications"
        // title, with the list url /apply/list.
        String sentBack = logOf(() -> operate("back", "bkChecker", "SB-5", ""));
        assertTrue(sentBack, sentBack.contains("TODO from bkChecker to bkApplicant type backFlow (My applications): "
                + "您有一条“My applications”被退回 /apply/list"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aVoiceCommentIsLinkedAndShownAsAPlayer() throws Exception {
        start("SB-6");
        // A comment starting with "AUDIO:" names appendix ids, here a1 and a2, which are linked to
        // the comment table under the business key.
        String voice = logOf(() -> postJson("/workflowui/operation/approve", signIn("bkChecker"),
                "{\"workKey\":\"backFlow\",\"businessKey\":\"SB-6\",\"comment\":\"AUDIO:a1,a2\"}"));
        assertTrue(voice, voice.contains("APPENDIX [a1, a2] linked to ACT_HI_COMMENT SB-6"));
        List<Map> log = (List<Map>) ((Map) postJson("/workflowui/public/getAuthLog", signIn("bkApplicant"),
                "{\"businessId\":\"SB-6\",\"processKey\":\"backFlow\"}").get("data")).get("logList");
        // In the log, the comment's full message is replaced by an audio player tag keyed by the
        // business key.
        assertEquals("<conow-audio-player audio-id=\"SB-6\" table-name='ACT_HI_COMMENT' theme='2'>",
                log.get(0).get("fullMessage"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void backUpFlowReturnsToThePreviousHandler() throws Exception {
        start("SB-2");
        // From "check", the first task after "apply", backUpFlow is refused with this code.
        Map refused = operate("backUpFlow", "bkChecker", "SB-2", "");
        assertEquals("activiti.action.backupflowtoapplyid", refused.get("code"));

        operate("approve", "bkChecker", "SB-2", "");
        Map history = postJson("/workflowui/public/showHistoryActivities", signIn("bkReviewer"),
                "{\"taskId\":\"" + task("SB-2").getId() + "\"}");
        List<Map> passed = (List<Map>) ((Map) history.get("data")).get("hisActivity");
        // The history seen from "review" lists the passed activities as id:name, apply then check.
        assertEquals(Arrays.asList("apply:Apply", "check:Check"), passed.stream()
                .map(a -> a.get("activityId") + ":" + a.get("activityName")).collect(Collectors.toList()));

        // From "review", backUpFlow returns the record to "check", assigned to its earlier handler
        // bkChecker.
        assertEquals(true, operate("backUpFlow", "bkReviewer", "SB-2", "").get("success"));
        Task check = task("SB-2");
        assertEquals("check", check.getTaskDefinitionKey());
        assertEquals("bkChecker", check.getAssignee());
    }

    @Test
    public void freeBackFlowReturnsToTheChosenTask() throws Exception {
        start("SB-3");
        operate("approve", "bkChecker", "SB-3", "");
        operate("approve", "bkReviewer", "SB-3", "");
        // freeBackFlow refuses "apply" as a target with this code, while "check" is accepted
        // below.
        Map refused = operate("freeBackFlow", "bkSigner", "SB-3", ",\"freeReturnActivityId\":\"apply\"");
        assertEquals("activiti.action.notFoundBackActivitiId", refused.get("code"));

        Map answer = operate("freeBackFlow", "bkSigner", "SB-3", ",\"freeReturnActivityId\":\"check\"");
        // The answer names check's handler as the next user, and the comment is typed free_back.
        assertEquals("bkChecker", nextUser(answer));
        assertEquals("check", task("SB-3").getTaskDefinitionKey());
        assertTrue(comments("SB-3").contains("free_back:bkSigner"));
    }

}
