package cn.brarilin.workflow.common.service;

import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.pvm.process.ActivityImpl;

/**
 * 流程流转核心操作：查找节点、可退回的节点，以及把任务转到指定节点（退回、跳转、结束）
 */
public interface WorkProcessCoreService {

	/**
	 * 任务所在流程定义中的节点；activityId 为空时取任务当前节点，找不到时返回 null
	 */
	ActivityImpl findActivitiImpl(String taskId, String activityId) throws Exception;

	/**
	 * 任务之前已经走过的用户任务节点，不含当前节点，最近的一个在最后
	 */
	List<ActivityImpl> findBackAvtivity(String taskId);

	/**
	 * 退回：完成任务并转到之前的节点 activityId
	 */
	void backProcess(String taskId, String activityId, Map variables);

	/**
	 * 完成任务并转到节点 activityId（如结束节点、申请节点）
	 */
	void turnTransition(String taskId, String activityId, Map variables);

}
