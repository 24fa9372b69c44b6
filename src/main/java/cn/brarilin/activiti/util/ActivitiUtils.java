/*
 * Static helpers around the Activiti engine. They fill #name# placeholders from a variable map,
 * split a form key into a URL and parameter text, and turn raw task rows into TaskParam objects.
 * They also rebuild the engine when its database type differs from the current data source, load
 * role-rule and filter services by class name with default fallbacks, and read or add process
 * event listeners. Beyond the logger they hold no state, reading the thread's DBContext, the
 * Spring context and CacheActiviti instead.
 */
package cn.brarilin.activiti.util;

import cn.brarilin.workflow.activimpl.param.TaskParam;
import cn.brarilin.activiti.param.WorkFlowQuickMenuParam;
import cn.brarilin.activiti.service.ActivitiActionService;
import cn.brarilin.activiti.service.ActivitiFilterService;
import cn.brarilin.activiti.service.ActivitiFilterServiceImpl;
import cn.brarilin.activiti.service.ActivitiRoleRuleService;
import cn.brarilin.activiti.service.ActivitiRoleRuleServiceImpl;
import cn.brarilin.activiti.spring.SpringProcessEngineConfiguration;
import cn.brarilin.system.common.DBContext;
import cn.brarilin.system.common.DBContextHolder;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringInit;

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
 * Activiti的工具类
 *
 */
public class ActivitiUtils {
	
	private static final Logger log = LoggerFactory.getLogger(ActivitiUtils.class);
	
