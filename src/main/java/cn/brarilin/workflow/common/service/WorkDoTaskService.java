package cn.brarilin.workflow.common.service;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.workflow.activimpl.param.TaskParam;
import cn.brarilin.workflow.common.render.ResultForJson;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Most queries come in pairs: one keyed by userId, one by an authList array plus userCode. Keep
 * both forms consistent when changing either.
 */
public interface WorkDoTaskService {

	/**
	 * Public constant visible to every implementer and caller; code that compares against this key
	 * by literal value must change with it.
	 */
	public static final String USER_CUSTOM_DEFINE_SUBTASK_KEY = "custom.add.user.subtask";

	/***
	 *   查询业务待办任务(只查父任务)
	 * 
	 * @param userId
	 * @param moduleName   任务实体key/流程模块key
	 * @param businessKey  任务实体id/ 业务id
	 * @return
	 */
	List<TaskParam> waitingTask(String userId, String moduleName, String businessKey);

	/**
	 * Overload keyed by authList and userCode instead of userId, moduleName and businessKey.
	 */
	List<TaskParam> waitingTask(String[] authList, String userCode);

	/***
	 *    查询业务已办任务(只查父任务)
	 * 
	 * @param userId
	 * @param moduleName   流程key
	 * @param businessKey  业务id
	 * @return
	 */
	List<TaskParam> joinTask(String userId, String moduleName, String businessKey);

	/**
	 * Overload keyed by authList and userCode instead of userId, moduleName and businessKey.
	 */
	List<TaskParam> joinTask(String[] authList, String userCode);

	/**
	 * Returns an Integer count for the same arguments as joinTask(String[], String).
	 */
	Integer joinTaskNum(String[] authList, String userCode);

	/**
	 * Takes only userId, with no module or business key parameter.
	 */
	List<TaskParam> joinTask(String userId);

	/**
	 * Returns business keys only; getBusinessKeyAndFormKeyByWaitingTasks also returns the form
	 * key.
	 */
	List<String> getBusinessKeyByWaitingTasks(String userId, String moduleName);

	/**
	 * authList and userCode form of the method above.
	 */
	List<String> getBusinessKeyByWaitingTasks(String[] authList, String userCode);

	List<Map> getBusinessKeyAndFormKeyByWaitingTasks(String userId, String moduleName);

	/**
	 * authList and userCode form of the method above.
	 */
	List<Map> getBusinessKeyAndFormKeyByWaitingTasks(String[] authList, String userCode);

	List<String> getBusinessKeyByJoinTasks(String userId, String modlName);

	/**
	 * authList and userCode form of the method above.
	 */
	List<String> getBusinessKeyByJoinTasks(String[] authList, String userCode);

	/***
	 * 根据用户id获得待办业务的业务名称:业务数量
	 * 
	 * @param userId         用户id
	 */
	List<Map> getCurrentUserTodoInfos(String userId) throws BaseRuningTimeException;

	/***
	 *  根据用户id获得待办业务的业务名称:业务数量
	 * 
	 * @param userId         用户id
	 * @param ignoreTodoKeys 忽略的业务节点
	 */
	List<Map> getCurrentUserTodoInfosByModuleType(String userId, String ignoreTodoKeys);

	/***
	 *    根据用户id获得待办业务数量(带ignoreTodoKeys参数)
	 * 
	 * @param userId         用户id
	 * @param ignoreTodoKeys
	 */
	Integer getCurrentUserTodoNumByModuleType(String userId, String ignoreTodoKeys);

	/***
	 *     根据用户id获得待办业务的业务名称:业务数量(带moduleTypes参数)
	 * 
	 * @param userId      用户id
	 * @param moduleTypes 模块类型，
	 * @return
	 */
	List<Map> getCurrentUserTodoInfoByWorkKeys(String userId, Set<String> moduleTypes);

	/***
	 *    根据用户id获得待办业务数量(带moduleTypes参数)
	 * 
	 * @param userId          用户id
	 * @param moduleTypes
	 */
	Integer getCurrentUserTodoNumByWorkKeys(String userId, Set<String> moduleTypes);

