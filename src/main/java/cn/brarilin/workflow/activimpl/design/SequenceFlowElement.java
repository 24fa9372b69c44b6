/*
 * Adds a sequence flow joining two activity ids, after the wrapped element has added its content.
 * A flow has no activity id here, so getActivityId returns null.
 */
package cn.brarilin.workflow.activimpl.design;

import org.activiti.bpmn.model.SequenceFlow;

public class SequenceFlowElement implements IFlowElement {

	private IFlowElement iFlowElement;

	private String sourceRef;

	private String targetRef;

	/**
	 * The refs are stored unchecked; they should equal the ids of elements that exist in the built
	 * process.
	 */
	public SequenceFlowElement(IFlowElement iFlowElement, String sourceRef, String targetRef) {
		this.iFlowElement = iFlowElement;
		this.sourceRef = sourceRef;
		this.targetRef = targetRef;
	}

	@Override
	public String getActivityId() {
		return null;
	}

	@Override
	public void getFlowElement(org.activiti.bpmn.model.Process process) {
		iFlowElement.getFlowElement(process);
		process.addFlowElement(createSequenceFlow());
	}

	private SequenceFlow createSequenceFlow() {
		// Only the source and target refs are set on the flow; no id or name is assigned.
		SequenceFlow sequenceFlow = new SequenceFlow();
		sequenceFlow.setSourceRef(sourceRef);
		sequenceFlow.setTargetRef(targetRef);
		return sequenceFlow;
	}

}
