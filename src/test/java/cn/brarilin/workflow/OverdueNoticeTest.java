package cn.brarilin.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import cn.brarilin.system.scheduler.BaseScheduler;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The scheduled overdue-task notice: a to-do whose node names todoOutTimeDay is mailed to each of
 * its candidates on the day that is its create time plus that many days.
 */
public class OverdueNoticeTest extends WorkflowTestSupport {

    @Autowired
    private BaseScheduler overdueNotice;

    @Test
    public void aToDoDueTodayIsMailedToEachCandidateAndOneDueLaterIsNot() throws Exception {
        deploy("overdueFlow");
        role("OV_TODAY", "ovAnna", "ovBen");
        role("OV_LATER", "ovCarl");
        for (String user : new String[] {"ovAnna", "ovBen", "ovCarl"}) {
            signIn(user);
            // signIn first creates the HR_STAFF_INFO row, so this UPDATE has a row to change.
            jdbc.update("UPDATE HR_STAFF_INFO SET MAIL = ? WHERE ID = ?", user + "@mail", user);
        }
        String definition = repositoryService.createProcessDefinitionQuery().processDefinitionKey("overdueFlow")
                .singleResult().getId();
        // Both rows use the definition id and a node key, and STATE holds the day count: node
        // today has 0 and is due now, node later has 2 and is not.
        jdbc.update("INSERT INTO ACT_TASK_ATTRIBUTE (ID, PROCESS_ID, TAKS_DEF_KEY, ACTION, STATE) VALUES "
                + "('ovToday', ?, 'today', 'todoOutTimeDay', '0'), ('ovLater', ?, 'later', 'todoOutTimeDay', '2')",
                definition, definition);
        start("overdueFlow", "OV-1", "ovApplicant");

        String log = logOf(overdueNotice::run);
        for (String user : new String[] {"ovAnna", "ovBen"}) {
            // Splitting on the mail line and taking one from the piece count counts its
            // occurrences, so each today candidate is mailed exactly once.
            assertEquals(log, 1, log.split("template ACT_OUTTIME_EMAIL to " + user + "@mail").length - 1);
        }
        assertFalse(log, log.contains("ovCarl@mail"));
        // Two notices in all, one for each candidate of the today node.
        assertEquals(2, log.split("您有一条\"Overdue flow\"等待处理").length - 1);
    }

}
