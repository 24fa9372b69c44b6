/*
 * Caches workflow lookups in DataCacheUtil, each kind of data under its own group prefix and keyed
 * by work key, process definition id or a tenant-qualified key. The getters read the cache first.
 * On a miss they load the value from Spring services obtained through SpringInit, from
 * WorkFlowConfig or from ActivitiUtils, then store it. The remove and flush methods clear or
 * reload an entry so that the next read recomputes it. Per-task attributes are held as one map per
 * process, from task definition key to '#'-joined action names, and the TRUE/FALSE getters test
 * that string for one attribute name.
 */
package cn.brarilin.activiti.util;

import cn.brarilin.activiti.param.WorkFlowQuickMenuParam;
import cn.brarilin.activiti.service.ActivitiActionService;
import cn.brarilin.activiti.service.ActivitiRoleService;
import cn.brarilin.activiti.service.TaskAttributeService;
import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.common.DataCacheUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @类说明 判断和处理工作流数据缓存工具类
 */
public class CacheActiviti {
	private static Logger logger = LoggerFactory.getLogger(CacheActiviti.class);
	/**
	 * 流程最后用户任务节点信息的缓存标识
	 */
	public static final String ACTIVITI_LAST_USERTASK = "ACTIVITI_LAST_USERTASKS_";

	/**
	 * 流程可编辑快捷菜单的缓存标识
	 */
	public static final String SYSTEM_WORKFLOW_QUICKMENU = "SYS_WORKFLOW_QUICKMENU_";

	/**
	 * 根据workKey 以及tanntId 判断制定租户下流程是否存在
	 */
	public static final String ACTIVITI_WORKFLOW_EXISTS = "ACTIVITI_WORKFLOW_EXISTS_";
	/**
	 * 存储流程中各属人任务环节是否设置了批量审批 autoApprove 自动审批 jointly 会签 choosePeople 选人环节多人
	 */
	public static final String TASKATT_ISSET = "TASKATT_ISSET_";
	/**
	 * 批量审批
	 */
	public static final String TASKATT_BATCH_APPROVAL = "TASKATT_BATCH_APPROVAL_";
	/**
	 * 自动审批
	 */
	public static final String TASKATT_AUTO_APPROVE = "TASKATT_AUTO_APPROVE_";

	/**
	 * 会签
	 */
	public static final String TASKATT_JOINTLY = "TASKATT_JOINTLY_";

	/**
	 * 选择人员方式如单个 多个 中的多个
	 */
	public static final String TASKATT_CHOOSE = "TASKATT_CHOOSE_";
	/**
	 * 选择对象为当前操作人
	 */
	public static final String TASKATT_SELEUNAUTH = "TASKATT_SELEUNAUTH_";

	/**
	 * 申请人可以进行人员的选择
	 */
	public static final String TASKATT_APPLY_SELECT = "TASKATT_APPLY_SELECT_";

	/**
	 * 工作key连接符
	 */
	public static final String WORKKEY_PREFIX = "__";

	/**
	 * 存储所有的 角色
	 */
	public static final String ACTIVITI_ROLE = "ACTIVITI_ROLE";

	/**
	 * 存储流程定义是否具有Complete环节的标识
	 */
	public static final String isSetProcessComplete = "PRCOCESS_COMPLATE_";

	/**
	 * 返回流程可进行编辑的快捷菜单
	 * 
	 * @param workKey
	 *            工作流key
	 * @return
	 */
	public static WorkFlowQuickMenuParam getWorkFlowQuickMenu(String workKey) throws BaseRuningTimeException {
		// Lookup order: the exact key in the cache, then the part before the first "__" if there
		// is one, then reload every menu from WorkFlowConfig and retry both. For example,
		// "leave__v2" not cached but "leave" cached returns the "leave" menu. workKey must not be
		// null, since indexOf is called on it.
		WorkFlowQuickMenuParam param = null;
		int index = workKey.indexOf(WORKKEY_PREFIX);

		// 工作流标识
		String wkPrefix = "";

		if (index > -1) {
			wkPrefix = workKey.substring(0, index);
		}

		if (DataCacheUtil.getData(SYSTEM_WORKFLOW_QUICKMENU, workKey) != null) {
			param = (WorkFlowQuickMenuParam) DataCacheUtil.getData(SYSTEM_WORKFLOW_QUICKMENU, workKey);
		} else if (StringUtil.isNotEmpty(wkPrefix) && DataCacheUtil.getData(SYSTEM_WORKFLOW_QUICKMENU, wkPrefix) != null) {
			param = (WorkFlowQuickMenuParam) DataCacheUtil.getData(SYSTEM_WORKFLOW_QUICKMENU, wkPrefix);
		} else {
			// On a miss the whole menu list is put into the cache, each menu under its own work
			// key, so one miss fills the entries for every configured workflow.
			List<WorkFlowQuickMenuParam> params = WorkFlowConfig.getQuickMenuList();
			for (WorkFlowQuickMenuParam param1 : params) {
				DataCacheUtil.putData(SYSTEM_WORKFLOW_QUICKMENU, param1.getWorkKey(), param1);
			}
			param = (WorkFlowQuickMenuParam) DataCacheUtil.getData(SYSTEM_WORKFLOW_QUICKMENU, workKey);
			if (param == null && index > -1) {
				param = (WorkFlowQuickMenuParam) DataCacheUtil.getData(SYSTEM_WORKFLOW_QUICKMENU, wkPrefix);
			}
		}
		// A missing menu is only logged, and null is returned to the caller.
		if (param == null)
			logger.error("activiti.action.workKeyNotDefine: {}", workKey);

		return param;

	}

