/*
 * Adds an end event to an Activiti process after letting the wrapped element add its own elements.
 * Chained elements therefore build the process from the innermost wrapper outward. The event id
 * and name come from the EndEventParam passed in.
 */
package cn.brarilin.workflow.activimpl.design;

import cn.brarilin.workflow.activimpl.param.EndEventParam;

import org.activiti.bpmn.model.EndEvent;

/**
 * <b>function:</b>end event
 *
 */
public class EndFlowElement implements IFlowElement {

	private IFlowElement iFlowElement;

	private EndEventParam endEventParam;

	public EndFlowElement(IFlowElement iFlowElement, Object param) {
		this.iFlowElement = iFlowElement;
		// The param must be an EndEventParam; any other type throws ClassCastException here.
		this.endEventParam = (EndEventParam) param;
	}

	@Override
	public String getActivityId() {
		return this.endEventParam.getId();
	}

	@Override
	public void getFlowElement(org.activiti.bpmn.model.Process process) {
		// The wrapped element runs first, so elements earlier in the chain are added before this
		// end event.
		iFlowElement.getFlowElement(process);

		process.addFlowElement(createEndEvent());
	}

	private EndEvent createEndEvent() {
		EndEvent endEvent = new EndEvent();
		endEvent.setId(endEventParam.getId());
		endEvent.setName(endEventParam.getName());
		return endEvent;
	}

}
