/*
 * A step that adds its elements to an Activiti Process and can report its own activity id.
 */
package cn.brarilin.workflow.activimpl.design;

public interface IFlowElement {

	public String getActivityId();

	public void getFlowElement(org.activiti.bpmn.model.Process process);

}
