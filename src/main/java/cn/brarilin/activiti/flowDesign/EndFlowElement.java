package cn.brarilin.activiti.flowDesign;

import cn.brarilin.workflow.activimpl.param.EndEventParam;

import org.activiti.bpmn.model.EndEvent;

/**
 * End event
 */

//The processing of end events is carried out by the same processing chain of responsibility as other nodes
public class EndFlowElement implements IFlowElement {

    private IFlowElement iFlowElement;

    private EndEventParam endEventParam;

    public EndFlowElement(IFlowElement iFlowElement, Object object) {
        this.iFlowElement = iFlowElement;
        // The object must be an EndEventParam; anything else throws ClassCastException here.
        this.endEventParam = (EndEventParam) object;
    }

    @Override
    public String getActivityId() {
        return endEventParam.getId();
    }

    @Override
    public void getFlowElement(org.activiti.bpmn.model.Process process) {

        // The wrapped chain adds its own elements first, so the end event always lands after every
        // node and line built before it.
        iFlowElement.getFlowElement(process);

        process.addFlowElement(this.createEndEvent());
    }

    private EndEvent createEndEvent() {

        EndEvent endEvent = new EndEvent();

        endEvent.setId(endEventParam.getId());
        endEvent.setName(endEventParam.getName());

        return endEvent;
    }
}
