/*
 * Static helpers around an Activiti engine. They fill #name# placeholders in text, split form keys
 * into a URL and parameter text, and turn raw task rows into TaskParam objects. They also rebuild
 * the shared engine when its database type differs from the current data source, and resolve
 * role-rule and filter services from a class name with built-in defaults. Others copy cached
 * quick-menu listeners into a BPMN model and read listeners or per-activity users. The methods do
 * not call each other, and the engine configuration bean is locked while it is rebuilt.
 */
package cn.brarilin.workflow.activimpl.utils;

import cn.brarilin.system.common.DBContext;
import cn.brarilin.system.common.DBContextHolder;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.param.TaskParam;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.activimpl.service.WorkFilterServiceImpl;
import cn.brarilin.workflow.activimpl.service.WorkRoleRuleServiceImpl;
import cn.brarilin.workflow.activimpl.spring.SpringProcessEngineConfiguration;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkFilterService;
import cn.brarilin.workflow.common.service.WorkRoleRuleService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.bpmn.model.EventListener;
import org.activiti.bpmn.model.ImplementationType;
import org.activiti.engine.delegate.event.ActivitiEventType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Title: WorkUtils
 *
 * Description: Work util class
 *
 */
public class WorkUtils {

    private static final Logger log = LoggerFactory.getLogger(WorkUtils.class);

    /**
     * Replace the placeholders ({@code #name#}) in the content with the values of the parameters
     *
     * @param content
     *            Contents to be replaced
     * @param variables
     *            Set of parameters to replace with
     * @return the content with the placeholders replaced
     */
    public static String replaceParam(String content, Map variables) {
        // Every '#'-separated segment, including plain text between placeholders, is tried as a
        // key, so variables must be non-null whenever content is non-empty; empty content is
        // returned unchanged.
        if (StringUtil.isNotEmpty(content)) {
            String[] temp = content.split("#");
            for (int i = 0; i < temp.length; i++) {
                String tp = temp[i];
                Object ov = variables.get(tp);
                if (ov != null) {
                    // Dates are formatted through DateUtil and other values through
                    // String.valueOf; each replace swaps every occurrence of that placeholder at
                    // once.
                    if (ov instanceof Date) {
                        content = content.replace("#" + tp + "#", DateUtil.dateToString((Date) ov));
                    } else {
                        String sv = String.valueOf(ov);
                        content = content.replace("#" + tp + "#", sv);
                    }
                }
            }
            // Remove the placeholders that had no value
            temp = content.split("#");
            // For "Hi #name#, due #day#" with only name=Ann, the first pass gives "Hi Ann, due
            // #day#" and this pass gives "Hi Ann, due ".
            for (int i = 0; i < temp.length; i++) {
                String tp = temp[i];
                if (content.contains("#" + tp + "#")) {
                    content = content.replace("#" + tp + "#", "");
                }
            }
        }
        return content;
    }

    /**
     * Gets the Url and and Params of form
     *
     * @param formKey
     *            input value
     * @return map with the keys URL and Param
     */
    public static Map getFormKey(String formKey) {
        Map urlmap = new HashMap();
        if (StringUtil.isNotEmpty(formKey)) {
            // "form/edit(id=1)" yields URL "form/edit" and Param "id=1". The index must be above
            // zero, so a key starting with "(" is kept whole as the URL with Param "{}". Every
            // parenthesis in the tail is removed, and empty input yields an empty map.
            int index = formKey.indexOf("(");
            if (index > 0) {
                String param = formKey.substring(index);
                param = param.replace("(", "").replace(")", "");
                urlmap.put("URL", formKey.substring(0, index));
                urlmap.put("Param", param);
            } else {
                urlmap.put("URL", formKey);
                urlmap.put("Param", "{}");
            }
        }
        return urlmap;
    }