	/**
	 * 工作流最后节点信息，按流程定义缓存
	 * 
	 * @param processDefineId
	 *            流程定义Id
	 * @return
	 */
	public static Map getLastUserTaskId(String processDefineId) {
		// A cached value that is a Map is returned as is. A cached non-Map, or no entry at all,
		// leads to finding the end activity and its nearest user task through
		// ActivitiActionService. A null result is not cached, so it is recomputed on the next call
		// and returned as null.
		Map userActivity = new HashMap();
		if (DataCacheUtil.getData(ACTIVITI_LAST_USERTASK, processDefineId) != null) {

			if (DataCacheUtil.getData(ACTIVITI_LAST_USERTASK, processDefineId) instanceof Map) {
				userActivity = (Map) DataCacheUtil.getData(ACTIVITI_LAST_USERTASK, processDefineId);
			} else {
				ActivityImpl endActivity = ((ActivitiActionService) SpringInit
						.getBean(ActivitiActionService.class)).findEndActivityByProcessDefineId(processDefineId);
				userActivity = ((ActivitiActionService) SpringInit.getBean(ActivitiActionService.class))
						.onOneUserTasks(endActivity); // 查找最近一个UserTask
				if (userActivity != null)
					DataCacheUtil.putData(ACTIVITI_LAST_USERTASK, processDefineId, userActivity);
			}
		} else {
			ActivityImpl endActivity = ((ActivitiActionService) SpringInit
					.getBean(ActivitiActionService.class)).findEndActivityByProcessDefineId(processDefineId);
			userActivity = ((ActivitiActionService) SpringInit.getBean(ActivitiActionService.class))
					.onOneUserTasks(endActivity); // 查找最近一个UserTask
			if (userActivity != null)
				DataCacheUtil.putData(ACTIVITI_LAST_USERTASK, processDefineId, userActivity);
		}
		return userActivity;
	}

	/**
	 * 删除缓存标识
	 * 
	 * @param processDefineId
	 */
	public static void removeLastUserTaskId(String processDefineId) {
		// Drops the cached last-task map, so the next getLastUserTaskId call recomputes it from
		// the process definition.
		DataCacheUtil.removeData(ACTIVITI_LAST_USERTASK, processDefineId);
	}

	/**
	 * 流程是否存在
	 * 
	 * @param workKey
	 * @param tenantId
	 * @return
	 */
	public static boolean isWorkFlowExists(String workKey, String tenantId) {

		// The cache key joins work key and tenant with "_": "leave" and "t1" give "leave_t1". Only
		// a positive answer is cached, so a missing workflow is rechecked through
		// ActivitiActionService on every call.
		if (DataCacheUtil.getData(ACTIVITI_WORKFLOW_EXISTS, workKey + "_" + tenantId) != null) {
			return true;
		} else {
			boolean isExists = ((ActivitiActionService) SpringInit
					.getBean(ActivitiActionService.class)).checkWorkExists(workKey, tenantId);
			if (isExists) {
				DataCacheUtil.putData(ACTIVITI_WORKFLOW_EXISTS, workKey + "_" + tenantId, true);
				return true;
			} else
				return false;
		}
	}
	

	/**
	 * 删除流程是否存在的标识
	 * 
	 * @param workKey
	 * @param tenantId
	 */
	public static void removeWorkFlowExists(String workKey, String tenantId) {
		// Uses the same joined key as isWorkFlowExists, so the two methods must build it the same
		// way.
		DataCacheUtil.removeData(ACTIVITI_WORKFLOW_EXISTS, workKey + "_" + tenantId);
	}

