/*
 * Static cache of workflow lookups on top of DataCacheUtil, with each kind of data kept under its
 * own region constant. It holds quick-menu configs, a process's last user task, whether a process
 * exists, per-task attribute flags, the tasks where the applicant picks people, the role list and
 * the completion state. Most getters read their region first. On a miss they load from a service
 * bean fetched through SpringContextListenerForWorkflowUtil, from WorkFlowConfigListener's list,
 * or from WorkUtils, then store the result and return it. Task flags come from one map per process
 * of task key to '#'-joined enabled actions. WorkTaskAttributeServiceImpl.sava also writes that
 * map through putTaskAtt.
 */
package cn.brarilin.workflow.activimpl.utils;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.common.DataCacheUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkRoleService;
import cn.brarilin.workflow.common.service.WorkTaskAttributeService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkCache {

    private static Logger logger = LoggerFactory.getLogger(WorkCache.class);

    // 最后一个节点id
    public static final String ACTIVITI_LAST_USERTASK = "ACTIVITI_LAST_USERTASKS_";
    // 菜单类型
    public static final String SYSTEM_WORKFLOW_QUICKMENU = "SYS_WORKFLOW_QUICKMENU_";
    // 是否存在流程
    public static final String ACTIVITI_WORKFLOW_EXISTS = "ACTIVITI_WORKFLOW_EXISTS_";
    // 存储自定义属性的缓存
    public static final String TASKATT_ISSET = "TASKATT_ISSET_";
    // 有无此属性缓存
    public static final String TASKATT_BATCH_APPROVAL = "TASKATT_BATCH_APPROVAL_";
    public static final String TASKATT_AUTO_APPROVE = "TASKATT_AUTO_APPROVE_";
    public static final String TASKATT_JOINTLY = "TASKATT_JOINTLY_";
    public static final String TASKATT_CHOOSE = "TASKATT_CHOOSE_";
    public static final String TASKATT_SELEUNAUTH = "TASKATT_SELEUNAUTH_";
    public static final String TASKATT_APPLY_SELECT = "TASKATT_APPLY_SELECT_";
    /**
     * Separates an original process key from a sub-process suffix. getWorkFlowQuickMenu uses the
     * text before the first "__" as a fallback key.
     */
    public static final String WORKKEY_PREFIX = "__";
    // 角色缓存
    public static final String ACTIVITI_ROLE = "ACTIVITI_ROLE";
    //判断流程是否已结束
    public static final String isSetProcessComplete = "PRCOCESS_COMPLATE_";

    /**
     * 描述：获取流程快捷菜单 如果流程有子流程，请传入原流程的key
     *
     * @param workKey
     * @return 快捷菜单配置，未定义时返回null
     * @throws BaseRuningTimeException
     */
    public static WorkFlowQuickMenuParam getWorkFlowQuickMenu(String workKey) throws BaseRuningTimeException {
        WorkFlowQuickMenuParam workFlowQuickMenuParam = null;
        if (StringUtil.isBlank(workKey)) {
            return null;
        }
        // For example, "leave__2" gives wkPrefix "leave". A key without "__" keeps index -1 and an
        // empty wkPrefix, so both prefix fallbacks are skipped.
        int index = workKey.indexOf(WORKKEY_PREFIX);
        String wkPrefix = "";
        if (index > -1) {
            wkPrefix = workKey.substring(0, index);
        }

        if (DataCacheUtil.getData(SYSTEM_WORKFLOW_QUICKMENU, workKey) != null) {
            // 如果存在原流程直接获取菜单
            workFlowQuickMenuParam = (WorkFlowQuickMenuParam) DataCacheUtil.getData(SYSTEM_WORKFLOW_QUICKMENU, workKey);
        } else if (StringUtil.isNotEmpty(wkPrefix) && DataCacheUtil.getData(SYSTEM_WORKFLOW_QUICKMENU, wkPrefix) != null
                ) {
            // 如果workKey是子流程将workKey拆分出原流程key，避免再向cache中存储
            workFlowQuickMenuParam = (WorkFlowQuickMenuParam) DataCacheUtil.getData(SYSTEM_WORKFLOW_QUICKMENU, wkPrefix);
        } else {
            // On a miss, every configured menu is put into the cache under its own workKey, so a
            // single miss loads them all. Later calls for any of those keys then take the first
            // two branches.
            List<WorkFlowQuickMenuParam> params = WorkFlowConfigListener.getQuickMenuList();
            for (WorkFlowQuickMenuParam param : params) {
                DataCacheUtil.putData(SYSTEM_WORKFLOW_QUICKMENU, param.getWorkKey(), param);
            }
            workFlowQuickMenuParam = (WorkFlowQuickMenuParam) DataCacheUtil.getData(SYSTEM_WORKFLOW_QUICKMENU, workKey);
            // 按完整key没有获取到时，按原流程key获取
            if (workFlowQuickMenuParam == null && index > -1) {
                workFlowQuickMenuParam = (WorkFlowQuickMenuParam) DataCacheUtil.getData(SYSTEM_WORKFLOW_QUICKMENU, wkPrefix);
            }
        }
        // A missing menu is only logged, and the caller gets null.
        if (workFlowQuickMenuParam == null) {
            logger.error("activiti.action.workKeyNotDefine: {}", workKey);
        }
        return workFlowQuickMenuParam;
    }

    /**
     * 获取流程的最后一个用户节点
     *
     * @param processDefineId
     * @return
     */
    public static Map getLastUserTaskId(String processDefineId) {
        Map userActivity = new HashMap();
        if (DataCacheUtil.getData(ACTIVITI_LAST_USERTASK, processDefineId) != null) {
            // A cached value that is not a Map counts as a miss and is computed again. The service
            // finds the end activity, and onOneUserTasks turns it into the user-task map.
            if (!(DataCacheUtil.getData(ACTIVITI_LAST_USERTASK, processDefineId) instanceof Map)) {
                ActivityImpl endActivity = SpringContextListenerForWorkflowUtil.getBean(WorkActionService.class)
                        .findEndActivityByProcessDefineId(processDefineId);
                userActivity = SpringContextListenerForWorkflowUtil.getBean(WorkActionService.class)
                        .onOneUserTasks(endActivity);
                // Only a non-null map is cached. If onOneUserTasks returns null, that null reaches
                // the caller through the final return.
                if (userActivity != null) {
                    DataCacheUtil.putData(ACTIVITI_LAST_USERTASK, processDefineId, userActivity);
                    return userActivity;
                }
            } else {
                // 缓存中已有则直接返回
                userActivity = (Map) DataCacheUtil.getData(ACTIVITI_LAST_USERTASK, processDefineId);
                return userActivity;
            }
        } else {
            ActivityImpl endActivity = SpringContextListenerForWorkflowUtil.getBean(WorkActionService.class)
                    .findEndActivityByProcessDefineId(processDefineId);
            userActivity = SpringContextListenerForWorkflowUtil.getBean(WorkActionService.class)
                    .onOneUserTasks(endActivity);
            if (userActivity != null) {
                DataCacheUtil.putData(ACTIVITI_LAST_USERTASK, processDefineId, userActivity);
                return userActivity;
            }
        }
        return userActivity;
    }

    public static void removeLastUserTaskId(String processDefineId) {
        DataCacheUtil.removeData(ACTIVITI_LAST_USERTASK, processDefineId);
    }

    public static boolean isWorkFlowExists(String workKey, String tenantId) {
        // The cache key is workKey + "_" + tenantId, the same shape removeWorkFlowExists removes.
        // Only a positive answer is cached, so a process that does not exist is checked against
        // the service on every call.
        if (DataCacheUtil.getData(ACTIVITI_WORKFLOW_EXISTS, workKey + "_" + tenantId) != null) {
            return true;
        } else {
            boolean isExists = SpringContextListenerForWorkflowUtil.getBean(WorkActionService.class)
                    .checkWorkExists(workKey, tenantId);
            if (isExists) {
                DataCacheUtil.putData(ACTIVITI_WORKFLOW_EXISTS, workKey + "_" + tenantId, true);
                return true;
            }
            return false;
        }
    }

    public static void removeWorkFlowExists(String workKey, String tenantId) {
        DataCacheUtil.removeData(ACTIVITI_WORKFLOW_EXISTS, workKey + "_" + tenantId);
    }

    /**
     * 获取任务属性表
     *
     * @param processId
     * @return
     */
    public static Map getTaskAtt(String processId) {
        Object mapobj = DataCacheUtil.getData(TASKATT_ISSET, processId);
        // A cached value of the wrong type is dropped, so the map is rebuilt from the database.
        if (mapobj != null && !(mapobj instanceof Map)) {
            mapobj = null;
        }
        Map attmap = (Map) mapobj;
        Map att = new HashMap();
        if (attmap == null) {
            // Rebuilds the map from the raw rows in the same '#'-joined format that sava caches.
            List<Map> listmap = SpringContextListenerForWorkflowUtil.getBean(WorkTaskAttributeService.class)
                    .getTaskAttMap(processId);
            for (Map map : listmap) {
                if ("TRUE".equals((String) map.get("STATE"))) {
                    if (att.get(map.get("TAKS_DEF_KEY")) != null) {
                        att.put(map.get("TAKS_DEF_KEY"),
                                att.get(map.get("TAKS_DEF_KEY")) + "#" + (String) map.get("ACTION"));
                    } else {
                        att.put(map.get("TAKS_DEF_KEY"), (String) map.get("ACTION"));
                    }
                }
            }
        }
        // A rebuilt non-empty map is cached and returned. When the rebuild finds nothing, an empty
        // map is cached, so the next call hits the cache and does not query again. A map that was
        // already cached, even an empty one, is returned unchanged.
        if (!att.isEmpty()) {
            putTaskAtt(processId, att);
            return att;
        } else if (attmap == null) {
            attmap = new HashMap();
            putTaskAtt(processId, attmap);
        }
        return attmap;
    }

    public static void putTaskAtt(String processId, Map attmap) {
        DataCacheUtil.putData(TASKATT_ISSET, processId, attmap);
    }

    /**
     * Returns "TRUE" when the action name occurs anywhere in the task's joined string. This is a
     * substring test: "batchApprove#jointly" contains "jointly", so the answer is "TRUE". A task
     * with no entry, or a string that does not contain the name, gives "FALSE".
     */
    private static String getTaskAttValue(String processId, String taskDefKey, String action) {
        Map attmap = getTaskAtt(processId);
        if (attmap.get(taskDefKey) != null) {
            String att = (String) attmap.get(taskDefKey);
            if (att.contains(action)) {
                return "TRUE";
            }
        }
        return "FALSE";

    }

    /**
     * 描述：是否允许批量操作
     *
     * @param processId
     * @param taskDefKey
     * @return
     */
    public static String getBatchApproval(String processId, String taskDefKey) {
        // This getter and the ones below each pass one fixed action name to getTaskAttValue, and
        // they return the string "TRUE" or "FALSE", not a boolean.
        return getTaskAttValue(processId, taskDefKey, "batchApprove");
    }

    /**
     * 描述：是否允许自动审批
     *
     * @param processId
     * @param taskDefKey
     * @return
     */
    public static String getAutoApproval(String processId, String taskDefKey) {
        return getTaskAttValue(processId, taskDefKey, "autoApprove");
    }

    /**
     * 描述：是否是会签
     *
     * @param processId
     * @param taskDefKey
     * @return
     */
    public static String isJointly(String processId, String taskDefKey) {
        return getTaskAttValue(processId, taskDefKey, "jointly");
    }

    /**
     * 描述：是否是选人
     *
     * @param processId
     * @param taskDefKey
     * @return
     */
    public static String isChoose(String processId, String taskDefKey) {
        return getTaskAttValue(processId, taskDefKey, "choosePeople");
    }

    /**
     * 描述：直接完成节点的属性
     *
     * @param processId
     * @param taskDefKey
     * @return
     */
    public static String isSelfUnAuth(String processId, String taskDefKey) {
        return getTaskAttValue(processId, taskDefKey, "selfUnAuth");
    }

    /**
     * 描述：是否通过邮件发送通知
     *
     * @param processId
     * @param taskDefKey
     * @return
     */
    public static String isTodoNoticeByEmail(String processId, String taskDefKey) {
        return getTaskAttValue(processId, taskDefKey, "todoNoticeByEmail");
    }

    /**
     * 描述：节点是否设置了消息活动属性
     *
     * @param processId
     * @param taskDefKey
     * @return
     */
    public static String isMsgActivity(String processId, String taskDefKey) {
        return getTaskAttValue(processId, taskDefKey, "msgActivity");
    }

    /**
     * 获取请求人自己选人的节点
     *
     * @param processId
     * @return
     */
    public static List<Map> getApplySelectActivity(String processId) {
        // The unfiltered rows are cached. isApplySelectActivity applies the filter on each call.
        if (DataCacheUtil.getData(TASKATT_APPLY_SELECT, processId) == null) {
            List listmap = SpringContextListenerForWorkflowUtil.getBean(WorkTaskAttributeService.class)
                    .getApplySelectActivity(processId);
            DataCacheUtil.putData(TASKATT_APPLY_SELECT, processId, listmap);
        }
        List listmap = (List) DataCacheUtil.getData(TASKATT_APPLY_SELECT, processId);
        return listmap;
    }

    public static boolean isApplySelectActivity(String processId, String activityId) {
        List<Map> listmap = getApplySelectActivity(processId);
        for (Map map : listmap) {
            String actid = (String) map.get("TAKS_DEF_KEY");
            String action = (String) map.get("ACTION");
            String state = (String) map.get("STATE");
            // A match needs the exact activity id, the action "applyerSelect" and STATE "TRUE".
            // activityId must not be null, because equals is called on it.
            if (activityId.equals(actid) && "applyerSelect".equals(action) && "TRUE".equals(state)) {
                return true;
            }
        }
        return false;
    }

    public static List<Map> getActivitiRoles() {
        List listMap = new ArrayList();
        // The whole role list lives under one fixed key that getActivitiRoles and
        // flushActivitiRoles share. On a miss, the list is loaded through flushActivitiRoles and
        // then read back from the cache.
        if (DataCacheUtil.getData(ACTIVITI_ROLE, "") != null) {
            listMap = (List) DataCacheUtil.getData(ACTIVITI_ROLE, "");
        } else {
            flushActivitiRoles();
            listMap = (List) DataCacheUtil.getData(ACTIVITI_ROLE, "");
        }
        return listMap;
    }

    public static String getActivitiRoleName(String roleCode) {
        for (Map map : getActivitiRoles()) {
            String code = (String) map.get("ROLE_CODE");
            // roleCode must not be null. If no role matches, the result is an empty string, not
            // null.
            if (roleCode.equals(code)) {
                return (String) map.get("ROLE_NAME");
            }
        }
        return "";
    }

    public static void flushActivitiRoles() {
        // Replaces the cached role list unconditionally with a fresh query result.
        List listMap = SpringContextListenerForWorkflowUtil.getBean(WorkRoleService.class).queryActivitiRole();
        DataCacheUtil.putData(ACTIVITI_ROLE, "", listMap);
    }

    //判断流程是否已结束
    public static boolean isSetProcessComplete(String processDefId){
        if (DataCacheUtil.getData(isSetProcessComplete, processDefId) != null) {
            // The cached Boolean is read back through its string form. Unlike isWorkFlowExists, a
            // false result is cached too, so WorkUtils is asked only once per process definition.
            return Boolean.parseBoolean(String.valueOf(DataCacheUtil.getData(isSetProcessComplete, processDefId)));
        } else {
            boolean b = WorkUtils.isSetCompleted(processDefId);
            DataCacheUtil.putData(isSetProcessComplete,processDefId,b);
            return b;
        }
    }
}
