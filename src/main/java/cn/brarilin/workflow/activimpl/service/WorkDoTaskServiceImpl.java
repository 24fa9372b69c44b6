package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.entity.BaseEntity;
import cn.brarilin.system.util.BeanUtil;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.ServletUtil;
import cn.brarilin.workflow.activimpl.dao.CustomSubTaskAttributeDao;
import cn.brarilin.workflow.activimpl.dao.WorkDoTaskDao;
import cn.brarilin.workflow.activimpl.entity.CustomSubTaskAttribute;
import cn.brarilin.workflow.activimpl.param.TaskParam;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.activimpl.utils.WorkUtils;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkConfigModuleFlowService;
import cn.brarilin.workflow.common.service.WorkDoTaskService;
import cn.brarilin.workflow.common.util.WorkFlowUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton bean; every method works only on its arguments and the injected collaborators,
 * so calls share nothing but the database and the workflow engine.
 */
@Service
public class WorkDoTaskServiceImpl implements WorkDoTaskService{

    /**
     * Runs the to-do, join, count and sub-task SQL queries; each TaskParam-returning method here
     * passes its rows through WorkUtils.changeToTask unchanged.
     */
    @Autowired
    private WorkDoTaskDao workDoTaskDao;
    /**
     * Persists the CustomSubTaskAttribute row written next to each created sub-task and removed
     * again in deleteSubTask.
     */
    @Autowired
    private CustomSubTaskAttributeDao workCustomSubTaskAttributeDao;
    /**
     * Used to load process instances by ID and to read task variables for form-key parameter
     * substitution.
     */
    @Autowired
    private WorkActionService workActionService;
    /**
     * Activiti engine service used directly to query, create, save and delete sub-tasks, add
     * candidate users and read identity links.
     */
    @Autowired
    private TaskService taskService;
    /**
     * Supplies the user IDs that become candidate users of a department sub-task.
     */
    @Autowired
    private UserAndOrgDependentService userAndOrgDependentService;

    /**
     * Maps a module type to the set of process keys that the module-scoped to-do methods accept.
     */
    @Autowired
    private WorkConfigModuleFlowService workConfigModuleFlowService;


    /**
    * 通过流程定义Key获取待办任务列表
    * @param workKey
    * @param userId
    * @param description
    */
    @Override
    public List<TaskParam> waitingTask(String workKey, String userId, String description) {
        return WorkUtils.changeToTask(workDoTaskDao.queryWaitingTask(workKey, userId, description));
    }

    /**
     * 通过流程定义Key获取加签任务列表
     * @param workKey
     * @param userId
     * @param description
     */
    @Override
    public List<TaskParam> joinTask(String workKey, String userId, String description) {
        return WorkUtils.changeToTask(workDoTaskDao.queryJoinTask(workKey, userId, description));
    }

    @Override
    public List<TaskParam> joinTask(String userId){
        return WorkUtils.changeToTask(workDoTaskDao.queryJoinTask(userId));
    }

    /**
     * Collects the business key carried on each waiting TaskParam in DAO order; null or blank keys
     * are kept, and so are duplicates.
     */
    @Override
    public List<String> getBusinessKeyByWaitingTasks(String workKey, String userId){
        List<TaskParam> tasks = waitingTask(workKey, userId,"");
        List idlist = new ArrayList();
        for (TaskParam task : tasks) {
            idlist.add(task.getBusinessKey());
        }
        return idlist;
    }

    /**
     * Unlike the single-key overload, this one reads the business key from the engine's process
     * instance and drops instances whose key is empty.
     */
    @Override
    public List<String> getBusinessKeyByWaitingTasks(String[] workKey, String userId){
        List<TaskParam> tasks = waitingTask(workKey, userId);
        List idlist = new ArrayList();
        for (TaskParam task : tasks) {
            // One engine lookup per waiting task, so the cost grows with the number of tasks
            // returned.
            ProcessInstance instance = workActionService.findProcessInstanceById(task.getProcessInstanceId());
            if(StringUtil.isNotEmpty(instance.getBusinessKey())) {
                idlist.add(instance.getBusinessKey());
            }
        }
        return idlist;
    }

