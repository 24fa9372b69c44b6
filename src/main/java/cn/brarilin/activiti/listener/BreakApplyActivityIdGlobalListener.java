/*
 * Acts on newly created tasks at the "apply" node. On a back action it only assigns the task to
 * the applicant. Otherwise it records an apply comment, assigns the applicant and completes the
 * task with the thread-local variables. The approval hooks are empty.
 */
package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.service.ActivitiCommentService;
import cn.brarilin.activiti.util.ActivitiVariable;
import cn.brarilin.system.web.SpringInit;

import org.activiti.engine.TaskService;

/**
 * @Description apply node listener
 */
public class BreakApplyActivityIdGlobalListener extends BaseActivitiTaskEventListener {

    /**
     * service
     */
    private ActivitiCommentService activitiCommentService;
    private TaskService taskService;


    @Override
    public void execute(String action, String businessKey) {
        // Only handles the apply node
        if (!"apply".equals(this.getTask().getTaskDefinitionKey())) {
            // Tasks at any other node are left as created.
            return;
        }
        // Rolled back to the apply node
        if ("back".equals(action)) {
            // The task stays open and goes to the applyUser variable.
            getTask().setAssignee((String) getVariables().get("applyUser"));
            return;
        }
        // A supplied comment variable wins, else the display name of "apply".
        String comment = "";
        if (getVariables().get("comment") != null) {
            comment = (String) getVariables().get("comment");
        } else {
            comment = ActivitiVariable.getTypeName("apply");
        }
        getActivitiCommentService().saveComment(getTask(), businessKey, (String) getVariables().get("applyUser"), comment, "apply");
        getTask().setAssignee((String) getVariables().get("applyUser"));
        // Completes the apply node straight away; the comment and assignee are set first so they
        // belong to this task.
        getTaskService().complete(getTask().getId(), this.getVariables());
    }

    @Override
    public void approve(String businessKey) {

    }

    @Override
    public void back(String businessKey) {

    }

    @Override
    public void revoke(String businessKey) {

    }

    @Override
    public void refuse(String businessKey) {

    }

    @Override
    public void lastApprove(String businessKey) {

    }

    /**
     * @return
     * @Description Get ActivitiCommentService service
     */
    public ActivitiCommentService getActivitiCommentService() {
        activitiCommentService = SpringInit.getBean(ActivitiCommentService.class);
        return activitiCommentService;
    }

    @Override
    public TaskService getTaskService() {
        taskService = SpringInit.getBean(TaskService.class);
        return taskService;
    }
}
