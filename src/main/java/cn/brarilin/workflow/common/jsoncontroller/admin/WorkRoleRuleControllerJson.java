/*
 * Spring MVC controller under /workflow/role that lists, shows, creates, updates and deletes
 * workflow roles and their rule rows as JSON. The two list endpoints merge roles stored under org
 * id "-1" (system roles) with roles of the caller's current org, filter them and add each row's
 * org name. Create and update read a request-body map, check class names with Class.forName and
 * rule parameters with JsonUtil, then build one ActRole plus an ActRoleRule array shaped by the
 * rule type (USERS, ROLE, RULE or anything else) and pass them to WorkRoleService. Every endpoint
 * writes a ResultForJson straight to the response through ResponseUtils.renderJson instead of
 * returning a view name.
 */
package cn.brarilin.workflow.common.jsoncontroller.admin;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.entity.ActRole;
import cn.brarilin.workflow.activimpl.entity.ActRoleRule;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.service.WorkRoleService;
import cn.brarilin.workflow.common.util.ResponseUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "/workflow/role")
public class WorkRoleRuleControllerJson {

    /**
     * Role and rule queries and writes all go through this service; the controller only shapes
     * request data into ActRole and ActRoleRule objects.
     */
    @Autowired
    private WorkRoleService workRoleService;

    /**
     * Supplies the current org and user from the request, and org and user display names for the
     * returned rows.
     */
    @Autowired
    private UserAndOrgDependentService userAndOrgDependentService;

