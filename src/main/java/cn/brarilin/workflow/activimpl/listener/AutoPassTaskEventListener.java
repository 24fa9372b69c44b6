/*
 * Completes a user task automatically when two conditions hold: the node is flagged for auto
 * approval, and the handler is the applicant or already has an approving record in the process
 * comments. execute checks the WorkCache flag and the incoming action. It then tests the assignee
 * or, with no assignee, each default candidate user in turn. autoPass records an auto_approve
 * comment and removes the default candidate users and groups. It then updates the joint-sign
 * counters and completes the task with the process variables. The deal* overrides do nothing here.
 */
package cn.brarilin.workflow.activimpl.listener;

import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.listener.base.BaseProcessOperationModeEventListener;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.activimpl.utils.WorkVariable;
import cn.brarilin.workflow.common.service.WorkCommentService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Description: Automatic passage implementation class
 * </p>
 */
public class AutoPassTaskEventListener extends BaseProcessOperationModeEventListener {

    /**
     * Overwritten by getActivitiCommentService on each call.
     */
    private WorkCommentService workCommentService;

    /**
     * If the authorized approver is found to have been approved, the access will be automatically passed. The user does not need to approve it again, and the data will be updated normally.
     */
    @Override
    public void execute(String action, String businessKey) {
        String processId = getTask().getProcessDefinitionId();
        String taskDefKey = getTask().getTaskDefinitionKey();
        // Only the exact string "TRUE" enables auto approval; null or any other value leaves the
        // task for manual handling.
        if (!"TRUE".equals(WorkCache.getAutoApproval(processId, taskDefKey))) {
            return;
        }
        String upAction = (String) getVariables().get("action");
        // A task reached by a back_up action is never auto-passed, so the user must handle it
        // again.
        if (StringUtil.isNotEmpty(upAction) && "back_up".equals(upAction)) {
            return;
        }
        if (StringUtil.isNotEmpty(super.getAssignee())) {
            String user = super.getAssignee();
            List<Map> listMap = getActivitiCommentService().getComentList((String) getVariables().get("workKey"), businessKey);
            if (checkIsAuth(user, listMap)) {
                autoPass(user, businessKey);
            }
        } else if (getDefaultUserList().size() > 0) {
            List<Map> listMap = getActivitiCommentService().getComentList((String) getVariables().get("workKey"), businessKey);
            // The first qualifying default user completes the task and the method returns, so at
            // most one completion happens.
            for (String userId : getDefaultUserList()) {
                if (checkIsAuth(userId, listMap)) {
                    autoPass(userId, businessKey);
                    return;
                }
            }
        }
    }

    private boolean checkIsAuth(String user, List<Map> listMap) {
        // The applicant always qualifies, before any comment is examined.
        String startUser = (String) this.getActivitiVariables().get("applyUser");
        if (startUser.equals(user)) {
            return true;
        }
        // Comments are scanned in list order, and the first revoke, refuse or back record ends the
        // scan with false. For example, [approve by u1, back by u2] gives true for u1, while [back
        // by u2, approve by u1] gives false.
        for (Map map : listMap) {
            String userId = (String) map.get("userId");
            String actionType = (String) map.get("type");
            if ("revoke".equals(actionType) || "refuse".equals(actionType) || "back".equals(actionType)) {
                return false;
            }
            if (user.equals(userId) && "approve".equals((actionType))) {
                return true;
            }
            if (user.equals(userId) && "insteadApprove".equals((actionType))) {
                return true;
            }
        }
        return false;
    }

    private void autoPass(String userId, String businessKey) {
        Map variables = getVariables();
        List list = new ArrayList();
        // autoPassHandleUsers records who could have handled the task: the default candidate list
        // when there is no assignee, otherwise the assignee alone.
        if (StringUtil.isEmpty(getAssignee())) {
            list = getDefaultUserList();
        } else {
            list.add(getAssignee());
        }
        variables.put("autoPassHandleUsers", list);
        // add comment
        getActivitiCommentService().saveComment(getTask(), businessKey, userId, WorkVariable.getTypeName("auto_approve"),
                "auto_approve");
        // Default candidates and groups are removed before completion, so no one keeps the passed
        // task in a candidate list.
        if (getDefaultUserList().size() > 0) {
            for (String defaultUser : getDefaultUserList()) {
                getTask().deleteCandidateUser(defaultUser);
            }

        }
        if (getDefaultRoleList().size() > 0) {
            for (String defaultRole : getDefaultRoleList()) {
                getTask().deleteCandidateGroup(defaultRole);
            }

        }
        // On joint-sign nodes the agree count is incremented and passRate becomes agree count
        // divided by nrOfInstances. For example, a stored 1.0 with 4 instances gives 2.0 and 0.5.
        // When no instance has completed yet, the count restarts at 1 and the reject count and
        // back flag are reset.
        if ("TRUE".equals(WorkCache.isJointly(getTask().getProcessDefinitionId(), getTask().getTaskDefinitionKey()))) {
            Object storedAgreeCount = variables.get("jointlyAgreeCount");
            double agreeCount = (storedAgreeCount == null ? 0 : Double.parseDouble(String.valueOf(storedAgreeCount))) + 1;
            long completedCount = Long.parseLong(String.valueOf(variables.get("nrOfCompletedInstances")));
            long taskSum = Long.parseLong(String.valueOf(variables.get("nrOfInstances")));
            if (completedCount == 0) {
                agreeCount = 1;
                variables.put("jointlyRejectCount", 0.0);
                variables.put("jointlyBack",
                        "FALSE");
            }
            variables.put("jointlyAgreeCount", agreeCount);
            variables.put("passRate", agreeCount / taskSum);
        }
        // jointlyUsers given as an array or a single string is turned into a List; values of other
        // types are left unchanged.
        if (variables.get("jointlyUsers") != null) {
            Object users = variables.get("jointlyUsers");
            if (users instanceof String[]) {
                variables.put("jointlyUsers", Arrays.asList((String[])(String[]) users));
            } else if (users instanceof String) {
                variables.put("jointlyUsers", Arrays.asList((String) users));
            }
        }
        // The task id key stores the action's display name and HANDLE_USER the user credited with
        // the pass.
        variables.put("action", "auto_approve");
        variables.put(getTask().getId(), WorkVariable.getTypeName("auto_approve"));
        variables.put(WorkVariable.HANDLE_USER, userId);

        getTaskService().complete(getTask().getId(), variables);

    }

    public WorkCommentService getActivitiCommentService() {
        workCommentService = SpringContextListenerForWorkflowUtil.getBean(WorkCommentService.class);
        return workCommentService;
    }

    /**
     * The deal* hooks are empty; all work happens in execute.
     */
    @Override
    public void dealApprove(String businessKey) {
    }

    @Override
    public void dealInsteadApprove(String businessKey) {

    }

    @Override
    public void dealBack(String businessKey) {

    }

    @Override
    public void dealRebackApprove(String businessKey) {

    }

    @Override
    public void dealLastApprove(String businessKey) {

    }

    @Override
    public void dealRevoke(String businessKey) {

    }

    @Override
    public void dealRefuse(String businessKey) {

    }
}
