/*
 * A flow's approval must resolve a RULE-role head of a unit. It is tried first with no head set
 * and then with one, comparing the approval log after each attempt. The refused approve leaves the
 * log at one entry. Once CHARGE_MAN is set, the same request succeeds and its comment becomes the
 * newest entry.
 */
package cn.brarilin.workflow;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * An operation that a listener refuses after its first write leaves none of its writes behind:
 * each call into the module's services is one transaction.
 */
public class FailedOperationTest extends WorkflowTestSupport {

    @Test
    public void aRefusedApproveLeavesNoApprovalInTheLog() throws Exception {
        deploy("txFlow");
        role("TX_MANAGERS", "txManager");
        // a RULE role whose unit has no head resolves to nobody
        jdbc.update("INSERT INTO HR_ORG_UNIT (ID, NAME, FATHER_ORG_ID) VALUES ('txUnit', 'Unit', '-1')");
        jdbc.update("INSERT INTO ACT_ROLE (ID, ROLE_CODE, ROLE_NAME, ROLE_TYPE, STATE, CORP_ORG_ID) VALUES ('txHead', 'TX_HEAD', 'Head', 'RULE', 'TRUE', '-1')");
        // The rule names the head-of-unit service and passes the unit in ROLE_PARAM JSON, so
        // resolution depends on HR_ORG_UNIT.CHARGE_MAN.
        jdbc.update("INSERT INTO ACT_ROLE_RULE (ID, ROLE_CODE, ROLE_VALUE, ROLE_PARAM, CORP_ORG_ID) VALUES ('txHeadRule', 'TX_HEAD', "
                + "'cn.brarilin.workflow.activimpl.service.WorkAuthUserDeptAdminServiceImpl', '[{\"OrgUnitId\":\"txUnit\"}]', '-1')");
        start("txFlow", "TX-1", "txApplicant");
        MockHttpSession manager = signIn("txManager");
        String approve = "{\"workKey\":\"txFlow\",\"businessKey\":\"TX-1\",\"comment\":\"fine\"}";

        Map answer = postJson("/workflowui/operation/approve", manager, approve);
        assertEquals(false, answer.get("success"));
        assertEquals("activiti.findUser.notFound", answer.get("code"));
        // The count stays at one, so the refused approve kept none of its writes.
        assertEquals(1, log().size());

        // Once the unit has a head, the identical request goes through.
        jdbc.update("UPDATE HR_ORG_UNIT SET CHARGE_MAN = 'txHeadMan' WHERE ID = 'txUnit'");
        assertEquals(true, postJson("/workflowui/operation/approve", manager, approve).get("success"));
        List log = log();
        assertEquals(2, log.size());
        // The newest entry comes first, carrying the approve's comment.
        assertEquals("fine", ((Map) log.get(0)).get("fullMessage"));
    }

    /**
     * The log is read as the applicant, through the public log endpoint.
     */
    private List log() throws Exception {
        return (List) ((Map) postJson("/workflowui/public/getAuthLog", signIn("txApplicant"),
                "{\"businessId\":\"TX-1\",\"processKey\":\"txFlow\"}").get("data")).get("logList");
    }

}