    /**
     * Produces one map per waiting task with businessKey and a formKey entry that holds the
     * URL/Param map built by replaceParamMap, not the raw form key.
     */
    @Override
    public List<Map> getBusinessKeyAndFormKeyByWaitingTasks(String workKey, String userId){
        List<TaskParam> tasks = waitingTask(workKey, userId,"");
        List listmap = new ArrayList();
        Map map = null;
        for (TaskParam task : tasks) {
            map = new HashMap();
            map.put("businessKey", task.getBusinessKey());
            Map urlmap = new HashMap();
            urlmap.put("URL",task.getFormKey());
            map.put("formKey", replaceParamMap(task.getFormKey(),task.getId()));
            listmap.add(map);
        }
        return listmap;
    }
    /**
     * Splits a form key such as "page/edit(#id#,#type#)" into a URL part and a parameter string
     * whose #name# placeholders are filled from the task's variables; an empty or null formKey
     * yields an empty map.
     */
    private Map replaceParamMap(String formKey,String taskId){
        Map urlmap = new HashMap();
        if(StringUtil.isNotEmpty(formKey)) {
            int index = formKey.indexOf("(");

            // index > 0 requires at least one character before "(" ; a form key with no "(" or one
            // that starts with "(" falls through to the else branch and is used whole.
            if(index>0) {
                // Variables are read only for parameterised keys; if none come back the map stays
                // empty, with neither URL nor Param.
                Map variables = workActionService.getTaskVariable(taskId);
                if(variables!=null) {
                    urlmap.put("URL", formKey.substring(0, index));
                    String param = formKey.substring(index);
                    if (param != null) {
                        // Trace: "(#id#,#type#)" becomes "#id#,#type#", which splits into "",
                        // "id", ",", "type"; with id=7 and type=A the loop yields "7,A".
                        param = param.replace("(", "").replace(")", "");
                        String temp[] = param.split("#");
                        for (int i = 0; i < temp.length; i++) {
                            if (variables.get(temp[i]) != null) {
                                // Only tokens with a non-null variable are replaced, so unknown
                                // names stay in the result as "#name#"; variable values are cast
                                // to String.
                                param = param.replace("#" + temp[i] + "#", (String) variables.get(temp[i]));
                            }
                        }
                        urlmap.put("Param", param);
                    }
                }
            }else{
                // A form key without a parameter list gets the literal "{}" as its Param.
                urlmap.put("URL",formKey);
                urlmap.put("Param","{}");
            }
        }

        return urlmap;
    }
    /**
     * Same collection as the waiting-task version, but over join tasks; null keys and duplicates
     * are kept.
     */
    @Override
    public List<String> getBusinessKeyByJoinTasks(String workKey, String userId){
        List<TaskParam> tasks = joinTask(workKey, userId,"");
        List idlist = new ArrayList();
        for (TaskParam task : tasks) {
            idlist.add(task.getBusinessKey());
        }
        return idlist;
    }

    /**
     * Unlike the waiting-task array overload, this one takes business keys straight from TaskParam
     * and does not skip empty ones.
     */
    @Override
    public List<String> getBusinessKeyByJoinTasks(String[] workKey, String userId){
        List<TaskParam> tasks = joinTask(workKey, userId);
        List idlist = new ArrayList();
        for (TaskParam task : tasks) {
            idlist.add(task.getBusinessKey());
        }
        return idlist;
    }
    /**
     * Builds one dashboard entry per waiting-task row whose process key belongs to the module
     * type; rows with a blank key, a key outside the module or no cached menu are dropped.
     */
    @Override
    public List<Map> getCurrentUserTodoInfosByModuleType(String currentUserId, String moduleType) throws BaseRuningTimeException {
        String userId = currentUserId;

        List waitlist = new ArrayList();

        Map map = new HashMap();

       Set<String> flowSet = workConfigModuleFlowService.getModuleFlowSetByModuleType(moduleType);

       // A null or empty flow set returns the empty list without querying the database.
       if(flowSet!=null && flowSet.size()>0) {
           //待办数据
           List<Map> waitingTask = workDoTaskDao.queryWaitingTaskNew(userId);
           if (waitingTask.size() > 0) {
               for (Map wtmap : waitingTask) {
                   String workKey = (String) wtmap.get("WORKKEY");
                   if (StringUtil.isNotBlank(workKey) && flowSet.contains(workKey)) {
                       String total = (String) wtmap.get("TOTAL");
                       // The cached quick-menu entry supplies the display name and page route; a
                       // key with no menu entry produces no dashboard item.
                       WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
                       if (param != null) {
                           map = new HashMap();
                           map.put("PROCESS_ID", workKey);
                           map.put("TODO_NAME", param.getName());
                           map.put("URL", param.returnAuthPageRoute());
                           // AMOUNT is the TOTAL string exactly as the query returned it; it is
                           // not parsed here.
                           map.put("AMOUNT", total);
                           waitlist.add(map);
                       }
                   }
               }
           }
       }

        return waitlist;
    }

    /**
     * Sums TOTAL over the same rows that getCurrentUserTodoInfosByModuleType would show, except
     * that no menu entry is needed here; e.g. matching totals "3" and "4" give 7.
     */
    @Override
    public Integer getCurrentUserTodoNumByModuleType(String currentUserId, String moduleType) throws BaseRuningTimeException {

        String userId = currentUserId;
        Integer totalAll = 0;

        Set<String> flowSet = workConfigModuleFlowService.getModuleFlowSetByModuleType(moduleType);
        if(flowSet!=null && flowSet.size()>0) {
            List<Map> waitingTask = workDoTaskDao.queryWaitingTaskNew(userId);
            if (waitingTask.size() > 0) {
                for (Map wtmap : waitingTask) {
                    String workKey = (String) wtmap.get("WORKKEY");
                    if (StringUtil.isNotBlank(workKey) && flowSet.contains(workKey)) {
                        String total = (String) wtmap.get("TOTAL");
                        // A row with a null TOTAL adds nothing; a non-numeric TOTAL makes
                        // Integer.parseInt throw NumberFormatException.
                        if(total != null){
                            totalAll = totalAll + Integer.parseInt(total);
                        }
                    }
                }
            }
        }

        return totalAll;
    }


