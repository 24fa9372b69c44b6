/*
 * Builds a linear BPMN process in memory and deploys it through the Activiti RepositoryService.
 * createFlow chains a start event, a fixed apply task, the given user tasks in list order and an
 * end event. Each new element is given the previous sequence flow, and each new flow is given its
 * target element, so the final flow is the single handle passed to getFlowElement to fill the
 * process. After auto-layout and deployment under the work key, with the corporate org id as
 * tenant, the new definition's entry is removed from WorkCache.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.workflow.activimpl.design.EndFlowElement;
import cn.brarilin.workflow.activimpl.design.IFlowElement;
import cn.brarilin.workflow.activimpl.design.SequenceFlowElement;
import cn.brarilin.workflow.activimpl.design.StartFlowElement;
import cn.brarilin.workflow.activimpl.design.UserTaskFlowElement;
import cn.brarilin.workflow.activimpl.param.ApplyFlowParam;
import cn.brarilin.workflow.activimpl.param.EndEventParam;
import cn.brarilin.workflow.activimpl.param.EventListenerParam;
import cn.brarilin.workflow.activimpl.param.ProcessParam;
import cn.brarilin.workflow.activimpl.param.StartEventParam;
import cn.brarilin.workflow.activimpl.param.UserTaskParam;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.common.service.WorkFlowDesignService;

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

/**
 *
 * @description：工作流设计接口实现类
 */
@Service
public class WorkFlowDesignServiceImpl implements WorkFlowDesignService {

	@Autowired
	private RepositoryService repositoryService;

	/**
	 * Fixed id of the apply task; the flow into the first user task starts from this id.
	 */
	private static String APPLY_ID = "apply";
	/**
	 * Activiti resolves this expression from the applyUser process variable when the apply task is
	 * created, so the process must be started with that variable set.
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
		List<EventListener> events = new ArrayList<>();
		// Each listener is registered as a class implementation, with the event type string and
		// class path taken as given. A null list throws NullPointerException here.
		for (EventListenerParam eventListenerParam : eventListeners) {
			EventListener eventListener = new EventListener();
			eventListener.setEvents(eventListenerParam.getEventType());
			eventListener.setImplementationType(ImplementationType.IMPLEMENTATION_TYPE_CLASS);
			eventListener.setImplementation(eventListenerParam.getClassPath());
			events.add(eventListener);
		}
		// The listener list is set only when it has at least one entry.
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
		// This start-to-apply flow becomes the predecessor handed to the first user task.
		SequenceFlowElement sq = new SequenceFlowElement(applyElement, startElement.getActivityId(),
				applyElement.getActivityId());
		IFlowElement beforeElement = null;
		for (UserTaskParam utParam : userTask) {
			IFlowElement nowElement = null;
			// The first user task is linked from the apply task, and each later one from the task
			// before it; e.g. tasks [A, B] give apply to A, then A to B.
			if (beforeElement == null) {
				nowElement = new UserTaskFlowElement(sq, utParam);
				sq = new SequenceFlowElement(nowElement, applyElement.getActivityId(), nowElement.getActivityId());
				beforeElement = nowElement;
				continue;
			}
			nowElement = new UserTaskFlowElement(sq, utParam);
			sq = new SequenceFlowElement(nowElement, beforeElement.getActivityId(), nowElement.getActivityId());
			beforeElement = nowElement;
		}
		IFlowElement endElement = new EndFlowElement(sq, new EndEventParam());
		// beforeElement is set only inside the loop; with no user tasks the end is linked from the apply task.
		sq = new SequenceFlowElement(endElement, (beforeElement == null ? applyElement : beforeElement).getActivityId(), endElement.getActivityId());

		// Adds the chained elements to the process; this comes before layout, which works on the
		// process contents.
		sq.getFlowElement(process);

		BpmnAutoLayout bpmnAutoLayout = new BpmnAutoLayout(model);
		// Every task box gets the same size in diagram units.
		bpmnAutoLayout.setTaskHeight(90);
		bpmnAutoLayout.setTaskWidth(100);
		bpmnAutoLayout.execute();

		// Activiti parses a resource as a process definition only when its name ends in .bpmn or
		// .bpmn20.xml, hence the suffix; the tenant id scopes the deployment to the corporate org.
		Deployment deployment = repositoryService.createDeployment().addBpmnModel(processParam.getWorkKey() + ".bpmn", model).name(processParam.getWorkKey()).tenantId(processParam.getCorpOrgId())
				.deploy();

		// singleResult expects exactly one definition in the deployment, which the single-process
		// model provides; that definition's id keys the WorkCache entry removed next.
		ProcessDefinition definition = repositoryService.createProcessDefinitionQuery().deploymentId(deployment.getId()).singleResult();
		WorkCache.removeLastUserTaskId(definition.getId());
	}

}