	/***
	 *  根据模块类型主键获取业务主键集合
	 * 
	 * @param userId
	 * @param moduleTypes
	 * @return
	 */
	List<String> queryWaitingTaskBusinessKeyNew(String userId, Set<String> moduleTypes);

	/***
	 * 根据 authList 获得用户待办任务工作台信息(返回不同的拥有部门)
	 * 
	 * @param authList
	 * @return
	 */
	List<Map> getCurrentUser(String[] authList);

	/***
	 * 根据 authList 获得用户待办任务工作台信息(返回不同的拥有部门) 最新
	 * 
	 * @param authList
	 * @return
	 */
	List<Map> getCurrentUserNew(String[] authList);

	/***
	 *   根据业务id 与创建用户查询 执行任务(这里查询的是任务的execution_)
	 * 
	 * @param businessKey
	 * @param currentUserId
	 * @return
	 */
	List<TaskParam> findTask(String businessKey, String currentUserId);

	/***
	 *    根据父任务id查询子任务
	 * 
	 * @param parentTaskId
	 * @return
	 */
	List<TaskParam> findSubTaskByParentTaskId(String parentTaskId);

	/***
	 *    根据父任务Id和当前用户Id查询子任务
	 * 
	 * @param taskId
	 * @param currentId
	 * @return
	 */
	List<TaskParam> findSubTask(String taskId, String currentId);

	/**
	 * Adds processInstanceId and custParamValue to findSubTask(taskId, currentId).
	 */
	List<TaskParam> findSubTask(String processInstanceId, String taskId, String currentId, String custParamValue);

	/***
	 *  根据任务名称 查询实例执行的子任务
	 * 
	 * @param processInstanceId
	 * @param taskTagName
	 * @param userId
	 * @return
	 */
	List<TaskParam> findSubTaskByTaskKey(String processInstanceId, String taskTagName, String userId);

	/***
	 *   查询历史任务（子任务）
	 * 
	 * @param processInstanceId
	 * @param assignee
	 * @return
	 */
	List<TaskParam> findCompletedSubTaskInHiTask(String processInstanceId, String assignee);

	/***
	 *  查询代办任务
	 * 
	 * @param userId
	 * @param moduleName
	 * @param module_key
	 * @param starttime
	 * @param endtime
	 * @param fileName
	 * @param status
	 * @return
	 */
	List<TaskParam> queryWaitingTaskNew(String userId, String moduleName, String module_key, Date starttime, Date endtime,
			String fileName, String status);

	/***
	 *  查询代办任务（包含子任务）
	 * 
	 * @param userId
	 * @param moduleName
	 * @param module_key
	 * @param starttime
	 * @param endtime
	 * @param fileName
	 * @param status
	 * @return
	 */
	List<TaskParam> queryWaitingTaskByBatchOptionNew(String userId, String moduleName, String module_key, Date starttime,
			Date endtime, String fileName, String status);

	/**
	 * Counterpart of queryWaitingTaskNew, keyed by authList and userCode.
	 */
	List<TaskParam> queryWaitingTaskOdKeys(String[] authList, String userCode, String modlName, Date starttime,
			Date endtime, String fileName, String status);

	/**
	 * Counterpart of queryWaitingTaskByBatchOptionNew, keyed by authList and userCode.
	 */
	List<TaskParam> queryWaitingTaskByBatchOptionOdKeys(String[] authList, String userCode, String modlName,
			Date starttime, Date endtime, String fileName, String status);

	/***
	 *   查询代办任务
	 * 
	 * @param userId
	 * @param processDefinitionKey
	 * @param processInstanceId
	 * @param starttime
	 * @param endtime
	 * @param title
	 * @param entityName
	 * @return
	 */
	List<TaskParam> queryWaitingTask(String userId, String processDefinitionKey, String processInstanceId,
			Date starttime, Date endtime, String title, String entityName);

	/***
	 * 查询代办任务（包含子任务）
	 * 
	 * @param userId
	 * @param processDefinitionKey
	 * @param processInstanceId
	 * @param starttime
	 * @param endtime
	 * @param title
	 * @param entityName
	 * @return
	 */
	List<TaskParam> queryWaitingTaskByBatchOption(String userId, String processDefinitionKey, String processInstanceId,
			Date starttime, Date endtime, String title, String entityName);

