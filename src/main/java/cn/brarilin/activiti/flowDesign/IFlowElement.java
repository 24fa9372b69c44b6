package cn.brarilin.activiti.flowDesign;

/**
 * Chain of responsibility: process element
 */
public interface IFlowElement {

    //Get flow chain element id
    String getActivityId();
    //Adds the process elements of the chain to the process
    void getFlowElement(org.activiti.bpmn.model.Process process);
}
