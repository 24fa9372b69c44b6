/*
 * Creates the start event from a StartEventParam and adds it to the process. It wraps no other
 * element, so it sits innermost in a chain of flow elements and adds first.
 */
package cn.brarilin.workflow.activimpl.design;

import cn.brarilin.workflow.activimpl.param.StartEventParam;

import org.activiti.bpmn.model.StartEvent;

public class StartFlowElement implements IFlowElement {

	private StartEventParam startEventParam;

	public StartFlowElement(Object param) {
		// The param must be a StartEventParam, or this cast throws ClassCastException.
		this.startEventParam = (StartEventParam) param;
	}

	@Override
	public String getActivityId() {
		return this.startEventParam.getId();
	}

	@Override
	public void getFlowElement(org.activiti.bpmn.model.Process process) {
		process.addFlowElement(createStartEvent());
	}

	private StartEvent createStartEvent() {
		StartEvent startEvent = new StartEvent();
		startEvent.setId(this.startEventParam.getId());
		startEvent.setName(this.startEventParam.getName());
		// The initiator is copied along with the id and name.
		startEvent.setInitiator(this.startEventParam.getInitiator());
		return startEvent;
	}

}
