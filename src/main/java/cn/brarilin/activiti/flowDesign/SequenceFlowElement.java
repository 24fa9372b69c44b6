/*
 * Adds a sequence flow joining two element ids to an Activiti process, but only after the wrapped
 * element has added its own chain, so elements go into the process in the order the chain was
 * built. No id is set on the flow.
 */
package cn.brarilin.activiti.flowDesign;

import org.activiti.bpmn.model.SequenceFlow;

/**
 * Process line
 */

//The processing of process lines is carried out by the same processing chain of responsibility as other nodes
public class SequenceFlowElement implements IFlowElement {

    private IFlowElement iFlowElement;

    private String sourceRef;

    private String targetRef;

    public SequenceFlowElement(IFlowElement iFlowElement, String sourceRef, String targetRef) {
        this.iFlowElement = iFlowElement;
        this.sourceRef = sourceRef;
        this.targetRef = targetRef;
    }

    @Override
    public String getActivityId() {
        // Returns null because a sequence flow has no id of its own here, and createSequenceFlow
        // sets none.
        return null;
    }

    @Override
    public void getFlowElement(org.activiti.bpmn.model.Process process) {

        iFlowElement.getFlowElement(process);

        process.addFlowElement(this.createSequenceFlow());

    }

    private SequenceFlow createSequenceFlow() {

        SequenceFlow sequenceFlow = new SequenceFlow();

        sequenceFlow.setSourceRef(sourceRef);
        sequenceFlow.setTargetRef(targetRef);

        return sequenceFlow;
    }


}
