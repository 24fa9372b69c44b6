package cn.brarilin.workflow.activimpl.listener;

import cn.brarilin.workflow.activimpl.listener.base.BaseProcessOperationModeEventListener;
import cn.brarilin.workflow.activimpl.utils.WorkVariable;
import cn.brarilin.workflow.common.service.WorkCommentService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import org.activiti.engine.TaskService;

/**
 * Completes the apply task on behalf of the applicant, unless this is turned off for the process.
 */
public class BreakApplyActivityIdGlobalListener extends BaseProcessOperationModeEventListener {

    private WorkCommentService workCommentService;
    private TaskService taskService;

    /**
     * Only the apply node is handled.
     */
    @Override
    public void execute(String action, String businessKey) {
        // If it is not an apply node, return it.
        if (!"apply".equals(getTask().getTaskDefinitionKey()))
            return;
        /**On reject, the apply task is given back to the applicant**/
        if ("back".equals(action)) {
            // On back the apply task is given to the applicant and left open.
            getTask().setAssignee((String) getVariables().get("applyUser"));
            return;
        }
        // When the early termination parameter value of the apply node exists and is false, it means that the early
        // termination function is not enabled. Return directly.
        String isBreakFirstStep = (String) getVariables().get("isBreakFirstStep");
        // Only an explicit "false" turns the auto-completion off. A missing value keeps it on.
        if ("false".equals(isBreakFirstStep)) {
            return;
        }
        // Record the apply comment and complete the task as the applicant
        String comment = "";
        // A comment supplied in the variables is recorded. Otherwise the display name of the apply
        // action is used.
        if (getVariables().get("comment") != null)
            comment = (String) getVariables().get("comment");
        else
            comment = WorkVariable.getTypeName("apply");
        getActivitiCommentService().saveComment(getTask(), businessKey, (String) getVariables().get("applyUser"), comment,"apply");
        // The assignee is set to the applicant before completing, so the task is completed under
        // the applicant.
        getTask().setAssignee((String) getVariables().get("applyUser"));
        getTaskService().complete(getTask().getId(), getVariables());
    }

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

    public WorkCommentService getActivitiCommentService() {
        workCommentService = SpringContextListenerForWorkflowUtil.getBean(WorkCommentService.class);
        return workCommentService;
    }

    @Override
    public TaskService getTaskService() {
        taskService = SpringContextListenerForWorkflowUtil.getBean(TaskService.class);
        return taskService;
    }
}
