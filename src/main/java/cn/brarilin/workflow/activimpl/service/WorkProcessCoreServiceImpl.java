/*
 * Moves a running task to any node of its process. turnTransition swaps the current node's
 * outgoing transitions for one temporary transition to the target, completes the task through the
 * TaskService, and then restores the original transitions. findActivitiImpl and findBackAvtivity
 * read the deployed definition's node graph and the history of finished user tasks. These give the
 * current node, a named node, or the earlier nodes a task can go back to. backProcess only checks
 * that a target was named, then delegates to turnTransition.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.common.service.WorkProcessCoreService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricActivityInstance;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.process.TransitionImpl;
import org.activiti.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程流转核心操作。转到指定节点的做法：把当前节点的出口暂时换成一条通往目标节点的连线，
 * 再正常完成任务（任务完成事件照常触发），最后恢复原来的出口。
 */
@Service
public class WorkProcessCoreServiceImpl implements WorkProcessCoreService {

	@Autowired
	private RepositoryService repositoryService;

	@Autowired
	private TaskService taskService;

	@Autowired
	private HistoryService historyService;

	@Override
	public ActivityImpl findActivitiImpl(String taskId, String activityId) {
		Task task = findTask(taskId);
		// A blank activityId stands for the task's own node; this is how turnTransition finds the
		// current node.
		if (StringUtil.isBlank(activityId)) {
			activityId = task.getTaskDefinitionKey();
		}
		// findActivity gives null for an id that is not in the definition, and turnTransition
		// turns that into an error.
		return findProcessDefinition(task).findActivity(activityId);
	}

	@Override
	public List<ActivityImpl> findBackAvtivity(String taskId) {
		Task task = findTask(taskId);
		ProcessDefinitionEntity definition = findProcessDefinition(task);
		// Only finished user tasks of this instance count, oldest first, so the loop below can
		// move later passes to the end.
		List<HistoricActivityInstance> history = historyService.createHistoricActivityInstanceQuery()
				.processInstanceId(task.getProcessInstanceId()).activityType("userTask").finished()
				.orderByHistoricActivityInstanceStartTime().asc().list();
		List<ActivityImpl> activities = new ArrayList<ActivityImpl>();
		for (HistoricActivityInstance instance : history) {
			ActivityImpl activity = definition.findActivity(instance.getActivityId());
			// Skipping the task's own node means a node passed before and now active again is not
			// offered.
			if (activity != null && !activity.getId().equals(task.getTaskDefinitionKey())) {
				// a node passed again moves to its latest place
				activities.remove(activity);
				// E.g. history A, B, A gives [B, A]: remove drops the earlier A and add puts it
				// last. This works because findActivity on the one definition returns the same
				// object for the same id.
				activities.add(activity);
			}
		}
		return activities;
	}

	@Override
	public void backProcess(String taskId, String activityId, Map variables) {
		// A blank target must be rejected here, because turnTransition would read it as the
		// current node and send the task back to itself.
		if (StringUtil.isBlank(activityId)) {
			throw new BaseRuningTimeException("activiti.action.notFoundBackActivitiId");
		}
		turnTransition(taskId, activityId, variables);
	}

	@Override
	public void turnTransition(String taskId, String activityId, Map variables) {
		// Each lookup queries the task again; an unknown task id fails here with
		// activiti.action.taskNotFound.
		ActivityImpl current = findActivitiImpl(taskId, null);
		ActivityImpl target = findActivitiImpl(taskId, activityId);
		if (target == null) {
			throw new BaseRuningTimeException("activiti.action.notFoundBackActivitiId");
		}
		// The deployed definition is shared by every instance of that version, so the temporary
		// edit is made under a lock on it, and two jumps on the same definition cannot interleave.
		synchronized (current.getProcessDefinition()) {
			List<PvmTransition> outgoing = current.getOutgoingTransitions();
			// This copy is what gets restored; outgoing is the live list inside the node.
			List<PvmTransition> original = new ArrayList<PvmTransition>(outgoing);
			outgoing.clear();
			// The new transition is added to the list that was just emptied, so it becomes the
			// node's only way out.
			TransitionImpl turn = current.createOutgoingTransition();
			turn.setDestination(target);
			try {
				// Completing the task leaves the node along the single temporary transition, so
				// the target becomes the next active node.
				taskService.complete(taskId, variables);
			} finally {
				// setDestination also registered turn as an incoming transition of the target, so
				// it has to be removed there as well.
				target.getIncomingTransitions().remove(turn);
				// Restoring in finally keeps a failed complete from leaving the definition pointed
				// at the target.
				outgoing.clear();
				outgoing.addAll(original);
			}
		}
	}

	private Task findTask(String taskId) {
		// singleResult gives null when no task has this id, which is turned into an error below.
		Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
		if (task == null) {
			throw new BaseRuningTimeException("activiti.action.taskNotFound");
		}
		return task;
	}

	private ProcessDefinitionEntity findProcessDefinition(Task task) {
		// The cast needs the engine's own RepositoryServiceImpl, whose
		// getDeployedProcessDefinition returns the definition with its node graph.
		return (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService)
				.getDeployedProcessDefinition(task.getProcessDefinitionId());
	}

}