	/***
	 *   查询已办任务
	 * 
	 * @param userId           用户id
	 * @param modlName         流程id
	 * @param processDefineKey 业务id
	 * @param startTime
	 * @param endTime
	 * @param title
	 * @param moduleName
	 * @param status
	 * @return
	 */
	List<TaskParam> queryJoinTask(String userId, String modlName, String processDefineKey, Date startTime, Date endTime,
			String title, String moduleName, String status);

	/***
	 *    查询已办任务 (包含子任务，孙子任务)
	 * 
	 * @param authList
	 * @param userCode
	 * @param modlName         流程id
	 * @param startTime
	 * @param endTime
	 * @param title
	 * @param moduleName
	 * @param status
	 * @return
	 */
	List<TaskParam> queryJoinTaskKeys(String[] authList, String userCode, String modlName, Date startTime, Date endTime,
			String title, String moduleName, String status);

	/**
	 * Takes the same parameters as queryJoinTaskKeys.
	 */
	List<TaskParam> queryMyEndTaskKeys(String[] authList, String userCode, String modlName, Date startTime, Date endTime,
			String title, String moduleName, String status);

	/**
	 * Takes the same parameters as queryJoinTask.
	 */
	List<TaskParam> queryJoinTaskOd(String userId, String modlName, String processDefineKey, Date startTime,
			Date endTime, String title, String moduleName, String status);

	/**
	 * Takes the same parameters as queryJoinTaskKeys.
	 */
	List<TaskParam> queryJoinTaskOdKeys(String[] authList, String userCode, String modlName, Date startTime,
			Date endTime, String title, String moduleName, String status);

	/***
	 *  查询超时的待办
	 */
	List<Map> queryOutTimeTodoTask();

	/***
	 *     查询我可代理的列表信息
	 * 
	 * @param userId
	 * @return
	 */
	List<Map> getAuthListGroup(String userId);

	/**
	 * Like getAuthListGroup, takes only userId and returns raw maps.
	 */
	List<Map> getEndAuthListGroup(String userId);

	/**
	 * Like getAuthListGroup, takes only userId and returns raw maps.
	 */
	List<Map> getMyApplyAndEndAuthListGroup(String userId);

	/**
	 * 增加子任务
	 * 
	 * 当增加子任务值=1 >0 按人工并行任务创建子任务，审批完任务在最后一个办理人处结束流程 (如同会签)
	 * 当传递值<0时，按自增加子任务处理，流程执行到指定任务处，自行创建任务，但不影响流程执行，与当前普通任务无联系，任务只能记录产生记录，此功能测试中 需指定子任务处理节点
	 * 
	 * @param taskId          父任务id
	 * @param authTaskParam   子任务信息
	 * @param businessKey     业务id
	 * @param moduleName      业务名称
	 * @param getCurrentValue 当前节点参数状态
	 */
	ResultForJson createSubTask(String taskId, List<String> authTaskParam, String businessKey, String moduleName,
			Map getCurrentValue);

	/***
	 *     候选人增加子任务
	 * 
	 * @param parentTaskId    父任务ID
	 * @param authTaskParam   添加的候选用户内码
	 * @param businessKey     业务ID
	 * @param moduleName      任务实体KEY
	 * @param getCurrentValue 当前节点参数状态
	 */
	ResultForJson createSubTaskCandidateUser(String parentTaskId, List<String> authTaskParam, String businessKey,
			String moduleName, Map getCurrentValue);

	/*
	 * 删除自增加子任务（根据父任务ID）
	 */
	TaskParam deleteSubTask(String parentTaskId);

	/**
	 * Identifies the work by modulename and businessKey rather than by a task id.
	 */
	boolean deleteTaskInfoCascade(String modulename, String businessKey);

	/***
	 *   根据模块和业务Id 获得变量值
	 * 
	 * @param modulename
	 * @param businessKey
	 * @return
	 */
	Map getWorkVariables(String modulename, String businessKey);

	/***
	 *   查询execution 孵化任务信息
	 * 
	 * @param taskId
	 * @return
	 */
	List<Map> queryExcutionTasks(String taskId);
}