    /**
     * Same entry building as the module-type variant, but the caller passes the accepted process
     * keys directly; null or empty keys return an empty list.
     */
    @Override
    public List<Map> getCurrentUserTodoInfoByWorkKeys(String currentUserId, Set<String> workKeys) {
        String userId = currentUserId;

        List waitlist = new ArrayList();

        Map map = new HashMap();

        if(workKeys!=null && workKeys.size()>0) {
            //待办数据
            List<Map> waitingTask = workDoTaskDao.queryWaitingTaskNew(userId);
            if (waitingTask.size() > 0) {
                for (Map wtmap : waitingTask) {
                    String workKey = (String) wtmap.get("WORKKEY");
                    if (StringUtil.isNotBlank(workKey) && workKeys.contains(workKey)) {
                        String total = (String) wtmap.get("TOTAL");
                        WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
                        if (param != null) {
                            map = new HashMap();
                            map.put("PROCESS_ID", workKey);
                            map.put("TODO_NAME", param.getName());
                            map.put("URL", param.returnAuthPageRoute());
                            map.put("AMOUNT", total);
                            waitlist.add(map);
                        }
                    }
                }
            }
        }

        return waitlist;
    }

    /**
     * Counting counterpart of getCurrentUserTodoInfoByWorkKeys; sums TOTAL of matching rows, with
     * 0 for no match or empty keys.
     */
    @Override
    public Integer getCurrentUserTodoNumByWorkKeys(String currentUserId, Set<String> workKeys) throws BaseRuningTimeException {

        String userId = currentUserId;

        Integer totalAll = 0;

        if(workKeys!=null && workKeys.size()>0) {
            //待办数据
            List<Map> waitingTask = workDoTaskDao.queryWaitingTaskNew(userId);
            if (waitingTask.size() > 0) {
                for (Map wtmap : waitingTask) {
                    String workKey = (String) wtmap.get("WORKKEY");
                    if (StringUtil.isNotBlank(workKey) && workKeys.contains(workKey)) {
                        String total = (String) wtmap.get("TOTAL");
                        if(total != null){
                            totalAll = totalAll + Integer.parseInt(total);
                        }
                    }
                }
            }
        }

        return totalAll;
    }

    /**
     * Returns every non-blank BUSINESS_KEY_ from the user's waiting-task rows in query order,
     * duplicates included; the query receives only the user ID.
     */
    @Override
    public List<String> queryWaitingTaskBusinessKeyNew(String currentUserId, Set<String> workKeys) throws BaseRuningTimeException {

        List<String> busubessKeys=new ArrayList<>();
        //待办数据
        List<Map> waitingTask = workDoTaskDao.queryWaitingTaskBusinessKeyNew(currentUserId);
        for (Map wtmap : waitingTask) {
           String key= (String) wtmap.get("BUSINESS_KEY_");
           if(StringUtil.isNotBlank(key))
               busubessKeys.add(key);
        }

        return busubessKeys;
    }

    /**
     * Returns a combined list: first the processes the user started, grouped by process key and
     * URL with a count, then one entry per waiting-task row that has a cached menu.
     */
    @Override
    public List<Map> getCurrentUserTodoInfos(String currentUserId) throws BaseRuningTimeException {
        String userId = currentUserId;
        List retlist = new ArrayList();
        List startlist = new ArrayList();
        List waitlist = new ArrayList();

        Map map = new HashMap();
        List<Map> myTasks = workDoTaskDao.queryMyStartTask(userId);
        if (myTasks != null && myTasks.size() > 0) {
            // Groups started tasks under the key "workKey@@url", so the same process linking to
            // different URLs gives separate entries.
            Map workMap = new HashMap();
            for (Map myTask : myTasks) {
                String workKey = (String) myTask.get("WORKKEY");
                String descript = (String) myTask.get("DESCRIPTION");
                //解析description的json数据
                Map descriptJosn = StringUtil.isEmpty(descript) ? new HashMap() : JsonUtil.getMapByJsonString(descript.substring(1, descript.length() - 1));
                WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
                if (param == null) {
                    continue;
                }
                String url = (String) param.getApply().get("url");
                //后台返回url带参数的，从map中取
                if (url != null && url.contains("#")) {
                    // Trace: url "apply/view?id=#id#" splits into "apply/view?id=" and "id"; with
                    // id=5 in the description it becomes "apply/view?id=5".
                    String[] splitStr = url.split("#");
                    for (String str : splitStr) {
                        if (descriptJosn.get(str) != null) {
                            url = url.replace("#" + str + "#", (String) descriptJosn.get(str));
                        }
                    }
                }
                //以菜单配置中的WORKKEY为准
                if (param != null && !param.getWorkKey().equals(workKey)) {
                    // The menu's process key wins, so rows stored under another key that resolve
                    // to the same menu are grouped together.
                    workKey = param.getWorkKey();
                }

                if (workMap.containsKey(workKey + "@@" + url)) {
                    map = (Map) workMap.get(workKey + "@@" + url);
                    if (map != null) {
                        // Counts are kept as strings: a second task with the same key and URL
                        // turns AMOUNT "1" into "2".
                        map.put("AMOUNT", Integer.parseInt((String) ((Map) workMap.get(workKey + "@@" + url)).get("AMOUNT")) + 1 + "");
                    }
                    workMap.put(workKey + "@@" + url, map);
                    continue;
                }
                map = new HashMap();
                map.put("PROCESS_ID", workKey);
                map.put("TODO_NAME", param.getApply().get("name"));
                map.put("URL", url);
                map.put("AMOUNT", "1");
                workMap.put(workKey + "@@" + url, map);
            }
            // workMap is a HashMap, so the started-task entries come out in hash order, not in
            // query order.
            Iterator it = workMap.keySet().iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                Map valueMap = (Map) workMap.get(key);
                startlist.add(valueMap);
            }
        }

