/*
 * Decides who handles a newly reached task, skipping the apply node and joint-sign nodes. On a
 * back_up action the task returns to the user recorded in the comments for the same task
 * definition. Otherwise it first uses a per-activity user list from the activitiUser variable.
 * Failing that, it uses the assignee, replaced by an entrusted handler when one exists. With no
 * assignee it gathers candidates from the default users and from the users of each default role.
 * Each candidate is mapped through entrustment and filtered by the self-approval rule. When no
 * candidate remains, an exception naming the role is thrown.
 */
package cn.brarilin.workflow.activimpl.listener;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.taskEntrust.service.TaskEntrustService;
import cn.brarilin.workflow.activimpl.listener.base.BaseProcessOperationModeEventListener;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkCommentService;
import cn.brarilin.workflow.common.service.WorkRoleService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description: Resolves the handlers of a task from its assignee, roles and entrustments
 * </p>
 */
public class FindUserGloabalEventListener extends BaseProcessOperationModeEventListener {

    /**
     * These fields are overwritten by their getters on each call.
     */
    private WorkRoleService workRoleService;
    private TaskEntrustService taskEntrustService;
    private WorkActionService workActionService;

    @Override
    public void execute(String action, String businessKey) {
        if (getTask().getTaskDefinitionKey().equals("apply")) {
            return;
        }
        /** Exclude jointly sign nodes */
        boolean isJointlyActivity = "TRUE"
            .equals(WorkCache.isJointly(getTask().getProcessDefinitionId(), getActivityId()));
        // Joint-sign nodes are detected by activity id rather than task definition key.
        if (isJointlyActivity) {
            return;
        }
        if ("back_up".equals(getVariables().get("action"))) {
            List<Map> listMap = SpringContextListenerForWorkflowUtil.getBean(WorkCommentService.class)
                .getComentList((String) getVariables().get("workKey"), businessKey);
            // The first comment with this task definition key decides the assignee, and its
            // candidates are cleared; if none matches, the task is left unchanged.
            for (Map map : listMap) {
                if (getTask().getTaskDefinitionKey().equals(map.get("taskDefKey"))) {
                    cleanCandidates();
                    getTask().setAssignee((String) map.get("userId"));
                    break;
                }
            }
        } else {
            // Copy of the default roles, used for the role loop and for the error message.
            List<String> roleCodes = new ArrayList<String>();
            roleCodes.addAll(getDefaultRoleList());
            String workKey = (String) getVariables().get("workKey");
            String startUserId = (String) getVariables().get("applyUser");
            // "TRUE" means the applicant may not handle this node.
            String isSelfUnAuth = WorkCache.isSelfUnAuth(getTask().getProcessDefinitionId(),
                getTask().getTaskDefinitionKey());
            if (getVariables().get("activitiUser") != null) {
                // activitiUser is expected as a list of maps, each holding an activityId and a
                // userList.
                List userList = getUserByActivity((List) getVariables().get("activitiUser"),
                    getActivityId());
                // A non-empty list replaces the assignee and the default candidates; an empty list
                // falls through to the normal rules.
                if (userList.size() > 0) {
                    setAssignee(null);
                    cleanCandidates();
                    setCandidateUsers(userList);
                    return;
                }
            }
            if (StringUtil.isNotEmpty(getAssignee())) {
                // 1.Check whether this user has been entrusted or authorized?
                String handleUser = getTaskEntrustService().queryHandleUser(getAssignee(), workKey);
                // whether self-approval is allowed
                if ("TRUE".equals(isSelfUnAuth)
                    && getAssignee().equals(startUserId)) {
                    throw new BaseRuningTimeException("activiti.findUser.notFound");
                }
                // An entrusted handler, when present, replaces the assignee.
                if (StringUtil.isNotEmpty(handleUser)) {
                    setAssignee(handleUser);
                }
            } else if (StringUtil.isEmpty(getAssignee()) && roleCodes.size() > 0) {
                // Collect the candidate users from the default users and the users of each role
                List<String> userList = new ArrayList<String>();
                // The default users are collected first, and the users of each role are appended
                // to them.
                if (getDefaultUserList().size() > 0) {
                    userList.addAll(getDefaultUserList());
                }
                boolean isChoose = false;
                for (String roleCode : roleCodes) {
                    // A choose-type role code stops the loop and skips the whole candidate step.
                    // Groups of roles handled before it have already been removed.
                    if ("DEPT_OPTION".equals(roleCode)||"INSTITUTE_OPTION".equals(roleCode)||"ACADAMY_OPTION".equals(roleCode)) {
                        isChoose = true;
                        break;
                    }
                    // actProxyUser, when set, replaces the applicant for the later self-approval
                    // check.
                    Map variables = getActivitiVariables();
                    if (variables.get("actProxyUser") != null) {
                        startUserId = (String) variables.get("actProxyUser");
                    }
                    String corpId = (String) variables.get("CorpOrgId");
                    List queryUserList = getActivitiRoleService().queryUser(corpId, roleCode, variables);
                    if (queryUserList.size() > 0) {
                        userList.addAll(queryUserList);
                    }
                    // The role group is removed so the task is offered to the resolved users
                    // instead.
                    delCandidateGroupId(roleCode);
                }
                if (!isChoose) {
                    // Every string "null" and every null element is dropped.
                    userList.removeAll(Collections.singleton("null"));
                    userList.removeAll(Collections.singleton(null));
                    List newList = new ArrayList<String>();
                    // An entrusted user is replaced by the handler without the self-approval
                    // check. An unentrusted user equal to the applicant is skipped when
                    // self-approval is barred.
                    for (String userId : userList) {
                        String handleUser = getTaskEntrustService().queryHandleUser(userId, workKey);
                        if (StringUtil.isNotEmpty(handleUser)) {
                            newList.add(handleUser);
                        } else {
                            if ("TRUE".equals(isSelfUnAuth)
                                && userId.equals(startUserId)) {
                                continue;
                            }
                            newList.add(userId);
                        }
                    }
                    // The error carries the name of the first cached role whose code appears in
                    // roleCodes.
                    if (newList.size() == 0) {
                        String roleName = getRoleName(roleCodes);
                        throw new BaseRuningTimeException("activiti.findUser.notFound", new String[]{roleName});
                    }
                    setCandidateUsers(newList);
                }
            }
        }
    }