    /**
     * Current Org role list
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/queryCurrentOrgRoles")
    public String queryRoles(HttpServletRequest request, HttpServletResponse response) {

        // Collects system roles first, then current-org roles, so system roles come first in the
        // response.
        List<Map> activitiRoles = new ArrayList<Map>();
        // Current company id
        String corpId = userAndOrgDependentService.getCurrentOrgId(request);
        // system Role
        List<Map> roles1 = workRoleService.queryActivitiRole("-1");
        activitiRoles.addAll(roles1);
        List<Map> resultList = new ArrayList<Map>();
        // When the current org is itself "-1", the second query would return the system roles
        // again, so it is skipped to avoid duplicates.
        if (!"-1".equals(corpId)) {
            List<Map> roles2 = workRoleService.queryActivitiRole(corpId);
            activitiRoles.addAll(roles2);
        }
        // Filter out
        for (Map m : activitiRoles) {
            // system Role or current company role
            if ("-1".equals(m.get("CORP_ORG_ID")) || corpId.equals(m.get("CORP_ORG_ID"))) {
                // Only rows whose CORP_ORG_ID is "-1" or the current org get here; the cast
                // assumes that column comes back as a String.
                String orgId = (String) m.get("CORP_ORG_ID");
                String orgName = userAndOrgDependentService.getOrgNameById(orgId);
                // The org name is written into the same row map that is returned, so each result
                // row carries CORP_ORG_NAME next to CORP_ORG_ID.
                m.put("CORP_ORG_NAME", orgName);
                resultList.add(m);
            }
        }
        // data holds the filtered, name-enriched list; an empty list is still rendered as a normal
        // result.
        ResultForJson result = new ResultForJson();
        result.data = resultList;
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * Enabled roles of the system and the current org, for selection
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/queryAllRolesForSelect")
    public String queryAllRolesForSelect(HttpServletRequest request, HttpServletResponse response) {

        // Same merge as queryRoles, but the filter below also drops disabled roles so only
        // selectable ones are returned.
        List<Map> activitiRoles = new ArrayList<Map>();
        // Company id
        String corpId = userAndOrgDependentService.getCurrentOrgId(request);
        // system Role
        List<Map> roles1 = workRoleService.queryActivitiRole("-1");
        activitiRoles.addAll(roles1);
        List<Map> resultList = new ArrayList<Map>();
        // Skipped for org "-1" so system roles are not fetched and added twice.
        if (!"-1".equals(corpId)) {
            List<Map> roles2 = workRoleService.queryActivitiRole(corpId);
            activitiRoles.addAll(roles2);
        }
        // Filter out
        for (Map m : activitiRoles) {
            // enabled system Role or current company role
            if ("TRUE".equals(m.get("STATE")) && ("-1".equals(m.get("CORP_ORG_ID")) || corpId.equals(m.get("CORP_ORG_ID")))) {
                String orgId = (String) m.get("CORP_ORG_ID");
                String orgName = userAndOrgDependentService.getOrgNameById(orgId);
                m.put("CORP_ORG_NAME", orgName);
                resultList.add(m);
            }
        }
        ResultForJson result = new ResultForJson();
        result.data = resultList;
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * Returns {roleMeta, roleLinks}: the role rows and the rule rows found for roleCode, with user
     * display names added to rule rows when the caller sends type USERS.
     */
    @RequestMapping(value = "/getRoleDetailByCode")
    public String getRoleDetailByCode(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
        Map resultMap = new HashMap();
        String code = (String) map.get("roleCode");
        String type = (String) map.get("type");
        List actRole = workRoleService.queryActRoleByCode(code);
        List<Map> actRoleRules = workRoleService.queryActRoleRuleByCode(code);
        // The label lookup depends on the type sent in the request, not on the stored ROLE_TYPE;
        // rows with a blank ROLE_VALUE get no SHOW_LABEL.
        if (actRoleRules != null && "USERS".equals(type)) {
            for (Map m : actRoleRules) {
                String ROLE_VALUE = (String) m.get("ROLE_VALUE");
                if (StringUtils.isNotBlank(ROLE_VALUE)) {
                    String uname = userAndOrgDependentService.getUserShowNameById(ROLE_VALUE);
                    m.put("SHOW_LABEL", uname);
                }
            }
        }
        if (actRole.size() > 0) {
            String s = (String) ((Map) actRole.get(0)).get("ROLE_TYPE");
        }
        resultMap.put("roleMeta", actRole);
        resultMap.put("roleLinks", actRoleRules);
        ResultForJson result = new ResultForJson();
        result.data = resultMap;
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * Creates a role and its rule rows in one addActivitiRole call; validation failures throw
     * BaseRuningTimeException with a message key and the offending value, before anything is
     * saved.
     */
    @RequestMapping(value = "/newRole")
    public void newRole(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {

        // Role Rule
        String ruleType = (String) map.get("roleRule");

        String roleCorpId = (String) map.get("roleCorpId");
        String roleCode = (String) map.get("roleCode");
        String roleName = (String) map.get("roleName");
        String roleDesc = (String) map.get("roleDesc");
        String roleState = (String) map.get("roleState");
        // Filter Class
        String filterClassPath = (String) map.get("filterClassPath");

        // Constraint content
        Object roleRuleDesc = (String) map.get("roleRuleDesc");

        // 角色查询
        List actRoleListMap = workRoleService.queryActRoleByCode(roleCode);
        // Role codes must be unique, so any existing row with this code rejects the request.
        if (actRoleListMap.size() > 0) {
            throw new BaseRuningTimeException("activiti.action.roleCodeDuplicate", new String[]{roleCode});
        }

        // If you want to see the Class existence
        if (StringUtil.isNotEmpty(filterClassPath)) {
            // The filter class only has to be loadable in this JVM; it is not instantiated here.
            try {
                Class.forName(filterClassPath);
            } catch (ClassNotFoundException e) {
                throw new BaseRuningTimeException("activiti.action.classNotFound", new String[]{filterClassPath});
            }
        }
        // Role on Modifiable
        ActRole actRole = new ActRole();
        actRole.setIS_MODIFY("TRUE");
        actRole.setROLE_CODE(roleCode);
        actRole.setCORP_ORG_ID(roleCorpId);
        actRole.setROLE_DESC(roleDesc);
        actRole.setROLE_NAME(roleName);
        actRole.setROLE_TYPE(ruleType);
        // Each create stamps the server's current time and the requesting user's id.
        actRole.setUPDATETIME(new Date());
        actRole.setSTATE(roleState);
        actRole.setUPDATEUSER(userAndOrgDependentService.getCurrentUserId(request));
        actRole.setFILTER_CLASS(null);

        if ("USERS".equals(ruleType)) {

            String users_ = (String) map.get("roleRuleDesc");
            // One rule row per comma-separated user id, e.g. "u1,u2" gives two rows with
            // ROLE_VALUE u1 and u2; split drops trailing empties, so "u1,u2," also gives two,
            // while "" gives one row with an empty value.
            String[] users = users_.split(",");

            ActRoleRule[] actRoleRules = new ActRoleRule[users.length];
            int i = 0;
            for (String user : users) {
                ActRoleRule actRoleRule = new ActRoleRule();
                actRoleRule.setROLE_CODE(roleCode);
                actRoleRule.setCORP_ORG_ID(roleCorpId);
                actRoleRule.setROLE_VALUE(user);
                actRoleRules[i++] = actRoleRule;
            }
            workRoleService.addActivitiRole(actRole, actRoleRules);
        } else if ("ROLE".equals(ruleType)) {

            // A ROLE rule stores the single referenced role id from roleRuleDesc as its only rule
            // value.
            String roleId = (String) roleRuleDesc;
            ActRoleRule actRoleRule = new ActRoleRule();
            actRoleRule.setROLE_CODE(roleCode);
            actRoleRule.setROLE_VALUE(roleId);
            actRoleRule.setCORP_ORG_ID(roleCorpId);
            workRoleService.addActivitiRole(actRole, new ActRoleRule[]{actRoleRule});

        } else if ("RULE".equals(ruleType)) {

            String ruleClass = (String) roleRuleDesc;
            // For a RULE role the rule class itself must be loadable, otherwise the request fails
            // with the classNotFound key.
            try {
                Class.forName(ruleClass);
            } catch (ClassNotFoundException e) {
                throw new BaseRuningTimeException("activiti.action.classNotFound", new String[]{ruleClass});
            }
            String ruleParam = (String) map.get("ruleParam");
            // Constraint parameters
            if (StringUtil.isNotEmpty(ruleParam)) {
                try {
                    // The first and last characters are stripped before parsing, e.g.
                    // "[{\"a\":1}]" is parsed as "{\"a\":1}"; a one-character value makes
                    // substring throw, which the catch turns into the jsonError key. The parsed
                    // map is discarded; ruleParam is stored unstripped.
                    JsonUtil.getMapByJsonString(ruleParam.substring(1, ruleParam.length() - 1));
                } catch (Exception e) {
                    throw new BaseRuningTimeException("activiti.action.jsonError", new String[]{ruleParam});
                }
            }

            ActRoleRule actRoleRule = new ActRoleRule();
            actRoleRule.setROLE_CODE(roleCode);
            actRoleRule.setROLE_VALUE(ruleClass);
            actRoleRule.setROLE_PARAM(ruleParam);
            actRoleRule.setCORP_ORG_ID(roleCorpId);

            workRoleService.addActivitiRole(actRole, new ActRoleRule[]{actRoleRule});

        } else {// NONE
            // Any other rule type, including a missing one, saves the role with an empty rule
            // array.
            workRoleService.addActivitiRole(actRole, new ActRoleRule[0]);
        }
        ResultForJson result = new ResultForJson();
        ResponseUtils.renderJson(response, result);
    }

    /**
     * Deletes by both id and code; if either is blank nothing is deleted, yet the same empty
     * success result is rendered.
     */
    @RequestMapping(value = "/delRoleDefine")
    public String delRoleDefine(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
        // Role ID
        String roleId = (String) map.get("roleId");
        // Character Code
        String roleCode = (String) map.get("roleCode");
        if (StringUtils.isNotBlank(roleId) && StringUtils.isNotBlank(roleCode)) {
            workRoleService.delActivitiRole(roleId, roleCode);
        }
        ResultForJson result = new ResultForJson();
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * Updates an existing role in place and replaces its rules through updateActivitiRole,
     * building rule rows the same way newRole does.
     */
    @RequestMapping(value = "/updateRole")
    public void updateRole(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {

        // Role ID
        String actRoleId = (String) map.get("roleId");
        // Role rule type
        String ruleType = (String) map.get("roleRule");
        // Company id
        String roleCorpId = (String) map.get("roleCorpId");
        // Role Code
        String roleCode = (String) map.get("roleCode");
        // Role Name
        String roleName = (String) map.get("roleName");
        // Role description
        String roleDesc = (String) map.get("roleDesc");
        // Role status
        String roleState = (String) map.get("roleState");
        // Filter Class
        String filterClassPath = null;
        // If you want to see the Class existence
        if (StringUtil.isNotEmpty(filterClassPath)) {
            try {
                Class.forName(filterClassPath);
            } catch (ClassNotFoundException e) {
                throw new BaseRuningTimeException("activiti.action.classNotFound", new String[]{filterClassPath});
            }
        }

        // Role on modifiable
        ActRole actRole = workRoleService.queryActRoleById(actRoleId);
        actRole.setCORP_ORG_ID(roleCorpId);
        actRole.setROLE_DESC(roleDesc);
        actRole.setROLE_NAME(roleName);
        actRole.setROLE_TYPE(ruleType);
        actRole.setUPDATETIME(new Date());
        actRole.setSTATE(roleState);
        actRole.setUPDATEUSER(userAndOrgDependentService.getCurrentUserId(request));
        // filterClassPath is null at this point, so the class check above is skipped and
        // FILTER_CLASS is written as null on every update.
        actRole.setFILTER_CLASS(filterClassPath);

        if ("USERS".equals(ruleType)) {

            String users_ = (String) map.get("roleRuleDesc");
            // Same comma split as newRole: "u1,u2" yields two rule rows for the role.
            String[] users = users_.split(",");

            ActRoleRule[] actRoleRules = new ActRoleRule[users.length];
            int i = 0;
            for (String user : users) {
                ActRoleRule actRoleRule = new ActRoleRule();
                actRoleRule.setROLE_CODE(roleCode);
                actRoleRule.setROLE_VALUE(user);
                actRoleRule.setCORP_ORG_ID(roleCorpId);
                actRoleRules[i++] = actRoleRule;
            }
            workRoleService.updateActivitiRole(actRole, actRoleRules);

        } else if ("ROLE".equals(ruleType)) {

            String roleId = (String) map.get("roleRuleDesc");
            ActRoleRule actRoleRule = new ActRoleRule();
            actRoleRule.setROLE_CODE(roleCode);
            actRoleRule.setROLE_VALUE(roleId);
            actRoleRule.setCORP_ORG_ID(roleCorpId);
            workRoleService.updateActivitiRole(actRole, new ActRoleRule[]{actRoleRule});

        } else if ("RULE".equals(ruleType)) {

            String ruleClass = (String) map.get("roleRuleDesc");
            try {
                // The RULE class must be loadable here, as on create, before any rule is built.
                Class.forName(ruleClass);
            } catch (ClassNotFoundException e) {
                throw new BaseRuningTimeException("activiti.action.classNotFound", new String[]{ruleClass});
            }

            String ruleParam = (String) map.get("ruleParam");
            // Constraint parameters
            if (StringUtil.isNotEmpty(ruleParam)) {
                try {
                    // Validates ruleParam only, by parsing it without its first and last
                    // characters; a failure or a one-character value becomes the jsonError key.
                    JsonUtil.getMapByJsonString(ruleParam.substring(1, ruleParam.length() - 1));
                } catch (Exception e) {
                    throw new BaseRuningTimeException("activiti.action.jsonError", new String[]{ruleParam});
                }
            }

            ActRoleRule actRoleRule = new ActRoleRule();
            actRoleRule.setROLE_CODE(roleCode);
            actRoleRule.setROLE_VALUE(ruleClass);
            actRoleRule.setROLE_PARAM(ruleParam);
            actRoleRule.setCORP_ORG_ID(roleCorpId);

            workRoleService.updateActivitiRole(actRole, new ActRoleRule[]{actRoleRule});

        } else {// NONE
            // Passes null rather than the empty array newRole uses; what happens to existing rules
            // is decided by updateActivitiRole.
            workRoleService.updateActivitiRole(actRole, null);
        }

        // An empty ResultForJson signals success; validation errors leave as
        // BaseRuningTimeException before this point.
        ResultForJson result = new ResultForJson();
        ResponseUtils.renderJson(response, result);
    }
}
