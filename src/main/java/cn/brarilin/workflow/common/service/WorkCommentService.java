package cn.brarilin.workflow.common.service;

import java.util.List;
import java.util.Map;

import org.activiti.engine.task.Task;

/**
 * The second saveComment overload takes a Task in place of the separate ids and names, and adds
 * worksign.
 */
public interface WorkCommentService {

	/***
	 *   保存审批信息
	 * 
	 * @param taskId
	 * @param processInstanceId
	 * @param currentUserId
	 * @param businessKey
	 * @param moduleName
	 * @param message
	 * @param type
	 */
	void saveComment(String taskId, String processInstanceId, String currentUserId, String businessKey, String moduleName,
			String message, String type);

	/***
	 *   根据案例任务实体 保存审批信息
	 * 
	 * @param tk
	 * @param currentUserId
	 * @param message
	 * @param type
	 * @param worksign
	 */
	void saveComment(Task tk, String currentUserId, String message, String type, String worksign);

	/***
	 *    获取批注
	 * 
	 * @param processInstanceId
	 * @param businessKey
	 * @return
	 */
	List<Map> getComentList(String processInstanceId, String businessKey);

	/**
	 * Takes the identifiers of getComentList plus taskId, and returns one map rather than a list.
	 */
	Map getComment(String taskId, String processInstanceId, String businessKey);
}
