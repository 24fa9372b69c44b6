package cn.brarilin.workflow.common.service;

import cn.brarilin.activiti.listener.BaseActivitiTaskEventListener;
import cn.brarilin.workflow.common.render.ResultForJson;

import java.util.List;
import java.util.Map;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.task.TaskDefinition;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;

/**
 * Variables and results use raw Map and List types, so key and value types are not checked at
 * compile time; implementations and callers must agree on them.
 */
public interface WorkActionService {

	/***
	 * 根据taskId查找用户可处理的Task
	 * 
	 * @param taskId
	 * @param userId
	 * @param variables
	 * @param comment
	 * @return
	 */
	Task findAndCheckTask(String taskId, String userId, Map variables, String comment);

	/***
	 * 增加流程处理监听器
	 * 
	 * @param listener
	 */
	void addEventListener(BaseActivitiTaskEventListener listener);

	/***
	 *    发起一个新的流程（自动牵引到第一个任务）
	 */
	public ProcessInstance runStart(String modulename, String businessKey, String userId, Map variables, boolean check,
			String url);

	/***
	 *   根据流程key（模块） 启动流程
	 * 
	 * @param modelKey     模块key
	 * @param businessKey  业务id
	 * @param variables
	 */
	void runStartNewFlow(String modelKey, String businessKey, String startUserId, Map variables);

	/***
	 *     审批通过
	 * 
	 * @param taskId
	 * @param currentUserId
	 * @param variables
	 * @param result
	 */
	void runApprove(String taskId, String currentUserId, Map variables, String result);

	/***
	 *    代审批
	 * 
	 * @param taskId        任务id
	 * @param currentUserId 代审批人
	 * @param variables
	 * @param result
	 */
	void runInsteadApprove(String taskId, String currentUserId, Map variables, String result);

	/***
	 *   替代审批并结束流程(驳回到first)
	 * 
	 * @param taskId
	 * @param currentUserId
	 * @param variables
	 * @param url
	 */
	void runReplaceApproveAndEnd(String taskId, String currentUserId, Map variables, String url);

	/***
	 *    审批回退
	 * 
	 * @param taskId 任务id
	 * @param currentUserId
	 * @param variables
	 * @param result
	 */
	void runRebackApprove(String taskId, String currentUserId, Map variables, String result);

	/***
	 * 
	 * 审批回退子任务
	 * 
	 * @param taskId
	 * @param currentUserId
	 * @param variables
	 * @param result
	 */
	void runRebackSubTaskApprove(String taskId, String currentUserId, Map variables, String result);

	/***
	 *    子任务执行
	 * 
	 * @param taskId
	 * @param variables
	 * @param currentUserId
	 * @return
	 */
	ResultForJson runAuthSubTask(String taskId, Map variables, String currentUserId);

	/***
	 * 认领子任务
	 * 
	 * @param taskId         任务Id
	 * @param variables
	 * @param currentUserId  当前用户Id
	 */
	public ResultForJson runAuthSubTaskByCandidateUser(String taskId, Map variables, String currentUserId);

	/***
	 *    子任务
	 * 
	 * @param parentTaskId 任务Id
	 * @param variables
	 * @param currentUserId
	 * @return
	 */
	ResultForJson runAuthSubTaskByParentTaskId(String parentTaskId, Map variables, String currentUserId);

	/***
	 * 审批并结束流程
	 * 
	 * @param taskId
	 * @param currentUserId
	 * @param variables
	 * @param userUrl
	 */
	void runApproveAndEnd(String taskId, String currentUserId, Map variables, String userUrl);

	/***
	 *    重新审批
	 * 
	 * @param taskId        任务id
	 * @param currentUserId
	 * @param variables
	 * @param url
	 */
	void runSubmitAgain(String taskId, String currentUserId, Map variables, String url);

	/***
	 *   流程驳回到上一级
	 * 
	 * @param taskId
	 * @param currentUserId
	 * @param variables
	 * @param url
	 */
	void runBack(String taskId, String currentUserId, Map variables, String url);

	/***
	 *  流程驳回到上一级
	 * 
	 * @param taskId
	 * @param currentUserId
	 * @param variables
	 * @param url
	 */
	void runBackUpFlow(String taskId, String currentUserId, Map variables, String url);

	/***
	 *   增加任意节点审批(指定返回节点名称)
	 * 
	 * @param taskId		当前任务ID
	 * @param instUserId    撤销的用户id
	 * @param activityKey	目标节点唯一标示
	 * @param variables
	 * @param currentUserId
	 */
	void runFreeBackFlow(String taskId, String instUserId, String activityKey, Map variables, String currentUserId);

	/***
	 *  任务撤回
	 * 
	 * @param taskId
	 * @param currentUserId
	 * @param variables
	 * @param userUrl
	 */
	void runRevoke(String taskId, String currentUserId, Map variables, String userUrl);

	/***
	 *  删除流程任务
	 * 
	 * @param taskId
	 * @param currentUserId
	 * @param variables
	 * @param url
	 */
	void runDelete(String taskId, String currentUserId, Map variables, String url);

	/***
	 *   流程拒绝
	 * 
	 * @param taskId
	 * @param currentUserId
	 * @param variables
	 * @param reuslt
	 */
	void runRefuse(String taskId, String currentUserId, Map variables, String reuslt);