    /**
     * Convert Map
     */
    public static List<TaskParam> changeToTask(List<Map> list) {
        // Each row is read by Activiti column names and every value is cast to String, so rows
        // must hold text or null; output keeps row order.
        List tasks = new ArrayList();
        for (Map map : list) {
            TaskParam task = new TaskParam();
            task.setId((String) map.get("ID_"));
            // An empty REV_ gives revision 0, as an empty SUSPENSION_STATE_ does below;
            // non-numeric text throws NumberFormatException.
            task.setRevision(
                    StringUtil.isEmpty((String) map.get("REV_")) ? 0 : Integer.parseInt((String) map.get("REV_")));
            task.setExecutionId((String) map.get("EXECUTION_ID_"));
            task.setProcessInstanceId((String) map.get("PROC_INST_ID_"));
            task.setProcessDefinitionId((String) map.get("PROC_DEF_ID_"));
            task.setName((String) map.get("NAME_"));
            task.setParentTaskId((String) map.get("PARENT_TASK_ID_"));
            task.setDescription((String) map.get("DESCRIPTION_"));
            task.setTaskDefinitionKey((String) map.get("TASK_DEF_KEY_"));
            task.setOwner((String) map.get("OWNER_"));
            task.setAssignee((String) map.get("ASSIGNEE_"));
            task.setDelegationStateString((String) map.get("DELEGATION_"));
            task.setCreateTime(StringUtil.isEmpty((String) map.get("CREATE_TIME_")) ? null
                    : DateUtil.parasDate(map.get("CREATE_TIME_") + ""));
            task.setDueDate(StringUtil.isEmpty((String) map.get("DUE_DATE_")) ? null
                    : DateUtil.parasDate(map.get("DUE_DATE_") + ""));
            task.setSuspensionState(StringUtil.isEmpty((String) map.get("SUSPENSION_STATE_")) ? 0
                    : Integer.parseInt((String) map.get("SUSPENSION_STATE_")));
            task.setTenantId((String) map.get("TENANT_ID_"));
            task.setFormKey((String) map.get("FORM_KEY_"));
            task.setBusinessKey((String) map.get("BUSINESS_KEY_"));
            task.setWorkKey((String) map.get("WORKKEY"));
            task.setCategory((String) map.get("CATEGORY_"));
            String subTaskInProcessCount = (String) map.get("SUBTASKINPROCESSCOUNT");
            // A blank count leaves the sub-task count unset, while text that fails to parse stores
            // 0 instead of aborting the whole list.
            if (StringUtil.isNotBlank(subTaskInProcessCount)) {
                try {
                    task.setSubTaskInprocessCount(Integer.parseInt(subTaskInProcessCount));
                } catch (Exception e) {
                    task.setSubTaskInprocessCount(0);
                }
            }
            String subTaskCompletedCount = (String) map.get("SUBTASKCOMPLETEDCOUNT");
            if (StringUtil.isNotBlank(subTaskCompletedCount)) {
                try {
                    task.setSubTaskCompletedCount(Integer.parseInt(subTaskCompletedCount));
                } catch (Exception e) {
                    task.setSubTaskCompletedCount(0);
                }
            }
            if (map.get("END_TIME_") != null) {
                task.setEndTime(DateUtil.parasDate(map.get("END_TIME_") + ""));
            }
            // RU_STATE_ has no fallback: any non-null value that is not an integer string throws
            // and stops the conversion.
            if (map.get("RU_STATE_") != null) {
                task.setRuState(Integer.parseInt((String) map.get("RU_STATE_")));
            }
            tasks.add(task);
        }
        return tasks;
    }

    /**
     * Check the database type of the process engine against the current data source
     * and rebuild the engine if they differ
     */
    public static void checkDataType() {
        // Nothing is checked without a servlet context, nor when DBContextHolder reports an empty
        // name.
        if (SpringContextListenerForWorkflowUtil.getServletContext() == null) {
            return;
        }
        if (!DBContextHolder.getActName().isEmpty()) {
            SpringProcessEngineConfiguration engineServices
                    = (SpringProcessEngineConfiguration) SpringContextListenerForWorkflowUtil.getApplicationContext()
                    .getBean("processEngineConfiguration");
            // Locking the configuration bean keeps concurrent callers from comparing and
            // rebuilding the shared engine at the same time.
            synchronized (engineServices) {
                String actDataType = engineServices.getDatabaseType();
                String serviceDataType = DBContext.getContext().getDbType().name();
                if (!StringUtil.equalsIgnoreCase(actDataType, serviceDataType)) {
                    log.info("actDataType:" + actDataType + "    serviceDataType:" + serviceDataType);
                    // The type is re-detected from the data source and passed to the SQL session
                    // factory. The cached factories are nulled so buildProcessEngine creates them
                    // again instead of reusing ones set up for the old database.
                    engineServices.initDatabaseType();
                    engineServices.getDbSqlSessionFactory().setDatabaseType(engineServices.getDatabaseType());
                    engineServices.setSqlSessionFactory(null);
                    engineServices.setSessionFactories(null);
                    engineServices.buildProcessEngine();
                }
            }
        }
    }

