/*
 * Builds an Activiti user task from a UserTaskParam and adds it to the process after the wrapped
 * element has added its chain, so tasks appear in the order the chain was built. The id, name,
 * form key, assignee and candidate users and groups are copied from the parameter. Each task
 * listener parameter becomes a class-based listener, using its event type and class path.
 */
package cn.brarilin.activiti.flowDesign;

import cn.brarilin.workflow.activimpl.param.TaskListenerParam;
import cn.brarilin.workflow.activimpl.param.UserTaskParam;

import java.util.ArrayList;
import java.util.List;

import org.activiti.bpmn.model.ActivitiListener;
import org.activiti.bpmn.model.ImplementationType;
import org.activiti.bpmn.model.UserTask;

/**
 * UserTask
 */
public class UserTaskFlowElement implements IFlowElement {

    private IFlowElement iFlowElement;

    private UserTaskParam userTaskParam;

    public UserTaskFlowElement(IFlowElement iFlowElement, Object object) {
        this.iFlowElement = iFlowElement;
        // The object must be a UserTaskParam, or this cast throws ClassCastException.
        this.userTaskParam = (UserTaskParam) object;
    }

    @Override
    public String getActivityId() {
        return userTaskParam.getId();
    }

    @Override
    public void getFlowElement(org.activiti.bpmn.model.Process process) {

        iFlowElement.getFlowElement(process);

        process.addFlowElement(this.createUserTask());
    }

    private UserTask createUserTask() {

        UserTask userTask = new UserTask();
        userTask.setId(userTaskParam.getId());
        userTask.setName(userTaskParam.getName());
        userTask.setFormKey(userTaskParam.getFormKey());
        userTask.setAssignee(userTaskParam.getAssignee());
        userTask.setCandidateUsers(userTaskParam.getCandidateUsers());
        userTask.setCandidateGroups(userTaskParam.getCandidateGroup());

        List<TaskListenerParam> taskListenerParams = userTaskParam.getTaskListeners();
        List<ActivitiListener> taskListeners = new ArrayList<>();
        // getTaskListeners must return a list, even an empty one, because a null here throws
        // NullPointerException.
        for (TaskListenerParam taskListenerParam : taskListenerParams) {
            ActivitiListener taskListener = new ActivitiListener();
            taskListener.setEvent(taskListenerParam.getEventType());
            taskListener.setImplementationType(ImplementationType.IMPLEMENTATION_TYPE_CLASS);
            taskListener.setImplementation(taskListenerParam.getClassPath());
            taskListeners.add(taskListener);
        }
        // Listeners are set only when at least one was built, so a parameter with no listeners
        // leaves the UserTask default as it is.
        if (taskListeners.size() > 0) {
            userTask.setTaskListeners(taskListeners);
        }

        return userTask;
    }
}