	/***
	 *   委托
	 * 
	 * @param taskId
	 * @param instUserId
	 * @param currentUserId
	 * @param variables
	 * @param url
	 */
	void runEntrust(String taskId, String instUserId, String currentUserId, Map variables, String url);

	/***
	 *   转办（不限类型，虽然可以指定其他任意人拥有审批权，但该用户无需遵守权限规则，且不能二次转办或代办）
	 * 
	 * @param taskId
	 * @param instUserId
	 * @param currentUserId
	 * @param variables
	 * @param url
	 */
	void runTurnOther(String taskId, String instUserId, String currentUserId, Map variables, String url);

	/***
	 *   代办（不限定类型，别人指定你审批，你也不能随意转审）
	 * 
	 * @param taskId
	 * @param instUserId
	 * @param currentUserId
	 * @param variables
	 * @param url
	 */
	void runAuthOtherTask(String taskId, String instUserId, String currentUserId, Map variables, String url);

	/***
	 *   挂起流程实例
	 * 
	 * @param processInstanceId
	 */
	void suspendProcess(String processInstanceId);

	/***
	 *   激活流程实例
	 * 
	 * @param processInstanceId
	 */
	void activateProcess(String processInstanceId);

	/***
	 *     根据taskid获取任务
	 * 
	 * @param taskId
	 */
	Task findTaskById(String taskId);

	/***
	 *    根据流程实例查询当前任务
	 * 
	 * @param processInstanceId
	 * @param assignee
	 * @param businessKey
	 * @param userId
	 * @return
	 */
	Task findTaskByProcessInstanceId(String processInstanceId, String assignee, String businessKey, String userId);

	/**
	 * 获取当前任务
	 * 
	 * @param modulename   模块名
	 * @param businessKey  业务id
	 * @return
	 */
	List<Task> findTaskByBusinessKey(String modulename, String businessKey);

	/***
	 *  根据流程实例id 获取历史任务
	 * 
	 * @param processInstanceId
	 * @param taskTag
	 */
	List<HistoricTaskInstance> findHisTask(String processInstanceId, String taskTag);

	/**
	 * Returns the runtime ProcessInstance type; instances are also reachable as
	 * HistoricProcessInstance through findHistoricProcessInstanceByBusinessKey.
	 */
	ProcessInstance findProcessInstanceById(String processInstanceId);

	ProcessInstance findProcessInstanceByBusinessKey(String modelKey, String businessKey);

	/**
	 * Returns a list, so callers must handle zero or several instances for one modelKey and
	 * businessKey pair.
	 */
	List<HistoricProcessInstance> findHistoricProcessInstanceByBusinessKey(String modelKey, String businessKey);

	ProcessDefinition findProcessDefinitionById(String pdid);

	ProcessDefinition findProcessDefinitionByWorkKey(String modelKey, String tenantId);

	/**
	 * Takes businessKey before modelKey, the reverse of the other lookups here, so keep argument
	 * order when calling.
	 */
	ProcessDefinition findProcessDefinitionByWkAndBK(String businessKey, String modelKey, String tenantId);

	/**
	 * Variables come first here, while most methods in this interface take ids first.
	 */
	Map findNextUser(Map variables, String modelKey, String taskKey);

	List findNowUser(String processInstanceId, String processDefinitionKey);

	List<Map> findTaskUser(String processDefinitionId, String taskTag);

	ActivityImpl findEndActivityByProcessDefineId(String processDefineId);

	ActivityImpl findActivityImpl(String processDefinitionId, String taskTag);

	/**
	 * Takes an ActivityImpl, such as the one returned by findActivityImpl.
	 */
	TaskDefinition getTaskDefinition(ActivityImpl actimpEntity);

	/***
	 *      获得下一级的
	 * 
	 * @param actimpEntity
	 * @return
	 */
	Map onOneUserTasks(ActivityImpl actimpEntity);

	/***
	 *      获得下一个节点
	 * 
	 * @param actimpEntity
	 * @param variables
	 * @return
	 */
	ActivityImpl findNextUserTask(ActivityImpl actimpEntity, Map variables);

	/**
	 * Returns a list, so callers must handle an empty result.
	 */
	List<ActivityImpl> activityImplAllByKey(String processDefineId, String taskTag);

	// 根据taskid获取 流程变量
	Map getTaskVariable(String taskId);

	boolean checkWorkExists(String modenlKey, String businessKey);

	List<Map> queryPendingByRole(String roleId);

	/**
	 * Receives the Task itself rather than a task id, so callers load it first, for example with
	 * findTaskById.
	 */
	boolean checkJointlyCondition(Task task, Map variables);

	/**
	 * Takes the same arguments as checkJointlyCondition.
	 */
	boolean chenkConditionComplete(Task task, Map variables);

	List<String> getFlowRoleCode(String modulename, String processInstanceId, String businessKey);

	/**
	 * Looks up by process definition id, not by model key.
	 */
	public BpmnModel getBpmnModeByProDefId(String processDefinitionId);

	/***
	 *   获得申请人可发起的流程申请栏
	 * 
	 * @param workKey
	 * @param userId
	 * @param authList
	 * @param param
	 * @return
	 */
	List<Map> getApplySelectInfo(String workKey, String userId, String authList, Map param);

	/**
	 * targetActId sits between the user and the variables, unlike runFreeBackFlow, where
	 * activityKey follows instUserId.
	 */
	void runRestartFromEndToActivityId(String taskId, String userCode, String targetActId, Map variables, String url);

}
