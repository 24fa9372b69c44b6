package cn.brarilin.workflow.common.service;

import java.util.List;
import java.util.Map;

/**
 * Only setVariables takes process variables; the message methods do not, so an implementation that
 * needs them must receive them through setVariables first.
 */
public interface WorkSendMessageService {

	/***
	 *     流程变量接口，供给实现类使用
	 * 
	 * @param variables
	 */
	void setVariables(Map variables);

	/***
	 *      流程申请成功后发起短信
	 * 
	 * @param modelKey
	 * @param businessKey
	 * @param currentUserId
	 * @param saveComment
	 */
	void applyMessageAdd(String modelKey, String businessKey, String currentUserId, String saveComment);

	/***
	 *       流程申请失败后发起短信
	 * 
	 * @param modelKey
	 * @param businessKey
	 * @param currentUserId
	 * @param saveComment
	 */
	void applyMessageMin(String modelKey, String businessKey, String currentUserId, String saveComment);

	/***
	 *      审批成功后发起短信
	 * 
	 * @param taskId
	 * @param currentUserId
	 * @param saveComment
	 */
	void approveMessageAdd(String taskId, String currentUserId, String saveComment);

	/***
	 *      审批成失败后发起短信
	 * 
	 * @param modelKey
	 * @param userCodes
	 */
	void approveMessageMin(String modelKey, List<String> userCodes);
}