        //待办数据
        List<Map> waitingTask = workDoTaskDao.queryWaitingTask(userId);
        if (waitingTask.size() > 0) {
            for (Map wtmap : waitingTask) {
                String workKey = (String) wtmap.get("WORKKEY");
                String total = (String) wtmap.get("TOTAL");
                WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
                if (param != null) {
                    map = new HashMap();
                    map.put("PROCESS_ID", workKey);
                    map.put("TODO_NAME", param.getName());
                    map.put("URL", param.returnAuthPageRoute());
                    map.put("AMOUNT", total);
                    waitlist.add(map);
                }
            }
        }
        // Started-task entries always come before waiting-task entries in the result.
        retlist.addAll(startlist);
        retlist.addAll(waitlist);

        return retlist;
    }

    /**
     * For each entry in tempMap, adds its AMOUNT to the first task with the same PROCESS_ID;
     * entries with no match are ignored. E.g. "3" and "2" give 5.
     */
    private void mergeMap(List<Map> tasks, List<Map> tempMap) {
        for (Map temp : tempMap) {
            String parent = (String) temp.get("PROCESS_ID");
            for (Map task : tasks) {
                String workKey = (String) task.get("PROCESS_ID");
                //是否存在流程匹配流程
                if (workKey.equals(parent)) {
                    Integer tempTotal = Integer.parseInt((String) temp.get("AMOUNT"));
                    Integer taskTotal = Integer.parseInt((String) task.get("AMOUNT"));
                    // The sum is stored as an Integer, while both inputs are read as Strings.
                    task.put("AMOUNT", tempTotal + taskTotal);
                    break;
                }
            }
        }
    }

    /**
     * Array overload of the business-key/form-key listing; each formKey value is the URL/Param map
     * from replaceParamMap.
     */
    @Override
    public List<Map> getBusinessKeyAndFormKeyByWaitingTasks(String[] workKey, String userId){
        List<TaskParam> tasks = waitingTask(workKey, userId);
        List listmap = new ArrayList();
        Map map = null;
        for (TaskParam task : tasks) {
            map = new HashMap();
            map.put("businessKey", task.getBusinessKey());
            Map urlmap = new HashMap();
            urlmap.put("URL",task.getFormKey());
            map.put("formKey", replaceParamMap(task.getFormKey(),task.getId()));
            listmap.add(map);
        }
        return listmap;
    }
    @Override
    public List<TaskParam> waitingTask(String[] workKeys, String userId) {
        return WorkUtils.changeToTask(workDoTaskDao.queryWaitingTaskByWorkKeys(workKeys, userId));
    }

    @Override
    public List<TaskParam> joinTask(String[] workKeys, String userId) {
        return WorkUtils.changeToTask(workDoTaskDao.queryJoinTaskByWorkKeys(workKeys, userId));
    }

    /**
     * Reads TOTAL from the first returned row only; a null or empty result gives 0, and a null
     * TOTAL makes parseInt throw.
     */
    @Override
    public Integer joinTaskNum(String[] workKeys, String userId) {
        Integer total = 0;
        List<Map> taskMap =  workDoTaskDao.queryJoinTaskNumByWorkKeys(workKeys,userId);
        if(taskMap!=null && taskMap.size()>0){
            total = Integer.parseInt((String)taskMap.get(0).get("TOTAL"));
        }
        return total;
    }

    @Override
    public List<Map> getCurrentUser(String[] businessKeys) {
        List userList = workDoTaskDao.findCurrentUsers(businessKeys);
        return userList;
    }

    /**
     * Removes duplicates by USER_ID but keeps the first row for each ID, in query order.
     */
    @Override
    public List<Map> getCurrentUserNew(String[] businessKeys) {
        //按照userId去重
        Set<String> userIdSet=new HashSet<>();
        List<Map> resultList=new ArrayList<>();
        List<Map> userList = workDoTaskDao.findCurrentUsersNew(businessKeys);
        if(userList!=null && userList.size()>0){
            for(Map objMap: userList){
                userIdSet.add((String)objMap.get("USER_ID"));
            }
            for(Map map: userList){
                String userIdStr = (String)map.get("USER_ID");
                // remove returns true only the first time an ID is met, so later rows with the
                // same USER_ID are skipped; a null USER_ID is handled the same way.
                if(userIdSet.remove(userIdStr)){
                    resultList.add(map);
                }
            }
        }

        return resultList;
    }

    @Override
    public List<TaskParam> findTask(String workKey, String businessKey) {
        return WorkUtils.changeToTask(workDoTaskDao.findTask(workKey, businessKey));
    }

    /**
     * The "New", "BatchOption", "Od" and "Keys" variants below differ only in which DAO query
     * runs; each converts rows through WorkUtils.changeToTask without further filtering.
     */
    @Override
    public List<TaskParam> queryWaitingTaskNew(String workKey, String userId, String description,Date beginTime,Date endTime,String applyUser,String corpOrgId) {
        return WorkUtils.changeToTask(workDoTaskDao.queryWaitingTaskNew(workKey, userId, description,beginTime, endTime, applyUser, corpOrgId));
    }

    @Override
    public List<TaskParam> queryWaitingTaskByBatchOptionNew(String workKey, String userId, String description,Date beginTime,Date endTime,String applyUser,String corpOrgId) {
        return WorkUtils.changeToTask(workDoTaskDao.queryWaitingTaskByBatchOptionNew(workKey, userId, description,beginTime, endTime, applyUser, corpOrgId));
    }

    @Override
    public List<TaskParam> queryWaitingTaskOdKeys(String[] workKeys, String userId, String description,Date beginTime,Date endTime,String applyUser,String corpOrgId) {
        return WorkUtils.changeToTask(workDoTaskDao.queryWaitingTaskOdKeys(workKeys, userId, description,beginTime, endTime, applyUser, corpOrgId));
    }

    @Override
    public List<TaskParam> queryWaitingTaskByBatchOptionOdKeys(String[] workKeys, String userId, String description,Date beginTime,Date endTime,String applyUser,String corpOrgId) {
        return WorkUtils.changeToTask(workDoTaskDao.queryWaitingTaskByBatchOptionOdKeys(workKeys, userId, description,beginTime, endTime, applyUser, corpOrgId));
    }

    @Override
    public List<TaskParam> queryWaitingTask(String workKey, String userId, String description,Date beginTime,Date endTime,String applyUser,String corpOrgId) {
        return WorkUtils.changeToTask(workDoTaskDao.queryWaitingTask(workKey, userId, description,beginTime, endTime, applyUser, corpOrgId));
    }

    @Override
    public List<TaskParam> queryWaitingTaskByBatchOption(String workKey, String userId, String description,Date beginTime,Date endTime,String applyUser,String corpOrgId) {
        return WorkUtils.changeToTask(workDoTaskDao.queryWaitingTaskByBatchOption(workKey, userId, description,beginTime, endTime, applyUser, corpOrgId));
    }

    @Override
    public List<TaskParam> queryJoinTask(String workKey, String userId, String description, Date beginTime, Date endTime, String applyUser, String action, String corpOrgId) {
        return WorkUtils.changeToTask(workDoTaskDao.queryJoinTask(workKey, userId, description,beginTime,endTime,applyUser,action,corpOrgId));
    }

    @Override
    public List<TaskParam> queryJoinTaskKeys(String[] workKeys, String userId, String description, Date beginTime, Date endTime, String applyUser, String action, String corpOrgId) {
        return WorkUtils.changeToTask(workDoTaskDao.queryJoinTaskKeys(workKeys, userId, description,beginTime,endTime,applyUser,action,corpOrgId));
    }

    @Override
    public List<TaskParam> queryMyEndTaskKeys(String workKeys[], String userId, String description,Date beginTime,Date endTime,String applyUser,String action,String corpOrgId) {
        return WorkUtils.changeToTask(workDoTaskDao.queryMyEndTaskKeys(workKeys, userId, description,beginTime,endTime,applyUser,action,corpOrgId));
    }

    @Override
    public List<TaskParam> queryJoinTaskOd(String workKey, String userId, String description, Date beginTime, Date endTime, String applyUser, String action, String corpOrgId) {
        return WorkUtils.changeToTask(workDoTaskDao.queryJoinTaskOd(workKey, userId, description,beginTime,endTime,applyUser,action,corpOrgId));
    }

    @Override
    public List<TaskParam> queryJoinTaskOdKeys(String[] workKeys, String userId, String description, Date beginTime, Date endTime, String applyUser, String action, String corpOrgId) {
        return WorkUtils.changeToTask(workDoTaskDao.queryJoinTaskOdKeys(workKeys, userId, description,beginTime,endTime,applyUser,action,corpOrgId));
    }

    /**
     * Returns the DAO rows unchanged, with no conversion to TaskParam.
     */
    @Override
    public List<Map> queryOutTimeTodoTask() {
        List listmap = workDoTaskDao.queryOutTimeTodoTask();
        return listmap;
    }

    @Override
    public List<Map> getAuthListGroup(String currentUserId) {
        return workDoTaskDao.getAuthListGroup(currentUserId);
    }

    @Override
    public List<Map> getEndAuthListGroup(String currentUserId) {
        return workDoTaskDao.getEndAuthListGroup(currentUserId);
    }

    /**
     * Creates one assigned sub-task per user under an active parent task, records a
     * CustomSubTaskAttribute row for each, and returns their summaries in result.data; users who
     * already have a matching sub-task are skipped.
     */
    @Override
    public ResultForJson createSubTask(String parentTaskId, List<String> userIds, String taskKey, String taskName, Map otherParams) {
        ResultForJson result = new ResultForJson();
        // An empty list means no active task has this ID, for example because it has already
        // completed.
        List<Task> queryList = taskService.createTaskQuery().taskId(parentTaskId).list();
        Task parentTask = null;
        if (queryList.size() > 0) {
            parentTask = queryList.get(0);
        }
        if (parentTask == null) {
            result.success = false;
            result.info = "父任务不存在或者已经结束";
            return result;
        }
        // A null user list returns the fresh result untouched, with no data set.
        if (userIds == null) {
            return result;
        }
        String workKey = null;
        String businessKey = null;
        // processKey and businessId must both be present and non-blank in otherParams, otherwise
        // the call fails with a parameter error.
        if (otherParams != null) {
            workKey = MapUtils.getString(otherParams, "processKey");
            businessKey = MapUtils.getString(otherParams, "businessId");
        }
        if (StringUtil.isBlank(workKey) || StringUtil.isBlank(businessKey)) {
            result.success = false;
            result.info = "参数传递错误！";
            return result;
        }
        List<Map> subTasksm = new ArrayList<>();

        String description = parentTask.getDescription();
        String subTaskDescription = null;
        if (StringUtils.isNoneBlank(description)) {
            try {
                // The parent description is expected to be a JSON array of objects, each rewritten
                // for the sub-task.
                List<JSONObject> jao = JSONObject.parseArray(description, JSONObject.class);
                for(JSONObject jo:jao){
                    // JSONObject.replace, from Map, changes TASK_DEF_NAME and TASK_DEF_KEY only if
                    // the key already exists; the put calls below always add their keys.
                    jo.replace("TASK_DEF_NAME",taskName);
                    jo.replace("TASK_DEF_KEY",taskKey);
                    jo.put("PARENT_TASK_DEF_KEY",parentTask.getTaskDefinitionKey());
                    jo.put("category","custom.add.user.subtask");
                    jo.put("executionId",parentTask.getExecutionId());
                    jo.put("processInstanceId",parentTask.getProcessInstanceId());
                    // businessKey is overwritten by each object's "businessKey", so the last
                    // object wins, and it becomes null if that object lacks the field.
                    businessKey = (String) jo.get("businessKey");
                }
                subTaskDescription = jao.toString();
            }catch (Exception e){}
        }
        String currentUserId = ServletUtil.getCurrentUserId();
        for (String userId : userIds) {
            // An existing sub-task for this process key, business key and user stops a second one
            // from being created for that user.
            List<Map> mapList= workDoTaskDao.findSubTask(workKey,businessKey,userId);
            if(mapList!=null && mapList.size()>0){
                continue;
            }

            // newTask only builds an object in memory; nothing is written until saveTask.
            Task newTask = taskService.newTask();
            newTask.setParentTaskId(parentTask.getId());
            newTask.setAssignee(userId);
            newTask.setName(taskName);
            newTask.setCategory("custom.add.user.subtask");
            newTask.setDescription(subTaskDescription);
            newTask.setTenantId("-1");
            // The creating user's ID is stored in formKey; deleteSubTask reads it back as the
            // creator when checking delete permission.
            newTask.setFormKey(currentUserId);
            // The cast is needed because the Task interface has no setters for definition key,
            // process definition, execution or process instance.
            TaskEntity te = (TaskEntity) newTask;
            // 设置任务定义Key
            te.setTaskDefinitionKey(taskKey);
            te.setProcessDefinitionId(parentTask.getProcessDefinitionId());
            te.setExecutionId(parentTask.getExecutionId());
            te.setProcessInstanceId(parentTask.getProcessInstanceId());
            // saveTask persists the task and gives it the ID that the attribute row and the result
            // map use below.
            taskService.saveTask(newTask);
            CustomSubTaskAttribute sta = new CustomSubTaskAttribute();
            sta.setTASK_ID(te.getId());
            sta.setBUSINESS_ID(businessKey);
            sta.setCATEGORY("custom.add.user.subtask");
            sta.setCORP_ORG_ID("-1");
            sta.setEXECUTION_ID(parentTask.getExecutionId());
            sta.setPARENT_TASK_ID(parentTaskId);
            sta.setPROC_DEF_ID(parentTask.getProcessDefinitionId());
            sta.setPROC_INST_ID(parentTask.getProcessInstanceId());
            sta.setTASK_DEF_KEY(taskKey);
            sta.setTASK_TYPE("subTask");
            workCustomSubTaskAttributeDao.save(sta);
            // One summary per created task; users that were skipped get no entry.
            Map taskMap = new HashMap<>();
            taskMap.put("taskId",te.getId());
            taskMap.put("assignUserId",userId);
            taskMap.put("formKey",ServletUtil.getCurrentUserId());
            taskMap.put("taskKey",taskKey);
            taskMap.put("taskName",taskName);
            taskMap.put("processDefinitionId",parentTask.getProcessDefinitionId());
            taskMap.put("executionId",parentTask.getExecutionId());
            taskMap.put("processDefinitionId",parentTask.getProcessDefinitionId());
            subTasksm.add(taskMap);
        }
        result.data = subTasksm;
        return result;
    }

    /**
     * Works like createSubTask, but each entry of deptIds is a department: the sub-task has no
     * assignee, its users are added as candidate users, and the department ID is written into the
     * description.
     */
    @Override
    public ResultForJson createSubTaskCandidateUser(String parentTaskId, List<String> deptIds, String taskKey, String taskName, Map otherParams) {
        ResultForJson result = new ResultForJson();
        List<Task> queryList = taskService.createTaskQuery().taskId(parentTaskId).list();
        Task parentTask = null;
        if (queryList.size() > 0) {
            parentTask = queryList.get(0);
        }
        if (parentTask == null) {
            result.success = false;
            result.info = "父任务不存在或者已经结束";
            return result;
        }
        if (deptIds == null) {
            return result;
        }
        String workKey = null;
        String businessKey = null;
        if (otherParams != null) {
            workKey = MapUtils.getString(otherParams, "processKey");
            businessKey = MapUtils.getString(otherParams, "businessId");
        }
        if (StringUtil.isBlank(workKey) || StringUtil.isBlank(businessKey)) {
            result.success = false;
            result.info = "参数传递错误！";
            return result;
        }
        List<Map> subTasksm = new ArrayList<>();

        String description = parentTask.getDescription();
        String subTaskDescription = null;
        if (StringUtils.isNoneBlank(description)) {
            try {
                List<JSONObject> jao = JSONObject.parseArray(description, JSONObject.class);
                for(JSONObject jo:jao){
                    jo.replace("TASK_DEF_NAME",taskName);
                    jo.replace("TASK_DEF_KEY",taskKey);
                    jo.put("PARENT_TASK_DEF_KEY",parentTask.getTaskDefinitionKey());
                    jo.put("category","custom.add.user.subtask");
                    jo.put("executionId",parentTask.getExecutionId());
                    jo.put("processInstanceId",parentTask.getProcessInstanceId());
                    businessKey = (String) jo.get("businessKey");
                }
                subTaskDescription = jao.toString();
            }catch (Exception e){}
        }
        String currentUserId = ServletUtil.getCurrentUserId();
        for (String deptId : deptIds) {
            List<Map> mapList= workDoTaskDao.findSubTask(workKey,businessKey,deptId);
            if(mapList!=null && mapList.size()>0){
                continue;
            }
            Task newTask = taskService.newTask();
            newTask.setParentTaskId(parentTask.getId());
            newTask.setName(taskName);
            newTask.setCategory("custom.add.user.subtask");

            // The description is parsed again on each pass, and deptChuId is overwritten with the
            // current department; a null description parses to null and is left as it is.
            List<JSONObject> jao = JSONObject.parseArray(subTaskDescription, JSONObject.class);
            if (jao != null) {
                for (JSONObject jo : jao) {
                    jo.put("deptChuId", deptId);
                }
                subTaskDescription = jao.toString();
            }

            newTask.setDescription(subTaskDescription);
            newTask.setTenantId("-1");
            newTask.setFormKey(currentUserId);
            TaskEntity te = (TaskEntity) newTask;
            // 设置任务定义Key
            te.setTaskDefinitionKey(taskKey);
            te.setProcessDefinitionId(parentTask.getProcessDefinitionId());
            te.setExecutionId(parentTask.getExecutionId());
            te.setProcessInstanceId(parentTask.getProcessInstanceId());
            taskService.saveTask(newTask);
            // If the department has no staff IDs, the task is saved with neither an assignee nor
            // candidate users.
            List<String> userIdsStr = userAndOrgDependentService.getChuAllZSZBStaff(deptId);
            if(userIdsStr!=null && userIdsStr.size()>0) {
                for(String str: userIdsStr) {
                    taskService.addCandidateUser(newTask.getId(), str);
                }
            }

            CustomSubTaskAttribute sta = new CustomSubTaskAttribute();
            sta.setTASK_ID(te.getId());
            sta.setBUSINESS_ID(businessKey);
            sta.setCATEGORY("custom.add.user.subtask");
            sta.setCORP_ORG_ID("-1");
            sta.setEXECUTION_ID(parentTask.getExecutionId());
            sta.setPARENT_TASK_ID(parentTaskId);
            sta.setPROC_DEF_ID(parentTask.getProcessDefinitionId());
            sta.setPROC_INST_ID(parentTask.getProcessInstanceId());
            sta.setTASK_DEF_KEY(taskKey);
            sta.setTASK_TYPE("subTask");
            workCustomSubTaskAttributeDao.save(sta);
            //指派人用deptId标识
            Map taskMap = new HashMap<>();
            taskMap.put("taskId",te.getId());
            taskMap.put("assignUserId",deptId);
            taskMap.put("formKey",ServletUtil.getCurrentUserId());
            taskMap.put("taskKey",taskKey);
            taskMap.put("taskName",taskName);
            taskMap.put("processDefinitionId",parentTask.getProcessDefinitionId());
            taskMap.put("executionId",parentTask.getExecutionId());
            taskMap.put("processDefinitionId",parentTask.getProcessDefinitionId());
            subTasksm.add(taskMap);
        }
        result.data = subTasksm;
        return result;
    }

    /**
     * Returns the child tasks of the given parent as TaskParam objects.
     */
    @Override
    public List<TaskParam> findSubTaskByParentTaskId(String parentTaskId) {
        return WorkUtils.changeToTask(workDoTaskDao.findSubTaskByParentTaskId(parentTaskId));
    }

    @Override
    public List<TaskParam> findSubTask(String workKey, String businessKey) {
        return WorkUtils.changeToTask(workDoTaskDao.findSubTask(workKey, businessKey));
    }

    @Override
    public List<TaskParam> findSubTask(String workKey, String businessKey, String taskKey, String currentUserId) {
        return WorkUtils.changeToTask(workDoTaskDao.findSubTask(workKey,businessKey,taskKey,currentUserId));
    }

    @Override
    public List<TaskParam> findSubTaskByTaskKey(String workKey, String businessKey, String taskKey) {
        return WorkUtils.changeToTask(workDoTaskDao.findSubTaskByTaskKey(workKey, businessKey,taskKey));
    }

    /**
     * Looks in the history task table for completed sub-tasks of the parent.
     */
    @Override
    public List<TaskParam> findCompletedSubTaskInHiTask(String parentTaskId, String businessKey) {
        return WorkUtils.changeToTask(workDoTaskDao.findCompletedSubTaskInHiTask(parentTaskId, businessKey));
    }
    /**
     * Deletes a custom sub-task if the current user may do so and returns a non-null TaskParam; it
     * returns null when the task is missing or permission is refused.
     */
    @Override
    public TaskParam deleteSubTask(String taskId) {
        TaskParam param = new TaskParam();
        List<Task> queryList = taskService.createTaskQuery().taskId(taskId).list();
        Task task = null;
        if (queryList.size() > 0) {
            task = queryList.get(0);
        }
        if (task == null) {
            return null;
        }
        try {
            TaskEntity te = (TaskEntity) task;
            BeanUtil.copyProperties(param, te);
            // 增加对删除判断
            String createUserId = te.getFormKey();
            String currentUserId = ServletUtil.getCurrentUserId();
            // 子任务的指派人不是创建人时不允许删除
            if (StringUtil.isNotBlank(createUserId)) {
                if ("custom.add.user.subtask".equalsIgnoreCase(te.getCategory())) {
                    if (!createUserId.equalsIgnoreCase(currentUserId)) {
                        if (currentUserId.equalsIgnoreCase(te.getAssignee())) {
                            return null;
                        }
                    }
                }
            }

            Set<String> parentTaskAssignUserIdSet = new HashSet<>();

            String parentTaskId = te.getParentTaskId();
            if (StringUtil.isNotBlank(parentTaskId)) {
                // Every user ID linked to the parent task (assignee, candidate and the like) is
                // gathered; group-only links add a null entry.
                List<IdentityLink> identityLinks = taskService.getIdentityLinksForTask(parentTaskId);
                if (identityLinks != null && identityLinks.size() > 0) {
                    for (IdentityLink identityLink : identityLinks) {
                        parentTaskAssignUserIdSet.add(identityLink.getUserId());
                    }
                }
            }
            // 子任务只有创建人或者父任务指派人才能删除
            if (StringUtil.isNotBlank(createUserId)) {
                if ("custom.add.user.subtask".equalsIgnoreCase(te.getCategory())) {
                    if (createUserId.equalsIgnoreCase(currentUserId) || parentTaskAssignUserIdSet.contains(currentUserId)) {
                        // Activiti refuses to delete a task that belongs to a running process, so
                        // the execution and process-instance links are cleared and saved first.
                        te.setExecutionId(null);
                        te.setProcessInstanceId(null);
                        taskService.saveTask(te);
                        taskService.deleteTask(taskId);
                        // 删除自定义相关信息
                        workCustomSubTaskAttributeDao.deleteTaskAttByTaskId(taskId);
                    } else {
                        param = null;
                    }
                } else {
                    param = null;
                }
            } else {
                // Tasks with no creator recorded in formKey are never deleted by this method.
                param = null;
            }
            return param;
        } catch (ActivitiObjectNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException("删除任务失败！");
        }
    }

    /**
     * Uses the first task found for the process key and business key; with no task it returns an
     * empty map.
     */
    @Override
    public Map getWorkVariables(String workKey, String businessKey){
        Map resultMap = new HashMap();
        List<TaskParam> taskList =  findTask(workKey, businessKey);
        if(taskList!=null && taskList.size()>0){
            TaskParam param = taskList.get(0);
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
            String description = param.getDescription();
            if(StringUtil.isEmpty(description)) {
                description = "[{}]";
            }
            // An empty description defaults to "[{}]", which after the brackets are trimmed parses
            // as the empty object "{}".
            Map variables = JsonUtil.getMapByJsonString(description.substring(1,description.length()-1));
            // title is the cached menu name, or null when the process key has no menu entry.
            resultMap.put("title",menu == null ? null : menu.getName());
            // The system message map is built from the menu config and the parsed description
            // variables.
            resultMap.put("flowMsgMap", WorkFlowUtil.getWorkFlowSystemMessage(menu, variables));

        }
        return  resultMap;
    }

    /**
     * Standalone entry point that parses sample description JSON with fastjson, rewrites it and
     * prints the result; the Spring bean never calls it.
     */
    public static void main(String[] args) {
        String sjson = "{\"applyUser\":\"6b3edaf553934809a66e7ae7c2872f7b\",\"TASK_DEF_NAME\":\"计划外团组审批\",\"businessKey\":\"828081827404a9f6017405affeae0008\",\"APPLY_USER\":\"张三\",\"TASK_DEF_KEY\":\"jhwtz_appr\"}";
        JsonUtil.getMapByJsonString(sjson);
        String sajson = "[{\"applyUser\":\"6b3edaf553934809a66e7ae7c2872f7b\",\"TASK_DEF_NAME\":\"计划外团组审批\",\"businessKey\":\"828081827404a9f6017405affeae0008\",\"APPLY_USER\":\"张三\",\"TASK_DEF_KEY\":\"jhwtz_appr\"}]";

        List<JSONObject> jao = JSONObject.parseArray(sajson, JSONObject.class);
        for(JSONObject jo:jao){
            // replace only changes a key that already exists, remove drops TASK_DEF_KEY, and put
            // adds Category.
            jo.replace("TASK_DEF_NAME","很牛的名字");
            jo.remove("TASK_DEF_KEY");
            jo.put("Category","custom.add.user.subtask");
        }
        String subTaskDescription = jao.toString();

        System.out.println(jao);
        System.out.println(subTaskDescription);
    }

    /**
     * Cascading deletion of task data for a business ID and process key is done entirely in the
     * DAO; its boolean result is returned as is.
     */
    @Override
    public boolean deleteTaskInfoCascade(String businessId, String workKey) {
        return workDoTaskDao.deleteTaskInfoCascade(businessId,workKey);
    }

    /**
     * Returns the DAO rows for the process instance's executing tasks without conversion.
     */
    @Override
    public List<Map> queryExcutionTasks(String processInstanceId) {
        return workDoTaskDao.queryExcutionTasks(processInstanceId);
    }

    /**
     * Returns the DAO's grouped rows for the user as they come.
     */
    @Override
    public List<Map> getMyApplyAndEndAuthListGroup(String currentUserId) {
        return workDoTaskDao.getMyApplyAndEndAuthListGroup(currentUserId);
    }

}
