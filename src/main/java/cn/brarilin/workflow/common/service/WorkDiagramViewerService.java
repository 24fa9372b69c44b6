package cn.brarilin.workflow.common.service;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Both methods return Jackson ObjectNode trees; getHighlighted needs only the instance id.
 */
public interface WorkDiagramViewerService {

	/**
	 * 生成图片json字符串
	 * 
	 * @param processDefinitionId
	 * @param processInstanceId
	 * @return
	 */
	public ObjectNode getDiagramNode(String processDefinitionId, String processInstanceId);

	/***
	 *  高亮显示运行流程节点
	 * 
	 * @param processInstanceId
	 * @return
	 */
	public ObjectNode getHighlighted(String processInstanceId);
}
