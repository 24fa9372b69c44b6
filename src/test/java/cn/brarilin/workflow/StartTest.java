/*
 * Checks two things about process start: a plain deployment lands in the SYSUSER schema, and
 * starting mailFlow sends messages. Three users are role candidates, but only two have a mail
 * address. A to-do goes to all three and a mail only to the two, each with the expected template
 * and contents in the captured log.
 */
package cn.brarilin.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends WorkflowTestSupport {

    @Test
    public void engineDeploysIntoTheSysuserSchema() {
        // This deploys without a tenant, unlike deploy(), and the query names the SYSUSER schema
        // explicitly.
        repositoryService.createDeployment().addClasspathResource("processes/startTest.bpmn20.xml").deploy();
        Integer count = jdbc.queryForObject(
                "SELECT COUNT(*) FROM SYSUSER.ACT_RE_PROCDEF WHERE KEY_ = ?", Integer.class, "startTest");
        assertEquals(Integer.valueOf(1), count);
    }

    @Test
    public void startingSendsEachCandidateItsToDoAndMailsThoseThatHaveAMail() throws Exception {
        deploy("mailFlow");
        role("MAIL_CHECKERS", "mlBob", "mlCarol", "mlErin");
        for (String user : new String[] {"mlBob", "mlCarol", "mlErin"}) {
            signIn(user);
        }
        // The address is the user id plus "@mail", as in mlBob@mail; mlErin keeps no mail.
        jdbc.update("UPDATE HR_STAFF_INFO SET MAIL = ID || '@mail' WHERE ID IN ('mlBob', 'mlCarol')");
        String log = logOf(() -> start("mailFlow", "ML-1", "mlAlice"));
        for (String user : new String[] {"mlBob", "mlCarol"}) {
            assertTrue(log, log.contains("EMAIL from mlAlice template TODO_MSG to " + user + "@mail (true): "
                    + "{TODO_NAME=Mail flow, CONTENT=您有一条“Mail flow”待审批}"));
        }
        assertEquals(log, 2, log.split("template TODO_MSG").length - 1);
        for (String user : new String[] {"mlBob", "mlCarol", "mlErin"}) {
            // Every candidate gets a to-do, mail or not.
            assertTrue(log, log.contains("TODO from mlAlice to " + user + " type mailFlow (Mail flow): 您有一条“Mail flow”待审批"));
        }
        // The log must not contain this text.
        assertFalse(log, log.contains("此处尚未实现"));
    }

}