	// ////////////////////////////Map中关于流程的节点属性的数据格式介绍
	// START/////////////////////
	/**
	 * 流程id---》Map ---》节点id---》对应的属性（按特定的符号进行分割属性拼接符 #号）
	 */
	/**
	 * 根据流程定义Id获取该流程的节点属性
	 */

	public static Map getTaskAtt(String processId) {
		// A cached value that is not a Map is treated as absent and leads to a fresh query.
		Object mapobj = DataCacheUtil.getData(TASKATT_ISSET, processId);
		if (mapobj != null) {
			if (!(mapobj instanceof Map)) {
				mapobj = null;
			}
		}

		Map attmap = (Map) mapobj;
		Map att = new HashMap();
		// Only rows whose STATE is exactly "TRUE" count. Actions for the same TAKS_DEF_KEY are
		// joined with "#": rows (usertask1, batchApprove) and (usertask1, jointly) give usertask1
		// -> "batchApprove#jointly".
		if (attmap == null) {
			List<Map> listmap = ((TaskAttributeService) SpringInit
					.getBean(TaskAttributeService.class)).getTaskAttMap(processId);
			for (Map map : listmap) {
				if ("TRUE".equals((String) map.get("STATE"))) {
					if (att.get(map.get("TAKS_DEF_KEY")) != null) {
						att.put(map.get("TAKS_DEF_KEY"), att.get(map.get("TAKS_DEF_KEY")) + "#" + (String) map.get("ACTION"));
					} else {
						att.put(map.get("TAKS_DEF_KEY"), (String) map.get("ACTION"));
					}
				}
			}
		}

		// When the cache held a map, att stays empty and the cached map is returned. When a query
		// found nothing, an empty map is cached so that later calls skip the query.
		if (!att.isEmpty()) {
			putTaskAtt(processId, att);
			return att;
		} else {
			if (attmap == null) {
				attmap = new HashMap();
				putTaskAtt(processId, attmap);
			}
			return attmap;
		}
	}

	/**
	 * Overwrites the cached attribute map of a process; getTaskAtt then returns it as stored.
	 */
	public static void putTaskAtt(String processId, Map attmap) {
		DataCacheUtil.putData(TASKATT_ISSET, processId, attmap);
	}

	/**
	 * 节点属性中包含该动作时返回TRUE，否则返回FALSE
	 * 
	 * @param processId
	 * @param taskDefKey
	 * @param action
	 * @return
	 */
	private static String getTaskAttValue(String processId, String taskDefKey, String action) {
		// Returns the strings "TRUE" or "FALSE", not booleans. A task with no attributes gives
		// "FALSE", and a match is a substring test on the '#'-joined actions.
		Map attmap = getTaskAtt(processId);
		if (attmap.get(taskDefKey) != null) {
			String att = (String) attmap.get(taskDefKey);
			if (att.contains(action))
				return "TRUE";
		}
		return "FALSE";
	}

	/**
	 * 获取节点批量审批属性 返回TRUE标识设置了批量审批，返回FALSE标识没有设置批量审批
	 * 
	 * @param processId
	 * @param taskDefKey
	 * @return
	 */
	public static String getBatchApproval(String processId, String taskDefKey) {
		return getTaskAttValue(processId, taskDefKey, ActivitiVariable.TASKATT_BATCH_APPROVE);
	}

	/**
	 * 获取节点自动审批属性 返回TRUE标识设置了自动审批，返回FALSE标识没有设置自动审批
	 * 
	 * @param processId
	 * @param taskDefKey
	 * @return
	 */
	public static String getAutoApproval(String processId, String taskDefKey) {
		return getTaskAttValue(processId, taskDefKey, ActivitiVariable.TASKATT_AUTO_APPROVE);
	}

	/**
	 * 是否设置了会签
	 * 
	 * @param processId
	 * @param taskDefKey
	 * @return
	 */
	public static String isJointly(String processId, String taskDefKey) {
		return getTaskAttValue(processId, taskDefKey, ActivitiVariable.TASKATT_JOINTLY);
	}

	/**
	 * 选择多人环节
	 * 
	 * @param processId
	 * @param taskDefKey
	 * @return
	 */
	public static String isChoose(String processId, String taskDefKey) {
		return getTaskAttValue(processId, taskDefKey, ActivitiVariable.TASKATT_CHOOSE);
	}

	/**
	 * 是否是可选择当前操作人
	 * 
	 * @param processId
	 * @param taskDefKey
	 * @return
	 */
	public static String isSelfUnAuth(String processId, String taskDefKey) {
		return getTaskAttValue(processId, taskDefKey, ActivitiVariable.TASKATT_SELFUNAUTH);
	}