    /**
     * Returns the name of the first cached role, in cache order, whose code is in the list, or ""
     * when none matches.
     */
    private String getRoleName(List roleCodes) {
        String roleName = "";
        List<Map> roleListMap = WorkCache.getActivitiRoles();
        for (Map roleMap : roleListMap) {
            String codemap = (String) roleMap.get("ROLE_CODE");
            if (roleCodes.contains(codemap)) {
                roleName = (String) roleMap.get("ROLE_NAME");
                break;
            }
        }
        return roleName;
    }

    // Query the handlers of other nodes
    private static List<String> getUserByActivity(List<Map> userMap, String activityId) {
        // Returns the userList of the first entry whose activityId matches, or an empty list.
        for (Map map : userMap) {
            String actId = (String) map.get("activityId");
            if (activityId.equals(actId)) {
                return (List<String>) map.get("userList");
            }
        }
        return new ArrayList<>();
    }

    /**
     * Removes only the default candidate users and groups; the assignee is left as it is.
     */
    private void cleanCandidates() {
        if (getDefaultUserList().size() > 0) {
            for (String userid : getDefaultUserList()) {
                getTask().deleteCandidateUser(userid);
            }
        }
        if (getDefaultRoleList().size() > 0) {
            for (String role : getDefaultRoleList()) {
                getTask().deleteCandidateGroup(role);
            }
        }
    }

    /**
     * The deal* hooks are empty; all work happens in execute.
     */
    @Override
    public void dealLastApprove(String businessKey) {
    }

    @Override
    public void dealApprove(String businessKey) {
    }

    @Override
    public void dealBack(String businessKey) {
    }

    @Override
    public void dealRevoke(String businessKey) {
    }

    @Override
    public void dealRefuse(String businessKey) {
    }

    public WorkRoleService getActivitiRoleService() {
        workRoleService = SpringContextListenerForWorkflowUtil
            .getBean(WorkRoleService.class);
        return workRoleService;
    }

    public TaskEntrustService getTaskEntrustService() {
        taskEntrustService = SpringContextListenerForWorkflowUtil.getBean(TaskEntrustService.class);
        return taskEntrustService;
    }

    @Override
    public WorkActionService getActivitiActionService() {
        workActionService = SpringContextListenerForWorkflowUtil.getBean(WorkActionService.class);
        return workActionService;
    }

    @Override
    public void dealInsteadApprove(String businessKey) {

    }

    @Override
    public void dealRebackApprove(String businessKey) {

    }
}
