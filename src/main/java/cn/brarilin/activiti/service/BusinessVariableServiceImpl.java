/*
 * Divides a flat parameter map into workflow-engine variables and business variables. It stores
 * the business variables as name/text rows keyed by business key, with a history copy, and reads
 * them back as flat maps. splitVaribleMap asks the Activiti FormService for the start-form
 * property ids. It moves those ids and a fixed set of control keys into the flow map and leaves
 * everything else as business data. saveBusVarible turns each remaining value into text, drops
 * existing rows for the same names and saves the new rows plus history rows. findTaskVariables
 * overlays the engine variables of the first active task on the stored rows.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.activiti.dao.BusinessVariableDao;
import cn.brarilin.activiti.dao.HisBusinessVariableDao;
import cn.brarilin.activiti.entity.BusinessVariable;
import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.param.BaseParam;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
public class BusinessVariableServiceImpl  implements BusinessVariableService {
    @Autowired
    private  FormService formService;
    @Autowired
    private ActivitiActionService activitiActionService;
    @Autowired
    private BusinessVariableDao businessVariableDao;
    @Autowired
    private HisBusinessVariableDao hisBusinessVariableDao;
    @Autowired
    private TaskService taskService;

    /**
     * Collects the ids of the start-form properties declared for the process definition;
     * splitVaribleMap treats every one of them as a required parameter. A form with no properties
     * yields an empty list, so no parameter is required.
     */
    private List<String> getFormSerivcePar(String processDefinitionId){
        StartFormData formdate=formService.getStartFormData(processDefinitionId);

        List<FormProperty> list =formdate.getFormProperties();
        List<String > names=new ArrayList<>();
        for (FormProperty form: list) {
            names.add(form.getId());
        }
        return names;
    }

    /**
     * Returns a map with exactly two entries, businessMap and flowMap. paramMap is first copied
     * into businessMap, so the removals below change the copy and leave the caller's map
     * unchanged.
     */
    @Override
    public Map<String ,Map> splitVaribleMap(String processDefinitionId, Map paramMap){
        //获取流程变量名称
        List<String> formDate=getFormSerivcePar(processDefinitionId);
        Map flowMap=new HashMap();
        Map returnMap=new HashMap();
        Map businessMap=new HashMap();

        //参数拷贝
        businessMap.putAll(paramMap);
        //处理会签参数 nrOfInstances（实例总数）nrOfActiveInstances（当前活动实例数）nrOfCompletedInstances（已经完成的数量）
        if(businessMap.get("nrOfInstances")!=null) {
            // The four multi-instance counters move only when nrOfInstances is non-null. The other
            // three are copied even if they are null and are removed from businessMap either way.
            flowMap.put("nrOfInstances", businessMap.get("nrOfInstances"));
            flowMap.put("nrOfActiveInstances", businessMap.get("nrOfActiveInstances"));
            flowMap.put("nrOfCompletedInstances", businessMap.get("nrOfCompletedInstances"));
            flowMap.put("loopCounter", businessMap.get("loopCounter"));

            businessMap.remove("nrOfInstances");
            businessMap.remove("nrOfActiveInstances");
            businessMap.remove("nrOfCompletedInstances");
            businessMap.remove("loopCounter");
        }
        // 会签的 会签人
        if(businessMap.get("jointlyUsers")!=null) {
            flowMap.put("jointlyUsers", businessMap.get("jointlyUsers"));
            businessMap.remove("jointlyUsers");
        }
        // 添加一些通用变量 如新增，保存
        flowMap.put("action",businessMap.get("action"));
        flowMap.put("businessKey",businessMap.get("businessKey"));
        flowMap.put("workKey",businessMap.get("workKey"));
        flowMap.put("CorpOrgId",businessMap.get("CorpOrgId"));
        flowMap.put("OrgUnitId",businessMap.get("OrgUnitId"));
        flowMap.put("applyUser",businessMap.get("applyUser"));
        flowMap.put("APPLY_USER",businessMap.get("APPLY_USER")); // 流程审批人用户userId
        flowMap.put("actProxyUser",businessMap.get("actProxyUser"));
        flowMap.put("STAFF_TYPE",businessMap.get("STAFF_TYPE"));
        flowMap.put("tenantId",businessMap.get("tenantId"));
        //会签参数
        flowMap.put("jointlyAgreeCount",businessMap.get("jointlyAgreeCount"));
        flowMap.put("jointlyRejectCount",businessMap.get("jointlyRejectCount"));
        flowMap.put("passRate",businessMap.get("passRate"));
        flowMap.put("jointlyBack",businessMap.get("jointlyBack"));
        flowMap.put("activitiUser",businessMap.get("activitiUser"));
        // userId, unlike the keys above, is added only when non-null, so an absent userId leaves
        // no key in flowMap.
        if(businessMap.get("userId")!=null) {
            flowMap.put("userId",businessMap.get("userId"));
        }
        // Removing the control keys after copying them keeps them out of the returned businessMap.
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

        //拆分变量，流程表单变量缺失时报错
        for (String name:formDate ) {
            // containsKey is used, so a form id present with a null value still counts as
            // supplied. A missing id throws BaseRuningTimeException with that name. So does a form
            // id equal to a control key already removed above. Example: form ids [days, reason]
            // with params {days:3} moves days to flowMap, then throws for reason.
            if(businessMap.containsKey(name)){
                flowMap.put(name,businessMap.get(name));
                businessMap.remove(name);
            }else{
                throw new BaseRuningTimeException("activiti.action.notFoundVariable",new String[]{name});
            }
        }

        returnMap.put("businessMap",businessMap);
        returnMap.put("flowMap",flowMap);
        return returnMap;

    }

    @Override
    public void  saveBusVarible(Map busMap){
        String  proId= (String) busMap.get("PROC_INST_ID"); //流程Id
        String  taskId= (String) busMap.get("TASK_ID"); //任务Id
        String  exeId= (String) busMap.get("EXECUTION_ID"); //执行Id
        String  workKey= (String) busMap.get("WORK_KEY"); //流程模型ID - 相关自定义属性
        String  businessKey= (String) busMap.get("BUSINESS_KEY"); //业务表ID - 相关自定义属性
        String  corpOrgId= (String) busMap.get("CORP_ORG_ID"); //单位ID
        busMap.remove("PROC_INST_ID");
        busMap.remove("TASK_ID");
        busMap.remove("WORK_KEY");
        busMap.remove("BUSINESS_KEY");
        busMap.remove("EXECUTION_ID");
        busMap.remove("CORP_ORG_ID");

        // When only identifying keys were present, size is 0 and nothing is deleted or written.
        int  size=busMap.size();
        if(size>0){
            // names and businessVariables are filled in step, with k and i advancing together, so
            // index n of both arrays refers to the same key.
            BusinessVariable businessVariables[]=new BusinessVariable[size];
            String  names[]=new String[size];
            int k=0;
            int i=0;
            // Each key is cast to String for NAME, so a non-String key raises ClassCastException.
            Iterator  it=busMap.keySet().iterator();
            while(it.hasNext()){
                Object key=it.next();
                BusinessVariable  businessVariable=new BusinessVariable();
                businessVariable.setEXECUTION_ID(exeId);
                businessVariable.setPROC_INST_ID(proId);
                businessVariable.setBUSINESS_KEY(businessKey);
                businessVariable.setWORK_KEY(workKey);
                businessVariable.setTASK_ID(taskId);
                businessVariable.setNAME((String) key);
                businessVariable.setCORP_ORG_ID(corpOrgId);

                // Values become text as follows: a Date through DateUtil; Object arrays, Lists,
                // BaseParam and Maps as JSON; anything else through String.valueOf. A null value
                // leaves TEXT unset but still produces a row. Example: Integer 5 is stored as "5".
                Object value=busMap.get(key);
                if (value instanceof  Date){
                    String str = DateUtil.dateToString((Date)value);
                    businessVariable.setTEXT(str);
                }
                else if (value instanceof Object[]){
                    Object[] objs =(Object[])(Object[]) value;
                    businessVariable.setTEXT(JsonUtil.getJsonStringByList(objs));
                }
                else if ((value instanceof List || value instanceof BaseParam)){
                    String str = JsonUtil.getJsonString(value);
                    businessVariable.setTEXT(str);
                }
                else if(value instanceof Map){
                    businessVariable.setTEXT(JsonUtil.getJsonString(value));
                }else if(value!=null){
                    businessVariable.setTEXT(String.valueOf(value));
                }
                names[k++] = (String)key;
                businessVariables[i++] = businessVariable;

            }

            if(names.length >0) {
                // The DAO is asked for ids of existing rows matching the business key and these
                // names. Any returned ids are deleted before the new rows are inserted, so
                // re-saving a name replaces its row.
                String[] hisIds = businessVariableDao.queryBusinessVariableIdByName(businessKey,names);
                if(hisIds!=null && hisIds.length>0){
                    businessVariableDao.delete(hisIds);
                }
            }

            // The same entity array is written to the current table first and then to the history
            // table.
            businessVariableDao.save(businessVariables);
            hisBusinessVariableDao.saveHisVariables(businessVariables);

        }

    }

    @Override
    public  Map queryBusKeyAndValue(String bussineKey,String workKey){
        List<Map> list=businessVariableDao.queryBusKeyAndValue(bussineKey,workKey);
        Map map =new HashMap();
        for ( Map m :list) {
            map.put(m.get ("NAME"),m.get("TEXT"));
        }
        return  map;
    }

    @Override
    public  Map queryBusVariByTaskId(String taskId){
        List<Map> list=businessVariableDao.queryBusVariByTaskId(taskId);
        Map map =new HashMap();
        for ( Map m :list) {
            map.put(m.get ("NAME"),m.get("TEXT"));
        }
        return  map;
    }

    @Override
    public Map findTaskVariables(String businessKey){
        //查询流程变量
        Map busmap= businessVariableDao.findTaskVariables("",businessKey);
        //追加流程变量

        // 通过流程中的业务key获取任务，一个任务只有一个，会签时会有多个
        TaskQuery t= taskService.createTaskQuery()
                .processInstanceBusinessKey(businessKey);
        List<Task> tasks = t.list();
        // Only the first task of the list is read, so with several parallel multi-instance tasks
        // the others are ignored. With no active task, only the stored variables are returned.
        if(tasks.size()>0){
            Task task=tasks.get(0);
            Map taskmap= taskService.getVariables(task.getId());
            busmap.putAll(taskmap);
        }
        return busmap;
    }

    @Override
    public void deleteVariables(String businessKey){
        businessVariableDao.deleteVariables(businessKey);
    }




}
