package cn.brarilin.workflow.common.service;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.activiti.engine.runtime.ProcessInstance;

/***
 *   流程操作接口
 */
public interface WorkService {

	/***
	 *    根据modelKey启动初次启动工作流，并且返回流程实例。（后续基本操作都由业务Key控制）
	 * 
	 * @param modelKey      模块key
	 * @param businessKey   业务ID
	 * @param currentUserId 入参userId
	 * @param getVariables  流程变量
	 * @param saveComment   流程任务备注
	 * @return
	 */
	ProcessInstance startWorkProcess(String modelKey, String businessKey, String currentUserId, Map getVariables,
			String saveComment);

	/***
	 * 
	 *  启动工作流
	 * 
	 * @param modName       模块key
	 * @param businessKey   业务ID
	 * @param currentUserId 入参userId
	 * @param getVariables  流程变量
	 * @param isCheck       是否校验businessKey已存在
	 * @param saveComment   流程任务备注
	 */
	void startWorkProcess(String modName, String businessKey, String currentUserId, Map getVariables, boolean isCheck,
			String saveComment);

	/***
	 * 启动工作流
	 * 
	 * @param modelKey
	 * @param businessKey   业务ID
	 * @param currentUserId 当前用户ID
	 * @param getVariables  流程变量
	 * @param isCheck       是否校验businessKey已存在
	 */
	void startNewFlow(String modelKey, String businessKey, String currentUserId, Map getVariables, boolean isCheck);

	/***
	 *   流程拒绝
	 * 
	 * @param taskId        任务ID
	 * @param currentUserId 当前用户id
	 * @param getVariables  流程变量
	 * @param saveComment   流程任务备注
	 */
	void rejectFlow(String taskId, String currentUserId, Map getVariables, String saveComment);

	/***
	 *     发起流程的回溯，撤销
	 * 
	 * @param taskId        任务ID
	 * @param currentUserId 当前用户id
	 * @param getVariables  流程变量
	 * @param saveComment   流程任务备注
	 */
	void revokeFlow(String taskId, String currentUserId, Map getVariables, String saveComment);

	/***
	 *   流程中断，改成草稿状态
	 * 
	 * @param taskId        任务ID
	 * @param currentUserId 当前用户id
	 * @param getVariables  流程变量
	 * @param saveComment   流程任务备注
	 */
	void deleteFlow(String taskId, String currentUserId, Map getVariables, String saveComment);

	/***
	 * 流程回退
	 * 
	 * @param taskId        任务ID
	 * @param currentUserId 当前用户id
	 * @param getVariables  流程变量
	 * @param saveComment   流程任务备注
	 */
	void backUpFlow(String taskId, String currentUserId, Map getVariables, String saveComment);

	/***
	 *     查询当前节点信息
	 * 
	 * @param modelKey   模块key
	 * @param businessKey   业务id
	 * @return
	 */
	List findNowUser(String modelKey, String businessKey);

	/***
	 *    查询批注列表
	 * 
	 * @param processInstanceId 流程实例
	 * @param businessKey       业务id
	 * @return
	 */
	List<Map> getComentList(String processInstanceId, String businessKey);

	/***
	 *    查询任务申请描述信息
	 * 
	 * @param processInstanceId
	 * @param businessKey       业务id
	 * @return
	 */
	Map getTaskDescription(String processInstanceId, String businessKey);

	/***
	 *    根据当前用户查看任务详情，这个是直接查看，不过过滤权限
	 * 
	 * @param taskId            任务ID
	 * @param modlName          模块key
	 * @param businessKey       业务id
	 * @return
	 */
	Map findTaskDetail(String taskId, String modlName, String businessKey);

	/***
	 * 	删除就流程接线
	 * 
	 * @param modelKey           模块key
	 * @param businessKey
	 */
	void deleteFlowDesign(String modelKey, String businessKey);

	/***
	 *   获取审批描述
	 * 
	 * @param processInstanceId
	 * @param businessKey
	 * @return
	 */
	String getAuthPendingPageInfoText(String processInstanceId, String businessKey);

	/**
	 * Same signature as WorkActionService.getFlowRoleCode; keep the two in step if either changes.
	 */
	List<String> getFlowRoleCode(String modulename, String processInstanceId, String businessKey);

	/***
	 * 	发送任务超时接口
	 */
	void sendActOutTimeNotice();

	/***
	 *  平台可监听的JavaDelegaction 列表
	 * 
	 * @return 
	 */
	List<Map> getWorkJavaServiceDefine();

	/**
	 * Returns a list of maps, so callers should expect zero or more results rather than exactly
	 * one.
	 */
	List<Map<String, Object>> deploy(File file, File bpmnFile, String workKey);

	/**
	 * Returns a single map; workKey is passed alongside the deployment id.
	 */
	Map<String, Object> delDeployment(String deploymentId, String workKey);
}
