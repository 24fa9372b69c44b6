/*
 * Turns a process description, an apply step and an ordered list of approval tasks into a linear
 * BPMN process and deploys it. createFlow chains start, the apply task, each approval task in list
 * order, and end. Each element is built on the sequence flow before it, and only the last flow
 * receives the process. The model is then auto-laid out and deployed under the corp org id as
 * tenant, and the cached last-user-task entry for the new definition is removed.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.activiti.flowDesign.EndFlowElement;
import cn.brarilin.activiti.flowDesign.IFlowElement;
import cn.brarilin.activiti.flowDesign.SequenceFlowElement;
import cn.brarilin.activiti.flowDesign.StartFlowElement;
import cn.brarilin.activiti.flowDesign.UserTaskFlowElement;
import cn.brarilin.workflow.activimpl.param.ApplyFlowParam;
import cn.brarilin.workflow.activimpl.param.EndEventParam;
import cn.brarilin.activiti.param.EventListenerParam;
import cn.brarilin.workflow.activimpl.param.ProcessParam;
import cn.brarilin.workflow.activimpl.param.StartEventParam;
import cn.brarilin.workflow.activimpl.param.UserTaskParam;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.system.web.ServletUtil;

import java.util.ArrayList;
import java.util.List;

import org.activiti.bpmn.BpmnAutoLayout;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.EventListener;
import org.activiti.bpmn.model.ImplementationType;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivitiFlowDesignServiceImpl implements ActivitiFlowDesignService {
	@Autowired
	private RepositoryService repositoryService;

	/**
	 * Fixed id given to the apply task in every generated process.
	 */
	private static String APPLY_ID = "apply";
	/**
	 * Activiti expression resolved from the applyUser process variable, so that variable must be
	 * set by the time the apply task is reached.
	 */
	private static String APPLY_ASSIGNEE = "${applyUser}";

	@Override
	public void createFlow(ProcessParam processParam, ApplyFlowParam apply, List<UserTaskParam> userTask,
			List<EventListenerParam> eventListeners) {
		BpmnModel model = new BpmnModel();
		org.activiti.bpmn.model.Process process = new org.activiti.bpmn.model.Process();
		model.addProcess(process);
		process.setId(processParam.getWorkKey());
		process.setName(processParam.getName());

		List events = new ArrayList();
		// eventListeners must not be null; each entry becomes a class-implemented listener for its
		// event types.
		for (EventListenerParam eventListenerParam : eventListeners) {
			EventListener eventListener = new EventListener();
			eventListener.setEvents(eventListenerParam.getEventType());
			eventListener.setImplementationType(ImplementationType.IMPLEMENTATION_TYPE_CLASS);
			eventListener.setImplementation(eventListenerParam.getClassPath());
			events.add(eventListener);
		}
		// The listener list is attached only when it is not empty.
		if (events.size() > 0) {
			process.setEventListeners(events);
		}

		IFlowElement startElement = new StartFlowElement(new StartEventParam());

		UserTaskParam applyTaskParam = new UserTaskParam();
		applyTaskParam.setId(APPLY_ID);
		applyTaskParam.setAssignee(APPLY_ASSIGNEE);
		applyTaskParam.setName(apply.getName());
		applyTaskParam.setFormKey(apply.getFormKey());

		IFlowElement applyElement = new UserTaskFlowElement(startElement, applyTaskParam);

		// The first flow links start to apply and is the predecessor passed to the first approval
		// task.
		SequenceFlowElement sq = new SequenceFlowElement(applyElement, startElement.getActivityId(),
				applyElement.getActivityId());
		IFlowElement beforeElement = null;
		// Each approval task is built on the previous flow and then linked from its predecessor:
		// with tasks A and B, the flows run apply to A, then A to B.
		for (UserTaskParam utParam : userTask) {
			IFlowElement nowElement = null;
			if (beforeElement == null) {
				nowElement = new UserTaskFlowElement(sq, utParam);
				sq = new SequenceFlowElement(nowElement, applyElement.getActivityId(), nowElement.getActivityId());
			} else {
				nowElement = new UserTaskFlowElement(sq, utParam);
				sq = new SequenceFlowElement(nowElement, beforeElement.getActivityId(), nowElement.getActivityId());
			}
			beforeElement = nowElement;
		}

		// The end element is built on the last flow, which leads into the last approval task or,
		// when there are none, into apply.
		IFlowElement endElement = new EndFlowElement(sq, new EndEventParam());
		// 没有审批节点时由申请节点直接连到结束节点
		String lastActivityId = beforeElement == null ? applyElement.getActivityId() : beforeElement.getActivityId();
		sq = new SequenceFlowElement(endElement, lastActivityId, endElement.getActivityId());

		// getFlowElement is called only on the final flow, with the process; every element was
		// built on its predecessor, so this flow heads the whole chain.
		sq.getFlowElement(process);

		// Layout generates the diagram coordinates stored in the deployed model, with tasks 100
		// wide and 90 high.
		BpmnAutoLayout bpmnAutoLayout = new BpmnAutoLayout(model);
		bpmnAutoLayout.setTaskHeight(90);
		bpmnAutoLayout.setTaskWidth(100);
		bpmnAutoLayout.execute();

		// The resource is named workKey plus ".bpmn", and the deployment carries the work key as
		// its name and the corp org id as tenant.
		Deployment deployment = repositoryService.createDeployment()
				.addBpmnModel(processParam.getWorkKey() + ".bpmn", model).name(processParam.getWorkKey())
				.tenantId(processParam.getCorpOrgId()).deploy();

		// singleResult expects one definition per deployment, which holds because the model has
		// one process; its id keys the cache entry removed next.
		ProcessDefinition definition = repositoryService.createProcessDefinitionQuery()
				.deploymentId(deployment.getId()).singleResult();
		// 部署完成后需要更新缓存信息
		CacheActiviti.removeLastUserTaskId(definition.getId());
	}

	private void example() {
		ProcessParam processParam = new ProcessParam();
		processParam.setWorkKey("NEW_APPR_DEMO");
		processParam.setName("新闻审批DEMO");
		processParam.setCorpOrgId(ServletUtil.getCurrentCorpOrgId());
		ApplyFlowParam applyParam = new ApplyFlowParam();
		applyParam.setName("新闻投稿");
		applyParam.setFormKey("app.activiti.newsEdit({ID:'#businessKey#'})");
		List userTaskParams = new ArrayList();
		UserTaskParam userTask1 = new UserTaskParam();
		userTask1.setId("leader-1");
		userTask1.setName("部门负责人");
		userTask1.setFormKey("app.activiti.newsVerify({ID:'#businessKey#'})");
		List roles1 = new ArrayList();
		roles1.add("DEPT_ADMIN");
		userTask1.setCandidateGroup(roles1);
		userTaskParams.add(userTask1);

		UserTaskParam userTask2 = new UserTaskParam();
		userTask2.setId("teamLeaderAppr");
		userTask2.setName("本部门选人");
		userTask2.setFormKey("app.activiti.newsVerify({ID:'#businessKey#'})");
		List roles2 = new ArrayList();
		roles2.add("DEPT_OPTION");
		userTask2.setCandidateGroup(roles2);
		userTaskParams.add(userTask2);

		UserTaskParam userTask3 = new UserTaskParam();
		userTask3.setId("rscfzr");
		userTask3.setName("人事处负责人");
		userTask3.setFormKey("app.activiti.newsVerify({ID:'#businessKey#'})");
		List roles3 = new ArrayList();
		roles3.add("HR_DEPT_ADMIN");
		userTask3.setCandidateGroup(roles3);
		userTaskParams.add(userTask3);

		EventListenerParam eventListenerParam = new EventListenerParam();
		eventListenerParam.setEventType("TASK_COMPLETED");
		eventListenerParam.setClassPath("cn.brarilin.activiti.listener.NewApprDemoGlobalListener");
		List eventsParams = new ArrayList();
		eventsParams.add(eventListenerParam);
	}
}