	/**
     * 使用参数Map替换字符串中的参数
     * 
     * @Param content：需要处理的字符串
     * @param variables：替换参数Map
     */
    public static String replaceParam(String content, Map variables) {
        if (StringUtil.isNotEmpty(content)) {
            // Splitting on "#" yields every segment, including text outside placeholders, but a
            // segment is replaced only where it appears wrapped as #segment#. For example, "Hi
            // #name#, #x#" with name=Li becomes "Hi Li, #x#".
            String[] temp = content.split("#");
            for (int i = 0; i < temp.length; i++) {
                String tp = temp[i];
                Object ov = variables.get(tp);
                if (ov != null) {
                    if (ov instanceof Date) {
                        content = content.replace("#" + tp + "#", DateUtil.dateToString((Date) ov));
                    } else {
                        String sv = String.valueOf(ov);
                        content = content.replace("#" + tp + "#", sv);
                    }
                }
            }
            // #号之间的无效变量，替换为空
            temp = content.split("#");
            // The re-split runs on the substituted text, so any #key# still left without a value,
            // like #x# above, is removed, giving "Hi Li, ".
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
     * 获取动作Url和传递的参数
     * (url.do)
     * 
     * @Param formKey
     * @return urlmap
     */
	public static Map getFormKey(String formKey) {
		Map urlmap = new HashMap();
		if (StringUtil.isNotEmpty(formKey)) {
			// index > 0 needs at least one character before the bracket, e.g. "save.do(a=1)" gives
			// URL "save.do" and Param "a=1"; a key starting with "(" becomes the whole URL with
			// Param "{}".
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
     * 将 Activiti 引擎中的Task信息转换为bbp的活动任务信息(Map转TaskParam)
     * 
     * @Param list
     */
    public static List<TaskParam> changeToTask(List<Map> list) {
    	List tasks = new ArrayList();
    	for (Map map : list) {
    		TaskParam task = new TaskParam();
    		task.setId((String) map.get("ID_"));
    		// Numeric and date columns are read as strings; empty values become 0 for revision and
    		// suspension state and null for dates, while other values are parsed.
    		task.setRevision(StringUtil.isEmpty((String) map.get("REV_"))?0:Integer.parseInt((String) map.get("REV_")));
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
    		task.setCreateTime(StringUtil.isEmpty((String) map.get("CREATE_TIME_"))?null:DateUtil.parasDate(map.get("CREATE_TIME_") + ""));
    		task.setDueDate(StringUtil.isEmpty((String) map.get("DUE_DATE_"))?null:DateUtil.parasDate(map.get("DUE_DATE_") + ""));
    		task.setSuspensionState(StringUtil.isEmpty((String) map.get("SUSPENSION_STATE_"))?0:Integer.parseInt((String) map.get("SUSPENSION_STATE_")));
    		task.setTenantId((String) map.get("TENANT_ID_"));
    		task.setFormKey((String) map.get("FORM_KEY_"));
    		task.setBusinessKey((String) map.get("BUSINESS_KEY_"));
    		task.setWorkKey((String) map.get("WORKKEY"));
    		// A task row without END_TIME_ leaves the end time unset.
    		if(map.get("END_TIME_") != null){
    			task.setEndTime(DateUtil.parasDate(map.get("END_TIME_") + ""));
    		}
    		tasks.add(task);
    	}
    	return tasks;
    }
    
    
    /**
     * 校验Activiti的引擎类型和平台的数据的类型是否一致，如果数据的类型不一致，将执行自动更新Activiti的数据类型
     */
    public static void checkDataType() {
    	// With no servlet context, the method returns without checking.
    	if(SpringInit.getServletContext() == null){
    		return;
    	}
    	//本地数据源根据当前数据源类型，动态地调整数据库类型
		if (!DBContextHolder.getActName().isEmpty()) {
			// This runs only when the thread names an Activiti data source, because the engine's
			// database type must match the data source the thread is routed to.
			SpringProcessEngineConfiguration engineServices = (SpringProcessEngineConfiguration) SpringInit.getApplicationContext()
					.getBean("processEngineConfiguration");
			// Locking the shared configuration bean keeps two threads from rebuilding the engine
			// at the same time.
			synchronized (engineServices) {
				String actDataType = engineServices.getDatabaseType();
				String serviceDataType = DBContext.getContext().getDbType().name();
				if (!StringUtil.equalsIgnoreCase(actDataType, serviceDataType)) {
					// The order matters: the type is re-detected and pushed into the session
					// factory, and the session factories are cleared before buildProcessEngine, so
					// the rebuild creates them again for the new type.
					log.info("actDataType:" + actDataType + "    serviceDataType:" + serviceDataType);
					// 使用系统约定的方法进行数据类型更新
					engineServices.initDatabaseType();
					engineServices.getDbSqlSessionFactory().setDatabaseType(engineServices.getDatabaseType());
					engineServices.setSqlSessionFactory(null);// 重置sqlSessionFactory强制重新加载mapper文件
					engineServices.setSessionFactories(null);
					engineServices.buildProcessEngine();
				}
			}
		}
    }
    
    public static ActivitiRoleRuleService getActivitiRoleRuleService(String classPath){
    	ActivitiRoleRuleService activitiRoleRuleService = null;
    	// The class is resolved and fetched as a Spring bean; any exception, such as an unknown
    	// class name or a failed cast, falls back to ActivitiRoleRuleServiceImpl.
    	try {
    		Class ClassZ = Class.forName(classPath);
    		activitiRoleRuleService = (ActivitiRoleRuleService) SpringInit.getBean(ClassZ);
		} catch (Exception e) {
			activitiRoleRuleService = new ActivitiRoleRuleServiceImpl();
		}
    	return activitiRoleRuleService;
    }
    
    public static ActivitiFilterService getActivitiFilterService(String classPath){
    	ActivitiFilterService activitiFilterService = null;
		// Unlike the role-rule lookup, this class is instantiated through its no-argument
		// constructor rather than taken from Spring, and any exception returns
		// ActivitiFilterServiceImpl.
		try {
			Class ClassZ = Class.forName(classPath);
			activitiFilterService = (ActivitiFilterService) ClassZ.newInstance();
		} catch (Exception e) {
			activitiFilterService = new ActivitiFilterServiceImpl();
		}
    	return activitiFilterService;
    }
    
    /**
     * description: 流程未定义事件监听时，按快捷菜单配置添加事件监听
     * @param model
     */
    public static void addEvenLister(BpmnModel model) {
    	// Quick-menu listeners are added only when the main process declares none, so listeners
    	// defined in the model take precedence.
    	List list = model.getMainProcess().getEventListeners();
		if(list.size() == 0){
			String workKey = model.getMainProcess().getId();
			// The main process id serves as the work key for the cached quick menu; each entry's
			// TYPE becomes the listener's events and CLASS its class implementation.
			WorkFlowQuickMenuParam menu = CacheActiviti.getWorkFlowQuickMenu(workKey);
			if (menu != null && menu.getEventListeners().size() > 0) {
				List<Map> eventListeners = menu.getEventListeners();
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
	 * description: 判断流程是否设置了流程最后完成时的执行事件类
	 * @param processDefId
	 */
	public static boolean isSetCompleted(String processDefId){
		ActivitiActionService activitiActionService = (ActivitiActionService)SpringInit.getBean(ActivitiActionService.class);
		BpmnModel bpmnModel = activitiActionService.getBpmnModeByProDefId(processDefId);
		if(bpmnModel != null){
			List<EventListener> list = bpmnModel.getMainProcess().getEventListeners();
			// Returns true for the first listener whose events string equals PROCESS_COMPLETED
			// exactly; a missing model gives false.
			for(EventListener listener:list){
				if(ActivitiEventType.PROCESS_COMPLETED.name().equals(listener.getEvents())){
					return true;
				}
			}
		}
		return false;
	}
}