	/**
	 * 待办 是否需要进行邮件发送
	 * 
	 * @param processId
	 * @param taskDefKey
	 * @return
	 */
	public static String isTodoNoticeByEmail(String processId, String taskDefKey) {
		return getTaskAttValue(processId, taskDefKey, ActivitiVariable.TASKATT_TODONOTICEBYEMAIL);
	}

	/**
	 * 检测活动是否添加了发布消息属性
	 * 
	 * @param processId
	 * @param taskDefKey
	 * @return
	 */
	public static String isMsgActivity(String processId, String taskDefKey) {
		return getTaskAttValue(processId, taskDefKey, ActivitiVariable.TASKATT_MSG_ACTIVITY);
	}

	/**
	 * 流程中的属性申请人选择Map，未缓存时查询并缓存
	 * 
	 * @param processId
	 * @return
	 */
	public static List<Map> getApplySelectActivity(String processId) {

		List<Map> listmap = null;
		// The list is fetched from TaskAttributeService only when nothing is cached under the
		// process id, and is then read back from the cache.
		if (DataCacheUtil.getData(TASKATT_APPLY_SELECT, processId) == null) {
			listmap = ((TaskAttributeService) SpringInit.getBean(TaskAttributeService.class)).getApplySelectActivity(processId);
			DataCacheUtil.putData(TASKATT_APPLY_SELECT, processId, listmap);
		}
		listmap = (List<Map>) DataCacheUtil.getData(TASKATT_APPLY_SELECT, processId);
		return listmap;
	}

	/**
	 * 检测流程中的某一个活动是否设置了申请人可选择人员
	 * 
	 * @param processId
	 * @param activityId
	 * @return
	 */
	public static boolean isApplySelectActivity(String processId, String activityId) {
		// A row matches only when its task key equals activityId, its ACTION equals applyerSelect
		// and its STATE is "TRUE". activityId must not be null.
		List<Map> listmap = getApplySelectActivity(processId);
		for (Map map : listmap) {
			String actid = (String) map.get("TAKS_DEF_KEY");
			String action = (String) map.get("ACTION");
			String state = (String) map.get("STATE");

			if (activityId.equals(actid) && ActivitiVariable.TASKATT_APPLY_SELECT.equals(action) && "TRUE".equals(state))
				return true;
		}
		return false;
	}

	// ////////////////////////////Map中关于流程的节点属性的数据格式介绍
	// END/////////////////////

	// //////////////////////////关于角色/////////////////////////////////////////
	public static List<Map> getActivitiRoles() {
		List listMap = new ArrayList();
		// All roles share one cache entry. On a miss, flushActivitiRoles loads and stores the
		// list, which is then read back from the cache.
		if (DataCacheUtil.getData(ACTIVITI_ROLE, "") != null) {
			listMap = (List) DataCacheUtil.getData(ACTIVITI_ROLE, "");
		} else {
			// 刷新角色
			flushActivitiRoles();
			listMap = (List) DataCacheUtil.getData(ACTIVITI_ROLE, "");
		}
		return listMap;
	}

	/**
	 * 根据编码返回名称
	 * 
	 * @param roleCode
	 * @return
	 */
	public static String getActivitiRoleName(String roleCode) {
		// Scans the cached roles in order and returns the ROLE_NAME of the first matching code. No
		// match gives an empty name, and roleCode must not be null.
		for (Map map : getActivitiRoles()) {
			String code = (String) map.get("ROLE_CODE");
			if (roleCode.equals(code))
				return (String) map.get("ROLE_NAME");
		}
		return "";
	}

	/**
	 * 重新查询角色并刷新缓存
	 */
	public static void flushActivitiRoles() {
		// Replaces the cached role list with a fresh query result, whatever was cached before.
		List listMap = ((ActivitiRoleService) SpringInit.getBean(ActivitiRoleService.class)).queryActivitiRole();
		DataCacheUtil.putData(ACTIVITI_ROLE, "", listMap);
	}

	public static boolean isSetProcessComplete(String processDefId) {
		// The cached value is turned back into a boolean through its text, so a stored Boolean
		// true reads as "true" -> true. Unlike isWorkFlowExists, both true and false results are
		// cached.
		boolean b = false;
		if (DataCacheUtil.getData(isSetProcessComplete, processDefId) != null) {
			b = Boolean.parseBoolean(String.valueOf(DataCacheUtil.getData(isSetProcessComplete, processDefId)));
		} else {
			// 是否 具有Complete环节
			b = ActivitiUtils.isSetCompleted(processDefId);
			DataCacheUtil.putData(isSetProcessComplete, processDefId, b);
		}
		return b;
	}
}
