/*
 * Tests the role endpoints under /workflow/role and how each role type turns into task candidates.
 * newRole posts a body built by roleBody as rlAdmin, signed in again for each call. One test
 * creates a role of each of the four types and compares a new task's candidate set with the users
 * each type resolves to. Others list, show, update and delete roles through the HTTP endpoints and
 * check the ACT_ROLE and ACT_ROLE_RULE rows directly, and one shows a duplicate role code is
 * refused without adding rules.
 */
package cn.brarilin.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.brarilin.system.util.JsonUtil;

import java.util.Arrays;
import java.util.HashMap;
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
 * Role rules (/workflow/role/*) and their use when a task is created.
 */
public class RoleRuleTest extends WorkflowTestSupport {

    /**
     * For a RULE role, this class name is sent as roleRuleDesc, and the org unit it works on goes
     * in ruleParam.
     */
    private static final String DEPT_ADMIN_RULE = "cn.brarilin.workflow.activimpl.service.WorkAuthUserDeptAdminServiceImpl";

    @Autowired
    private TaskService taskService;

    @Test
    public void rolesOfEachTypeGiveTheCandidatesOfANewTask() throws Exception {
        // rlRoleStaff is a staff member of the system role rlSysRole that the ROLE-type role
        // names.
        jdbc.update("INSERT INTO SYSTEM_ROLE_STAFF (ID, ROLE_ID, STAFF_ID, CORP_ORG_ID) VALUES ('rlrs', 'rlSysRole', 'rlRoleStaff', '-1')");
        // rlUnit has rlHead as its charge man; the RULE role's parameter names this unit.
        jdbc.update("INSERT INTO HR_ORG_UNIT (ID, NAME, CHARGE_MAN, FATHER_ORG_ID) VALUES ('rlUnit', 'Unit', 'rlHead', '-1')");
        assertEquals(true, newRole("USERS", "RL_USERS", "TRUE", "rlU1,rlU2", null).get("success"));
        assertEquals(true, newRole("ROLE", "RL_ROLE", "TRUE", "rlSysRole", null).get("success"));
        assertEquals(true, newRole("RULE", "RL_RULE", "TRUE", DEPT_ADMIN_RULE, "[{\"OrgUnitId\":\"rlUnit\"}]").get("success"));
        // A NONE role has no rule text or parameter, yet it is still saved as an ACT_ROLE row.
        assertEquals(true, newRole("NONE", "RL_NONE", "TRUE", null, null).get("success"));
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM ACT_ROLE WHERE ROLE_CODE = 'RL_NONE'", Integer.class));

        deploy("roleFlow");
        start("roleFlow", "RL-ROLE-1", "rlRoleApplicant");
        Task task = taskService.createTaskQuery().processInstanceBusinessKey("RL-ROLE-1").singleResult();
        Set<String> candidates = new HashSet<String>();
        for (IdentityLink link : taskService.getIdentityLinksForTask(task.getId())) {
            candidates.add(link.getUserId());
        }
        // The candidates are the union of the USERS list (rlU1, rlU2), the ROLE's staff
        // (rlRoleStaff) and the head of the RULE's unit (rlHead). The NONE role adds nobody.
        assertEquals(new HashSet<String>(Arrays.asList("rlU1", "rlU2", "rlRoleStaff", "rlHead")), candidates);
    }

    @Test
    public void rolesAreListedShownUpdatedAndDeleted() throws Exception {
        // Signing in creates rlListed's staff row, whose name "rlListed name" the detail later
        // shows as SHOW_LABEL.
        signIn("rlListed");
        newRole("USERS", "RL_ON", "TRUE", "rlListed", null);
        newRole("USERS", "RL_OFF", "FALSE", "rlOther", null);
        MockHttpSession admin = signIn("rlAdmin");
        assertTrue(codes(postJson("/workflow/role/queryCurrentOrgRoles", admin, "{}")).containsAll(Arrays.asList("RL_ON", "RL_OFF")));
        Set<String> selectable = codes(postJson("/workflow/role/queryAllRolesForSelect", admin, "{}"));
        assertTrue(selectable.contains("RL_ON"));
        // Both roles appear in the org's list, but the selection list leaves out RL_OFF, whose
        // state is FALSE.
        assertFalse(selectable.contains("RL_OFF"));

        Map detail = (Map) postJson("/workflow/role/getRoleDetailByCode", admin, "{\"roleCode\":\"RL_ON\",\"type\":\"USERS\"}").get("data");
        // UPDATEUSER is rlAdmin because newRole always posts as rlAdmin.
        assertEquals("rlAdmin", ((Map) ((List) detail.get("roleMeta")).get(0)).get("UPDATEUSER"));
        assertEquals("rlListed name", ((Map) ((List) detail.get("roleLinks")).get(0)).get("SHOW_LABEL"));

        String id = jdbc.queryForObject("SELECT ID FROM ACT_ROLE WHERE ROLE_CODE = 'RL_OFF'", String.class);
        Map body = roleBody("USERS", "RL_OFF", "TRUE", "rlNew1,rlNew2", null);
        // The update body is the same as for newRole plus roleId, which picks the row to change.
        body.put("roleId", id);
        assertEquals(true, postJson("/workflow/role/updateRole", admin, JsonUtil.getJsonString(body)).get("success"));
        assertEquals("TRUE", jdbc.queryForObject("SELECT STATE FROM ACT_ROLE WHERE ID = ?", String.class, id));
        // The update sets the state to TRUE and replaces the rules: rlOther is gone, and the new
        // users are read sorted by value.
        assertEquals(Arrays.asList("rlNew1", "rlNew2"), jdbc.queryForList(
                "SELECT ROLE_VALUE FROM ACT_ROLE_RULE WHERE ROLE_CODE = 'RL_OFF' ORDER BY ROLE_VALUE", String.class));

        // Deleting by id and code removes the ACT_ROLE row and every rule row of that code.
        postJson("/workflow/role/delRoleDefine", admin, "{\"roleId\":\"" + id + "\",\"roleCode\":\"RL_OFF\"}");
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM ACT_ROLE WHERE ID = ?", Integer.class, id));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM ACT_ROLE_RULE WHERE ROLE_CODE = 'RL_OFF'", Integer.class));
    }

    @Test
    public void aDuplicateRoleCodeIsRefused() throws Exception {
        newRole("USERS", "RL_DUP", "TRUE", "rlFirst", null);
        Map answer = newRole("USERS", "RL_DUP", "TRUE", "rlSecond", null);
        assertEquals(false, answer.get("success"));
        assertEquals("activiti.action.roleCodeDuplicate", answer.get("code"));
        // The rule count stays 1, so the refused second role added no rlSecond rule.
        assertEquals(Integer.valueOf(1), jdbc.queryForObject("SELECT COUNT(*) FROM ACT_ROLE_RULE WHERE ROLE_CODE = 'RL_DUP'", Integer.class));
    }

    private Map newRole(String type, String code, String state, String ruleDesc, String ruleParam) throws Exception {
        return postJson("/workflow/role/newRole", signIn("rlAdmin"), JsonUtil.getJsonString(roleBody(type, code, state, ruleDesc, ruleParam)));
    }

    /**
     * Null arguments are put as null values. The name is the code plus " name", and the corp is
     * always the public "-1".
     */
    private static Map roleBody(String type, String code, String state, String ruleDesc, String ruleParam) {
        Map<String, String> body = new HashMap<String, String>();
        body.put("roleRule", type);
        body.put("roleCorpId", "-1");
        body.put("roleCode", code);
        body.put("roleName", code + " name");
        body.put("roleState", state);
        body.put("roleRuleDesc", ruleDesc);
        body.put("ruleParam", ruleParam);
        return body;
    }

    /**
     * Collects the ROLE_CODE of each row in the reply's data list; a repeated code counts once.
     */
    private static Set<String> codes(Map answer) {
        Set<String> codes = new HashSet<String>();
        for (Object row : (List) answer.get("data")) {
            codes.add((String) ((Map) row).get("ROLE_CODE"));
        }
        return codes;
    }

}
