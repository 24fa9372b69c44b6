/*
 * Spring MVC admin endpoints that list, read, create, update and delete workflow roles, writing
 * each outcome as JSON straight into the response through ResponseUtils.renderJson. The two
 * listing handlers merge the shared roles stored under org id "-1" with the roles of the caller's
 * org, and they label each row with an org name. Creating and updating build one ActRole plus one
 * ActRoleRule per comma-separated user id and pass them to WorkRoleService together. The current
 * org and user come from UserAndOrgDependentService, which reads them from the request, so the
 * handlers that use it need a request that carries the login context.
 */
package cn.brarilin.workflow.common.controller.admin;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.entity.ActRole;
import cn.brarilin.workflow.activimpl.entity.ActRoleRule;
import cn.brarilin.workflow.activimpl.entity.WorkRole;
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
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = {"/workflow/role"})
public class WorkRoleRuleController {

    // Reads and writes role definitions and their rule rows.
    @Autowired
    private WorkRoleService workRoleService;
    // Resolves the caller's org and user id from the request and turns org and user ids into
    // display names.
    @Autowired
    private UserAndOrgDependentService userAndOrgDependentService;

    // Returns every role the caller can see, shared and org-specific, whatever its state. The JSON
    // body is already written, so returning null gives Spring no view to render.
    @RequestMapping("/queryCurrentOrgRoles")
    public String queryRoles(HttpServletRequest request, HttpServletResponse response) {
        List<Map> activitiRoles = new ArrayList<Map>();
        // 查询公共区域角色员工：
        String corpId = userAndOrgDependentService.getCurrentOrgId(request);
        // "-1" marks the shared area, so its roles are loaded for every caller.
        List<Map> roles1 = this.workRoleService.queryActivitiRole("-1");
        activitiRoles.addAll(roles1);
        List<Map> resultList = new ArrayList<>();
        // 查询当前登录人组织下的角色员工列表：
        if (!"-1".equals(corpId)) {
            List<Map> roles2 = this.workRoleService.queryActivitiRole(corpId);
            activitiRoles.addAll(roles2);
        }
        for (Map m : activitiRoles) {
            // equals is called on corpId here, so getCurrentOrgId must not return null. Rows of
            // any other org are dropped, and each kept row is changed in place by adding
            // CORP_ORG_NAME.
            if ("-1".equals(m.get("CORP_ORG_ID")) || corpId.equals(m.get("CORP_ORG_ID"))) {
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

    // Uses the same merge as queryRoles but for selection lists, so disabled roles must not
    // appear.
    @SuppressWarnings({"unchecked", "rawtypes"})
    @RequestMapping("/queryAllRolesForSelect")
    public String queryAllRolesForSelect(HttpServletRequest request, HttpServletResponse response) {
        List<Map> activitiRoles = new ArrayList<Map>();
        // 查询公共区域角色员工：
        String corpId = userAndOrgDependentService.getCurrentOrgId(request);
        List<Map> roles1 = this.workRoleService.queryActivitiRole("-1");
        activitiRoles.addAll(roles1);
        List<Map> resultList = new ArrayList<>();
        // 查询当前登录人组织下的角色员工列表：
        if (!"-1".equals(corpId)) {
            List<Map> roles2 = this.workRoleService.queryActivitiRole(corpId);
            activitiRoles.addAll(roles2);
        }
        for (Map m : activitiRoles) {
            // The match is case-sensitive, so a STATE of "true", "FALSE" or null leaves the row
            // out.
            if ("TRUE".equals(m.get("STATE"))) {
                if ("-1".equals(m.get("CORP_ORG_ID")) || corpId.equals(m.get("CORP_ORG_ID"))) {
                    String orgId = (String) m.get("CORP_ORG_ID");
                    String orgName = userAndOrgDependentService.getOrgNameById(orgId);
                    m.put("CORP_ORG_NAME", orgName);
                    resultList.add(m);
                }
            }
        }
        ResultForJson result = new ResultForJson();
        result.data = resultList;
        ResponseUtils.renderJson(response, result);
        return null;
    }

    // Answers with a map holding roleMeta, the ActRole rows for the code, and roleLinks, the
    // role's rule rows, so one call gives an edit form both parts.
    @RequestMapping("/getRoleDetailByCode")
    public String getRoleDetailByCode(HttpServletRequest request, HttpServletResponse response, String code) {
        Map resultMap = new HashMap();
        // 1、查询ActRole默认值.
        List actRole = workRoleService.queryActRoleByCode(code);
        // 2、查询ActRoleRule 信息.
        List<Map> actRoleRules = workRoleService.queryActRoleRuleByCode(code);
        // A null rule list is accepted and rendered as null. The role list has size() called on it
        // and must not be null.
        if (actRoleRules != null) {
            for (Map m : actRoleRules) {
                String ROLE_VALUE = (String) m.get("ROLE_VALUE");
                // Only non-blank ROLE_VALUE entries are treated as user ids and given a SHOW_LABEL
                // with the user's display name. Blank entries get no label.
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

    // Creates a role from the form fields and its member users. Errors are raised as
    // BaseRuningTimeException carrying a message key and the offending value, not written into the
    // JSON body.
    @RequestMapping("/newRole")
    public void newRole(HttpServletRequest request, HttpServletResponse response, WorkRole workRole) {
        String ruleType = "USERS";
        String roleCorpId = workRole.getRoleCorpId();
        String roleCode = workRole.getRoleCode();
        String roleName = workRole.getRoleName();
        String roleDesc = workRole.getRoleDesc();
        String roleState = workRole.getRoleState();
        String filterClassPath = null;
        Object roleRuleDesc = null;

        // The duplicate check runs before anything is built or saved. A second role with code
        // "MANAGER" fails with activiti.action.roleCodeDuplicate before any service write.
        List actRoleListMap = workRoleService.queryActRoleByCode(roleCode);
        if (actRoleListMap.size() > 0) {
            throw new BaseRuningTimeException("activiti.action.roleCodeDuplicate", new String[]{roleCode});
        }
        if (StringUtil.isNotEmpty(filterClassPath)) {
            try {
                Class.forName(filterClassPath);
            } catch (ClassNotFoundException e) {
                throw new BaseRuningTimeException("activiti.action.classNotFound", new String[]{filterClassPath});
            }
        }
        // The new role row is marked modifiable, typed USERS, stamped with the current time and
        // tagged with the logged-in user's id.
        ActRole actRole = new ActRole();
        actRole.setIS_MODIFY("TRUE");
        actRole.setROLE_CODE(roleCode);
        actRole.setCORP_ORG_ID(roleCorpId);
        actRole.setROLE_DESC(roleDesc);
        actRole.setROLE_NAME(roleName);
        actRole.setROLE_TYPE("USERS");
        actRole.setUPDATETIME(new Date());
        actRole.setSTATE(roleState);
        actRole.setUPDATEUSER(userAndOrgDependentService.getCurrentUserId(request));
        actRole.setFILTER_CLASS(null);

        if ("USERS".equals(ruleType)) {
            // userIds must be non-null. Each comma-separated entry becomes one rule row that
            // shares the role code and org. "u1,u2" yields two rules, while an empty string yields
            // one rule with an empty ROLE_VALUE, because split keeps a lone empty token.
            String[] users = workRole.getUserIds().split(",");
            ActRoleRule[] actRoleRules = new ActRoleRule[users.length];
            int i = 0;
            for (String user : users) {
                ActRoleRule actRoleRule = new ActRoleRule();
                actRoleRule.setROLE_CODE(roleCode);
                actRoleRule.setCORP_ORG_ID(roleCorpId);
                actRoleRule.setROLE_VALUE(user);
                actRoleRules[i++] = actRoleRule;
            }
            // The role and its rules go to the service in one call, and the service persists both.
            this.workRoleService.addActivitiRole(actRole, actRoleRules);
        } else if ("ROLE".equals(ruleType)) {
            String roleId = (String) roleRuleDesc;
            ActRoleRule actRoleRule = new ActRoleRule();
            actRoleRule.setROLE_CODE(roleCode);
            actRoleRule.setROLE_VALUE(roleId);
            actRoleRule.setCORP_ORG_ID(roleCorpId);
            this.workRoleService.addActivitiRole(actRole, new ActRoleRule[]{actRoleRule});
        } else if ("RULE".equals(ruleType)) {
            // 这种情况 需要去判断 class 这个类路径是否正常
            String ruleClass = (String) roleRuleDesc;
            try {
                Class.forName(ruleClass);
            } catch (ClassNotFoundException e) {
                throw new BaseRuningTimeException("activiti.action.classNotFound", new String[]{ruleClass});
            }
            String ruleParam = null;
            // 验证json.
            if (StringUtil.isNotEmpty(ruleParam)) {
                try {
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
            this.workRoleService.addActivitiRole(actRole, new ActRoleRule[]{actRoleRule});
        }

        ResultForJson result = new ResultForJson();
        ResponseUtils.renderJson(response, result);
    }

    // Deletes only when both roleId and roleCode are non-blank. Otherwise nothing is deleted, yet
    // the same empty success result is rendered, so the response does not tell the two cases
    // apart.
    @RequestMapping("/delRoleDefine")
    public String delRoleDefine(HttpServletRequest request, HttpServletResponse response, String roleId,
                                String roleCode) {
        if (StringUtils.isNotBlank(roleId) && StringUtils.isNotBlank(roleCode)) {
            this.workRoleService.delActivitiRole(roleId, roleCode);
        }
        ResultForJson result = new ResultForJson();
        ResponseUtils.renderJson(response, result);
        return null;
    }

    // Overwrites an existing role and replaces its rule set from the form values.
    @RequestMapping("/updateRole")
    public void updateRole(HttpServletRequest request, HttpServletResponse response, WorkRole workRole,
                           String ruleParam) {
        String actRoleId = workRole.getRoleId();
        String ruleType = "USERS";
        String roleCorpId = workRole.getRoleCorpId();
        String roleCode = workRole.getRoleCode();
        String roleName = workRole.getRoleName();
        String roleDesc = workRole.getRoleDesc();
        String roleState = workRole.getRoleState();
        String filterClassPath = null;
        Object roleRuleDesc = null;

        if (StringUtil.isNotEmpty(filterClassPath)) {
            try {
                Class.forName(filterClassPath);
            } catch (ClassNotFoundException e) {
                throw new BaseRuningTimeException("activiti.action.classNotFound", new String[]{filterClassPath});
            }
        }
        // roleId must name an existing role, because the loaded ActRole is used without a null
        // check. Fields not set below, such as ROLE_CODE and IS_MODIFY, keep their stored values,
        // while the new rule rows take roleCode from the form.
        ActRole actRole = workRoleService.queryActRoleById(actRoleId);
        actRole.setCORP_ORG_ID(roleCorpId);
        actRole.setROLE_DESC(roleDesc);
        actRole.setROLE_NAME(roleName);
        actRole.setROLE_TYPE(ruleType);
        actRole.setUPDATETIME(new Date());
        actRole.setSTATE(roleState);
        actRole.setUPDATEUSER(userAndOrgDependentService.getCurrentUserId(request));
        actRole.setFILTER_CLASS(filterClassPath);
        if ("USERS".equals(ruleType)) {
            // The rules are rebuilt as in newRole, one per comma-separated user id, and passed
            // with the role to updateActivitiRole in a single call.
            String[] users = workRole.getUserIds().split(",");
            ActRoleRule[] actRoleRules = new ActRoleRule[users.length];
            int i = 0;
            for (String user : users) {
                ActRoleRule actRoleRule = new ActRoleRule();
                actRoleRule.setROLE_CODE(roleCode);
                actRoleRule.setROLE_VALUE(user);
                actRoleRule.setCORP_ORG_ID(roleCorpId);
                actRoleRules[i++] = actRoleRule;
            }
            this.workRoleService.updateActivitiRole(actRole, actRoleRules);
        } else if ("ROLE".equals(ruleType)) {
            String roleId = (String) roleRuleDesc;
            ActRoleRule actRoleRule = new ActRoleRule();
            actRoleRule.setROLE_CODE(roleCode);
            actRoleRule.setROLE_VALUE(roleId);
            actRoleRule.setCORP_ORG_ID(roleCorpId);
            this.workRoleService.updateActivitiRole(actRole, new ActRoleRule[]{actRoleRule});
        } else if ("RULE".equals(ruleType)) {
            // 这种情况 需要去判断 class 这个类路径是否正常
            String ruleClass = (String) roleRuleDesc;
            try {
                Class.forName(ruleClass);
            } catch (ClassNotFoundException e) {
                throw new BaseRuningTimeException("activiti.action.classNotFound", new String[]{ruleClass});
            }

            // 验证json.
            if (StringUtil.isNotEmpty(ruleParam)) {
                try {
                    JsonUtil.getMapByJsonString(ruleParam.substring(1, ruleParam.length() - 1));
                } catch (BaseRuningTimeException e) {
                    throw new BaseRuningTimeException("activiti.action.jsonError", new String[]{ruleParam});
                }

            }
            ActRoleRule actRoleRule = new ActRoleRule();
            actRoleRule.setROLE_CODE(roleCode);
            actRoleRule.setROLE_VALUE(ruleClass);
            actRoleRule.setROLE_PARAM(ruleParam);
            actRoleRule.setCORP_ORG_ID(roleCorpId);
            this.workRoleService.updateActivitiRole(actRole, new ActRoleRule[]{actRoleRule});
        } else {
            this.workRoleService.updateActivitiRole(actRole, null);
        }

        // An empty ResultForJson signals success. Failures surface as the exceptions thrown above,
        // not in this body.
        ResultForJson result = new ResultForJson();
        ResponseUtils.renderJson(response, result);
    }
}
