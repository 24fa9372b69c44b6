/*
 * Builds a user task from a UserTaskParam and adds it to the process after the wrapped element's
 * elements. Id, name, form key, assignee and candidates are copied straight across. Each
 * TaskListenerParam becomes a class-typed Activiti listener whose implementation is the listener's
 * class path.
 */
package cn.brarilin.workflow.activimpl.design;

import cn.brarilin.workflow.activimpl.param.TaskListenerParam;
import cn.brarilin.workflow.activimpl.param.UserTaskParam;

import java.util.ArrayList;
import java.util.List;

import org.activiti.bpmn.model.ActivitiListener;
import org.activiti.bpmn.model.ImplementationType;
import org.activiti.bpmn.model.UserTask;

public class UserTaskFlowElement implements IFlowElement {

	private IFlowElement iFlowElement;

	private UserTaskParam userTaskParam;

	public UserTaskFlowElement(IFlowElement iFlowElement, Object param) {
		this.iFlowElement = iFlowElement;
		// The param must be a UserTaskParam, or this cast throws ClassCastException.
		this.userTaskParam = (UserTaskParam) param;
	}

	@Override
	public String getActivityId() {
		return this.userTaskParam.getId();
	}

	@Override
	public void getFlowElement(org.activiti.bpmn.model.Process process) {
		iFlowElement.getFlowElement(process);
		process.addFlowElement(createUserTask());
	}

	private UserTask createUserTask() {
		UserTask userTask = new UserTask();
		userTask.setId(userTaskParam.getId());
		userTask.setName(userTaskParam.getName());
		userTask.setFormKey(userTaskParam.getFormKey());
		userTask.setAssignee(userTaskParam.getAssignee());
		userTask.setCandidateUsers(userTaskParam.getCandidateUsers());
		userTask.setCandidateGroups(userTaskParam.getCandidateGroup());
		List<ActivitiListener> listeners = new ArrayList<ActivitiListener>();
		List<TaskListenerParam> taskListenerParams = userTaskParam.getTaskListeners();
		// getTaskListeners must not return null, or the loop throws NullPointerException; an empty
		// list just adds no listeners.
		for (TaskListenerParam taskListenerParam : taskListenerParams) {
			ActivitiListener activitiListener = new ActivitiListener();
			activitiListener.setEvent(taskListenerParam.getEventType());
			// With the class implementation type, the implementation string is read as a listener
			// class name.
			activitiListener.setImplementationType(ImplementationType.IMPLEMENTATION_TYPE_CLASS);
			activitiListener.setImplementation(taskListenerParam.getClassPath());
			listeners.add(activitiListener);
		}
		// Listeners are set only when at least one exists, so a task with none keeps its default
		// listener list.
		if (listeners.size() > 0) {
			userTask.setTaskListeners(listeners);
		}
		return userTask;
	}

}
