package cn.brarilin.activiti.flowDesign;

import cn.brarilin.workflow.activimpl.param.StartEventParam;

import org.activiti.bpmn.model.StartEvent;

/**
 * Start event
 */

//Start events appear only once at the beginning, so just process the start events
public class StartFlowElement implements IFlowElement {

    private StartEventParam startEventParam;

    public StartFlowElement(Object object) {
        // The object must be a StartEventParam, or this throws ClassCastException.
        this.startEventParam = (StartEventParam) object;
    }


    @Override
    public String getActivityId() {
        return startEventParam.getId();
    }

    /**
     * No element is wrapped: the start event ends the chain, so it is the first element added to
     * the process.
     */
    @Override
    public void getFlowElement(org.activiti.bpmn.model.Process process) {

        //Only start(StartEvent, of course) needs to be added
        process.addFlowElement(this.createStartEvent());

    }

    private StartEvent createStartEvent() {

        StartEvent startEvent = new StartEvent();
        startEvent.setId(startEventParam.getId());
        startEvent.setName(startEventParam.getName());
        startEvent.setInitiator(startEventParam.getInitiator());

        return startEvent;
    }
}
