/*
 * Separates a flat map of process variables into engine-bound variables and business variables,
 * stores business variables as text rows, and reads them back as name-to-text maps.
 * splitVaribleMap uses the start form of a process definition, read through the Activiti
 * FormService, to decide which further keys must go to the engine. saveBusinessVarible deletes
 * earlier rows with the same names for the business key, then writes both current and history
 * rows. The query methods turn DAO rows with NAME and TEXT columns into plain maps, and
 * findTaskVariables lays the variables of the first runtime task over the stored ones.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.param.BaseParam;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.workflow.activimpl.dao.WorkBusinessVariableDao;
import cn.brarilin.workflow.activimpl.dao.WorkHistoryBusinessVariableDao;
import cn.brarilin.workflow.activimpl.entity.WorkBusinessVariable;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkBusinessVariableService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.FormService;
import org.activiti.engine.TaskService;
import org.activiti.engine.form.FormProperty;
import org.activiti.engine.form.StartFormData;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkBusinessVariableServiceImpl implements WorkBusinessVariableService {

    /**
     * Supplies the start-form property ids that splitVaribleMap uses to route variables.
     */
    @Autowired
    private FormService formService;

    @Autowired
    private WorkActionService workActionService;

    /**
     * DAO for current variable rows: saveBusinessVarible deletes and saves through it, and the
     * query methods read its NAME and TEXT columns.
     */
    @Autowired
    private WorkBusinessVariableDao workBusinessVariableDao;
    /**
     * Receives every batch that saveBusinessVarible saves, as history rows.
     */
    @Autowired
    private WorkHistoryBusinessVariableDao workHistoryBusinessVariableDao;
    /**
     * Used by findTaskVariables to find the business key's task and read that task's engine
     * variables.
     */
    @Autowired
    private TaskService taskService;
    /**
     * Collects the id of each start-form property of the process definition, in the order the form
     * service returns them; splitVaribleMap treats every id as a mandatory key.
     */
    private List<String> getFormSerivcePar(String processDefinitionId) {
        StartFormData formdate = formService.getStartFormData(processDefinitionId);
        List<FormProperty> list = formdate.getFormProperties();
        List names = new ArrayList();
        for (FormProperty form : list) {
            names.add(form.getId());
        }
        return names;
    }
	/**
	 * Returns a map with the two entries "flowMap" and "businessMap". businessMap starts as a copy
	 * of paramMap, so the caller's map is not modified, and each key routed to the flow side is
	 * removed from the copy. For example, {action=agree, amount=5} with a start form that declares
	 * amount gives a flowMap of {action=agree, amount=5, businessKey=null, ...} and an empty
	 * businessMap.
	 */
	@SuppressWarnings("rawtypes")
    @Override
    public Map<String, Map> splitVaribleMap(String processDefinitionId, Map paramMap) {
        List<String> formDate = getFormSerivcePar(processDefinitionId);
        Map flowMap = new HashMap();
        Map returnMap = new HashMap();
        Map businessMap = new HashMap();
        businessMap.putAll(paramMap);
        // The multi-instance counters move as a group. When nrOfInstances is present, all four
        // loop variables are moved, and any of the others that is absent becomes a null entry.
        if (businessMap.get("nrOfInstances") != null) {
            flowMap.put("nrOfInstances", businessMap.get("nrOfInstances"));
            flowMap.put("nrOfActiveInstances", businessMap.get("nrOfActiveInstances"));
            flowMap.put("nrOfCompletedInstances", businessMap.get("nrOfCompletedInstances"));
            flowMap.put("loopCounter", businessMap.get("loopCounter"));
            businessMap.remove("nrOfInstances");
            businessMap.remove("nrOfActiveInstances");
            businessMap.remove("nrOfCompletedInstances");
            businessMap.remove("loopCounter");
        }
        // jointlyUsers is moved only when its value is non-null; a key mapped to null stays in
        // businessMap.
        if (businessMap.get("jointlyUsers") != null) {
            flowMap.put("jointlyUsers", businessMap.get("jointlyUsers"));            
            businessMap.remove("jointlyUsers");
        }
        // These fixed keys are always written to flowMap, with null for any that are missing, so
        // the engine side always receives the same set of names.
        flowMap.put("action", businessMap.get("action"));
        flowMap.put("businessKey", businessMap.get("businessKey"));
        flowMap.put("workKey", businessMap.get("workKey"));
        flowMap.put("CorpOrgId", businessMap.get("CorpOrgId"));
        flowMap.put("OrgUnitId", businessMap.get("OrgUnitId"));
        flowMap.put("applyUser", businessMap.get("applyUser"));
        flowMap.put("APPLY_USER", businessMap.get("APPLY_USER"));
        flowMap.put("actProxyUser", businessMap.get("actProxyUser"));
        flowMap.put("STAFF_TYPE", businessMap.get("STAFF_TYPE"));
        flowMap.put("tenantId", businessMap.get("tenantId"));
        flowMap.put("jointlyAgreeCount", businessMap.get("jointlyAgreeCount"));
        flowMap.put("jointlyRejectCount", businessMap.get("jointlyRejectCount"));
        flowMap.put("passRate", businessMap.get("passRate"));
        flowMap.put("jointlyBack", businessMap.get("jointlyBack"));
        flowMap.put("activitiUser", businessMap.get("activitiUser"));
        if(businessMap.get("userId")!=null){
        	flowMap.put("userId", businessMap.get("userId"));
        }
        businessMap.remove("action");
        businessMap.remove("businessKey");
        businessMap.remove("workKey");
        businessMap.remove("CorpOrgId");
        businessMap.remove("OrgUnitId");
        businessMap.remove("applyUser");
        businessMap.remove("actProxyUser");
        businessMap.remove("STAFF_TYPE");
        businessMap.remove("tenantId");
        businessMap.remove("jointlyAgreeCount");
        businessMap.remove("jointlyRejectCount");
        businessMap.remove("passRate");
        businessMap.remove("jointlyBack");
        businessMap.remove("userId");
        businessMap.remove("activitiUser");
        // Every start-form property must still be present here, and a key mapped to null counts as
        // present. A missing property aborts the split with activiti.action.notFoundVariable,
        // carrying the property id. The fixed keys were already removed above, so a form property
        // named, for example, action also raises this exception.
        for (String name : formDate) {
            if (businessMap.containsKey(name)) {
                flowMap.put(name, businessMap.get(name));
                businessMap.remove(name);
            } else {
                throw new BaseRuningTimeException("activiti.action.notFoundVariable", new String[]{name});
            }
        }
        returnMap.put("businessMap", businessMap);
        returnMap.put("flowMap", flowMap);
        return returnMap;
    }
	
	// 保存流程中的业务变量
	@Override
	public void saveBusinessVarible(Map busMap) {
        if (busMap != null) {
            if (busMap.containsKey(null) || busMap.containsKey("") ) {
                System.out.println("here");
            }
        }
		// The six identifier keys are read and then removed from busMap itself, so the caller's
		// map changes. Every remaining entry becomes one WorkBusinessVariable row that carries
		// these identifiers.
		String proId = (String) busMap.get("PROC_INST_ID");
		String taskId = (String) busMap.get("TASK_ID");
		String exeId = (String) busMap.get("EXECUTION_ID");
		String workKey = (String) busMap.get("WORK_KEY");
		String businessKey = (String) busMap.get("BUSINESS_KEY");
		String corpOrgId = (String) busMap.get("CORP_ORG_ID");
		busMap.remove("PROC_INST_ID");
		busMap.remove("TASK_ID");
		busMap.remove("WORK_KEY");
		busMap.remove("BUSINESS_KEY");
		busMap.remove("EXECUTION_ID");
		busMap.remove("CORP_ORG_ID");
		// When only identifier keys were present, nothing is deleted or saved.
		int size = busMap.size();
		if (size > 0) {
			// names and businessVariables are filled in the same iteration, so index k of each
			// refers to the same key, and both arrays end up exactly full.
			WorkBusinessVariable[] businessVariables = new WorkBusinessVariable[size];
			String[] names = new String[size];
			// 先删除之前的
			int j = 0;
			int i = 0;
			for (Object key : busMap.keySet()) {
                if (key == null || key.toString().trim().length() == 0) {
                    System.out.println("这里错误");
                }
				WorkBusinessVariable businessVariable = new WorkBusinessVariable();
				businessVariable.setEXECUTION_ID(exeId);
				businessVariable.setPROC_INST_ID(proId);
				businessVariable.setBUSINESS_KEY(businessKey);
				businessVariable.setWORK_KEY(workKey);
				businessVariable.setTASK_ID(taskId);
				businessVariable.setNAME((String) key);
				// 将变量值转化为字符串
				businessVariable.setCORP_ORG_ID(corpOrgId);
				Object value = busMap.get(key);
				// Values are stored as text. A Date goes through DateUtil.dateToString, an
				// Object[] through JsonUtil.getJsonStringByList, and a List, BaseParam or Map
				// becomes a JSON string. Any other non-null value goes through String.valueOf, so
				// 42 becomes "42", and null leaves TEXT unset.
				if (value instanceof Date) {
					String text = DateUtil.dateToString((Date) value);
					businessVariable.setTEXT(text); 
				} else if(value instanceof Object[]) {
                    Object[] objs = (Object[])value;
                    businessVariable.setTEXT(JsonUtil.getJsonStringByList(objs));
                } else if (value instanceof List || value instanceof BaseParam) {
					String text = JsonUtil.getJsonString(value);
					businessVariable.setTEXT(text);
				} else if(value instanceof Map) {
                    businessVariable.setTEXT(JsonUtil.getJsonString(value));
                } else if(value != null) {
                    businessVariable.setTEXT(String.valueOf(value));
                }
                names[j ++] = (String) key;
                businessVariables[i ++] = businessVariable;
            }
            // Rows already stored for this business key under any of the new names are looked up
            // and deleted first, so each name keeps a single current row. The history DAO receives
            // the same objects with no delete.
            if (names.length > 0) {
                String[] hisIds = workBusinessVariableDao.queryBusinessVariableIdByName(businessKey, names);
                if (hisIds != null && hisIds.length > 0) {
                    workBusinessVariableDao.delete(hisIds);
                }
            }
            workBusinessVariableDao.save(businessVariables);
            workHistoryBusinessVariableDao.saveHisVariables(businessVariables);
        }

    }

	/**
	 * Builds a NAME-to-TEXT map from the DAO rows for the business key and work key. If two rows
	 * share a NAME, the later row in DAO order wins, and an empty result gives an empty map.
	 */
	@Override
	public Map queryBusKeyAndValue(String bussineKey, String workKey) {
		List<Map> list = workBusinessVariableDao.queryBusKeyAndValue(bussineKey, workKey);
		Map map = new HashMap();
		for (Map m : list) {
			Object keyName = m.get("NAME");
			Object svalue = m.get("TEXT");
			map.put(keyName, svalue);
            if (keyName == null || keyName.toString().trim().length() == 0) {
                System.out.println("这里错误" + svalue);
            }
        }
        return map;
    }
	/**
	 * Same NAME-to-TEXT conversion as queryBusKeyAndValue, applied to the rows the DAO returns for
	 * one task id.
	 */
	@Override
    public Map queryBusVariByTaskId(String taskId) {
        List<Map> list = workBusinessVariableDao.queryBusVariByTaskId(taskId);
        Map map = new HashMap();
        for (Map m : list) {
            Object keyName = m.get("NAME");
            Object svalue = m.get("TEXT");
            map.put(keyName, svalue);
            if (keyName == null || keyName.toString().trim().length() == 0) {
                System.out.println("这里错误" + svalue);
            }
        }
        return map;
    }
	/**
	 * Starts from the stored variables the DAO returns for the business key, called with an empty
	 * string as the first argument. It then overlays the engine variables of the first task the
	 * query returns, so a task variable replaces a stored one with the same name. With no task,
	 * the stored map is returned as it is.
	 */
	@Override
	public Map findTaskVariables(String businessKey) {
		Map busmap=workBusinessVariableDao.findTaskVariables("", businessKey);
		//添加当前任务的变量
		TaskQuery taskQuery = taskService.createTaskQuery().processInstanceBusinessKey(businessKey);
		List tasks=taskQuery.list();
		if(tasks.size()>0){
			Task  task=(Task)tasks.get(0);
			Map taskmap=taskService.getVariables(task.getId());
			busmap.putAll(taskmap);
		}
		return busmap;
	}

	@Override
	public void deleteVariables(String businessKey) {
		workBusinessVariableDao.deleteVariables(businessKey);
	}

}