    /**
     * Load role rules
     *
     * @param classPath
     */
    public static WorkRoleRuleService getActivitiRoleRuleService(String classPath) {
        WorkRoleRuleService workRoleRuleService = null;
        try {
            // Any failure, whether the class is missing, no Spring bean of it exists, or it is not
            // a WorkRoleRuleService, falls back to a new WorkRoleRuleServiceImpl.
            Class ClassZ = Class.forName(classPath);
            workRoleRuleService = (WorkRoleRuleService) SpringContextListenerForWorkflowUtil.getBean(ClassZ);
        } catch (Exception e) {
            workRoleRuleService = new WorkRoleRuleServiceImpl();
        }
        return workRoleRuleService;
    }

    /**
     * Load filter
     *
     * @param classPath
     */
    public static WorkFilterService getActivitiFilterService(String classPath) {
        WorkFilterService activitiFilterService = null;
        try {
            // Unlike the role-rule lookup, the filter is built through its no-argument constructor
            // rather than taken from Spring; any failure yields a new WorkFilterServiceImpl.
            Class ClassZ = Class.forName(classPath);
            activitiFilterService = (WorkFilterService) ClassZ.newInstance();
        } catch (Exception e) {
            activitiFilterService = new WorkFilterServiceImpl();
        }
        return activitiFilterService;
    }

    /**
     * Add process lister
     */
    public static void addEvenLister(BpmnModel model) {
        // Add the listeners of the quick menu when the process has none
        List list = model.getMainProcess().getEventListeners();
        // Listeners are added only when the main process has none, so a model with its own
        // listeners is left as is; the process id is the work key for the cached quick menu.
        if (list.size() == 0) {
            String workKey = model.getMainProcess().getId();
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
            if (menu != null && menu.getEventListeners().size() > 0) {
                List<Map> eventListeners = menu.getEventListeners();
                // Each entry's TYPE becomes the event string and CLASS the implementing class, and
                // the listener is appended to the model's own list, changing the model in place.
                for (Map map : eventListeners) {
                    String type = (String) map.get("TYPE");
                    String className = (String) map.get("CLASS");
                    EventListener eventListener = new EventListener();
                    eventListener.setEvents(type);
                    eventListener.setImplementationType(ImplementationType.IMPLEMENTATION_TYPE_CLASS);
                    eventListener.setImplementation(className);
                    list.add(eventListener);
                }
            }
        }
    }

    /**
     * Determines whether the process has a listener for the process completed event
     */
    public static boolean isSetCompleted(String processDefId) {
        BpmnModel bpmnModel
                = SpringContextListenerForWorkflowUtil.getBean(WorkActionService.class)
                .getBpmnModeByProDefId(processDefId);
        if (bpmnModel != null) {
            List<EventListener> list = bpmnModel.getMainProcess().getEventListeners();
            for (EventListener listener : list) {
                // The whole events string is compared with PROCESS_COMPLETED, so only a listener
                // registered for that single type matches; a null model gives false.
                if (ActivitiEventType.PROCESS_COMPLETED.name().equals(listener.getEvents())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * According to the activity ID, the corresponding handler is found
     */
    public static List<String> getUserByActivity(List<Map> userMap, String activityId) {
        // The first entry whose activityId matches wins, and its userList is returned as stored.
        // activityId must be non-null when entries exist, and no match gives a new empty list.
        if (userMap != null) {
            for (Map map : userMap) {
                String actId = (String) map.get("activityId");
                if (activityId.equals(actId)) {
                    return (List<String>) map.get("userList");
                }
            }
        }
        return new ArrayList<>();
    }
}
