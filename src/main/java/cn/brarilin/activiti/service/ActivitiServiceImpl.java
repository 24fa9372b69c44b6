/*
 * Spring service that gives callers one entry point to Activiti workflows addressed by work key
 * and business key. Flow actions (start, reject, revoke, delete, back up) and the current-handler
 * lookup are handed to ActivitiActionService unchanged. This class builds the read views itself:
 * the task description as a map, the route URL a given user may open, the first pending item's
 * title, and the list of Java service-task beans with their annotated fields. It also removes
 * deployed designs together with their task attributes and cache flag, and mails reminders for
 * overdue tasks. Quick-menu settings come from CacheActiviti, and URL and title templates have
 * "#name#" placeholders filled from process variables.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.workflow.activimpl.anno.ActivitiJavaServiceAnnotation;
import cn.brarilin.activiti.dao.ActivitiRoleDao;
import cn.brarilin.activiti.listener.ActivitiServiceTask;
import cn.brarilin.workflow.activimpl.param.TaskParam;
import cn.brarilin.activiti.param.WorkFlowQuickMenuParam;
import cn.brarilin.activiti.util.ActivitiUtils;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.notification.service.NotificationService;
import cn.brarilin.system.common.CacheConfig;
import cn.brarilin.system.service.CommonService;
import cn.brarilin.system.service.IUserInfoExtService;
import cn.brarilin.system.util.CnicFace;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringInit;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.DeploymentQuery;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivitiServiceImpl implements ActivitiService {

    @Autowired
    private ActivitiActionService activitiActionService;

    @Autowired
    private ActivitiCommentService activitiCommentService;

    @Autowired
    private ActivitiDoTaskService activitiDoTaskService;

    @Autowired
    private BusinessVariableService businessVariableService;

    /**
     * Used directly only in findTaskDetail, to check whether a user has handled a task of the
     * business key.
     */
    @Autowired
    private HistoryService historyService;

    @Autowired
    private TaskAttributeService taskAttributeService;

    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    private ActivitiRoleDao activitiRoleDao;

    @Autowired
    private CommonService commonService;

    @Autowired
    private NotificationService notificationService;

    /**
     * Read only for the identity links of overdue tasks in sendActOutTimeNotice.
     */
    @Autowired
    private TaskService taskService;

    @Override
    public void startFlow(String workKey, String businessKey, Map variables, boolean isBreakFirstStep) {
        activitiActionService.runStart(workKey, businessKey, variables, isBreakFirstStep);
    }

    @Override
    public void startNewFlow(String userId, String workKey, String businessKey, Map variables,
            boolean isBreakFirstStep) {
        activitiActionService.runStartNewFlow(userId, workKey, businessKey, variables);
    }

    @Override
    public void startFlowNoApplyUser(String workKey, String businessKey, Map variables, boolean isBreakFirstStep) {
        activitiActionService.runStartNoApplyUser(workKey, businessKey, variables, isBreakFirstStep);
    }

    @Override
    public List findNowUser(String workKey, String businessKey) {
        return activitiActionService.findNowUser(workKey, businessKey);
    }

    @Override
    public void rejectFlow(String workKey, String businessKey, Map variables) {
        activitiActionService.runRefuse(workKey, businessKey, variables);
    }

    @Override
    public void revokeFlow(String workKey, String businessKey, Map variables) {
        // A null map is replaced by an empty one before the revoke action gets it; rejectFlow and
        // backUpFlow pass their map through as given.
        if (variables == null) {
            variables = new HashMap();
        }
        activitiActionService.runRevoke(workKey, businessKey, variables);
    }

    @Override
    public void deleteFlow(String workKey, String businessKey, Map variables) {
        // Same null-to-empty replacement as revokeFlow, so the delete action always receives a
        // map.
        if (variables == null) {
            variables = new HashMap();
        }
        activitiActionService.runDelete(workKey, businessKey, variables);
    }

    @Override
    public void backUpFlow(String workKey, String businessKey, Map variables) {
        activitiActionService.runBackUpFlow(workKey, businessKey, variables);
    }

    @Override
    public List<Map> getComentList(String workKey, String businessKey) {
        return activitiCommentService.getComentList(workKey, businessKey);
    }

    @Override
    public Map getTaskDescription(String workKey, String businessKey) {
        // Uses the first live task's description; the history tables are searched only when no
        // live task exists, so a finished flow still yields its description.
        List tasks = activitiActionService.findTaskByBusinessKey(workKey, businessKey);
        String taskDescription = "";
        Map descriptJosn = new HashMap();
        if (!tasks.isEmpty()) {
            Task task = (Task) tasks.get(0);
            taskDescription = task.getDescription();
        } else {
            // 在任务中找不到,去历史表中找
            List hisTasks = activitiActionService.findHisTask(workKey, businessKey);
            if (!hisTasks.isEmpty()) {
                HistoricTaskInstance hisTask = (HistoricTaskInstance) hisTasks.get(0);
                taskDescription = hisTask.getDescription();
            }
        }
        // The description is stored wrapped in one pair of brackets, so the first and last
        // characters are cut before parsing: "[{"a":"1"}]" becomes {"a":"1"}. A missing or empty
        // description leaves the empty map.
        if (StringUtil.isNotEmpty(taskDescription)) {
            descriptJosn = JsonUtil.getMapByJsonString(taskDescription.substring(1, taskDescription.length() - 1));
        }
        return descriptJosn;
    }

    @Override
    public Map findTaskDetail(String workKey, String businessKey, String userId) {
        Map map = new HashMap();
        // These business variables drive both the applicant check and the placeholder filling of
        // every route URL below.
        Map variables = businessVariableService.findTaskVariables(businessKey);
        // 从缓存里取出快速菜单的detail的url,如果有就替换里面的变量
        WorkFlowQuickMenuParam menu = CacheActiviti.getWorkFlowQuickMenu(workKey);
        // The quick menu's detail URL is the default route; with no menu entry or no detail map,
        // no ROUTE_URL is set here.
        if (menu != null && menu.getDetail() != null) {
            String url = (String) menu.getDetail().get("url");
            map.put("ROUTE_URL", replaceParam(url, variables));
        }
        // 如果是申请人，则直接返回
        if (variables.get("applyUser").equals(userId)) {
            return map;
        } else {
            // 如果不是申请人
            List userIds = this.findNowUser(workKey, businessKey);
            // 如果不是当前待办人则查询历史，有历史则给地址，没有历史则给空
            if (!userIds.contains(userId)) {
                List hisList = historyService.createHistoricTaskInstanceQuery()
                        .processInstanceBusinessKey(businessKey).taskAssignee(userId).list();
                if (hisList.size() > 0) {
                    return map;
                } else {
                    map.put("ROUTE_URL", "");
                    return map;
                }
            } else {
                // 如果是待办人,查出待办具体任务,从任务中取formkey
                List<TaskParam> params = activitiDoTaskService.findTask(workKey, businessKey);
                if (params.size() > 0) {
                    for (TaskParam param : params) {
                        map.put("ROUTE_URL", replaceParam(param.getFormKey(), variables));
                    }
                }
            }
        }
        return map;
    }

    /**
     * 工作流删除流程设计
     */
    @Override
    public void deleteFlowDesign(String workKey, String copOrgId) {
        // 查询当前工作流key实例
        DeploymentQuery query = repositoryService.createDeploymentQuery();
        query.processDefinitionKey(workKey);
        if (StringUtil.isNotEmpty(copOrgId)) {
            query.deploymentTenantId(copOrgId);
            CacheActiviti.removeWorkFlowExists(workKey, copOrgId);
        } else {
            query.deploymentWithoutTenantId();
            CacheActiviti.removeWorkFlowExists(workKey, "");
        }
        List<Deployment> deploymentList = query.list();
        for (Deployment deployment : deploymentList) {
            // 删除
            ProcessDefinitionQuery processQuery = repositoryService.createProcessDefinitionQuery();
            processQuery.deploymentId(deployment.getId());
            ProcessDefinition definition = (ProcessDefinition) processQuery.singleResult();
            // 清除掉任务扩展
            taskAttributeService.deleteTaskAtt(definition.getId());
            // true cascades the delete to the deployment's process instances and history, per
            // Activiti's cascade deletion.
            repositoryService.deleteDeployment(deployment.getId(), true);
        }
    }

    @Override
    public List<String> getFlowRoleCode(String taskdefKey, String workKey, String businessKey) {
        return activitiActionService.getFlowRoleCode(taskdefKey, workKey, businessKey);
    }

    /**
     * 替换地址栏里的变量,替换map里存在的变量
     */
    private String replaceParam(String url, Map variables) {
        // Splits on '#' and treats each piece as a possible variable name; a piece with a non-null
        // value replaces its "#piece#" occurrences. Example: "/view?id=#ID#&t=#T#" with ID=42 and
        // no T gives pieces "/view?id=", "ID", "&t=", "T" and returns "/view?id=42&t=#T#". A null
        // or empty url is returned as it is.
        if (StringUtil.isNotEmpty(url)) {
            String[] temp = url.split("#");
            for (int i = 0; i < temp.length; i++) {
                if (variables.get(temp[i]) != null) {
                    url = url.replace("#" + temp[i] + "#", String.valueOf(variables.get(temp[i])));
                }
            }
        }
        return url;
    }

    @Override
    public String getAuthPendingPageInfoText(String workKey, String toUser) {
        // 查询待办todo
        List authList = activitiDoTaskService.queryWaitingTask(workKey, toUser, null, null, null, null, null);
        List showList = new ArrayList();
        for (Object auth : authList) {
            Map pm = new HashMap();
            TaskParam param = (TaskParam) auth;
            WorkFlowQuickMenuParam menu = CacheActiviti.getWorkFlowQuickMenu(param.getWorkKey());
            // param中取description
            String description = param.getDescription();
            // A task without a description is treated as "[{}]", so cutting the brackets leaves
            // "{}" and an empty variable map rather than a substring failure.
            if (StringUtil.isEmpty(description)) {
                description = "[{}]";
            }
            Map variables = JsonUtil.getMapByJsonString(description.substring(1, description.length() - 1));
            pm.put("businessKey", param.getBusinessKey());
            String startUserId = (String) variables.get("applyUser");
            pm.put("startUser", startUserId);
            String fromUserName = (String) variables.get("APPLY_USER");
            // With no APPLY_USER name in the description, the applicant id is translated through
            // the HR_STAFF_INFO dictionary and written back so the form key and title templates
            // can use it.
            if (StringUtil.isEmpty(fromUserName)) {
                // 如果申请人名字为空,翻译名字
                fromUserName = commonService.getTransValue("HR_STAFF_INFO", startUserId);
                variables.put("APPLY_USER", fromUserName);
            }
            pm.put("time", param.getCreateTime());
            pm.put("formKey", ActivitiUtils.getFormKey(ActivitiUtils.replaceParam(param.getFormKey(), variables)));
            pm.put("watchTitle", menu == null ? "" : ActivitiUtils.replaceParam(menu.getWatchTitle(), variables));
            pm.put("status",
                    CacheActiviti.getBatchApproval(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            pm.put("isJointly", CacheActiviti.isJointly(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            pm.put("taskName", variables.get("TASK_DEF_NAME"));
            pm.put("taskKey", variables.get("TASK_DEF_KEY"));
            showList.add(pm);
            // pm always holds watchTitle, so the method returns while handling the first pending
            // task: that task's watch title, or "" when it has no quick menu. showList and the
            // other entries are not used further; with no pending tasks the result is "".
            for (Object key : pm.keySet()) {
                if ("watchTitle".equals(key)) {
                    /*
                     * 待办信息取第一条的内容信息，并返回数据值
                     */
                    return (String) pm.get(key);
                }
            }
        }
        return "";
    }

    @Override
    public void sendActOutTimeNotice() {
        // 查出所有超期自动提醒实验
        List<Map> listmap = activitiDoTaskService.queryOutTimeTodoTask();
        // The sender is mail.username from the system config, shared by every message of the run.
        String fromMail = CacheConfig.getSyetemConfigValue("mail.username");
        for (Map map : listmap) {
            // 1提前几天提醒
            // 任务创建时间加上任务的过期时间
            Date createTime = DateUtil.parasDate((String) map.get("CREATE_TIME_"));
            String limitday = (String) map.get("OUTDAY");
            if (createTime == null || !StringUtil.isNotEmpty(limitday)) {
                // 任务创建时间不能为空
                // 任务过期时间不能为空
                continue;
            }
            int day = Integer.parseInt(limitday);
            // The notice day is the create time plus OUTDAY days, and mail goes out only when
            // DateUtil.daysBetween reports zero days between now and that day. Example: created on
            // the 10th with OUTDAY "3" gives the 13th, so only a run on the 13th sends it.
            Date noticeDay = DateUtil.addDay(createTime, day);
            // 计算当前日期距提醒日的天数
            if (DateUtil.daysBetween(new Date(), noticeDay) == 0) {
                // 如果是提醒日,则发送mail
                // 2.查出工作的名字
                String prcessDefine = (String) map.get("PROC_DEF_ID_");
                // Activiti process definition ids have the form key:version:id, so the text before
                // the first colon is the work key, e.g. "leave:3:2504" gives "leave".
                String workKey = prcessDefine.split(":")[0];
                WorkFlowQuickMenuParam menu = CacheActiviti.getWorkFlowQuickMenu(workKey);
                StringBuffer sb = new StringBuffer();
                sb.append("您有一条\"" + (menu == null ? "" : menu.getName()) + "\"等待处理");
                Map paramMap = new HashMap();
                paramMap.put("CONTENT", sb.toString());
                // 3根据任务节点，获取所有待办人，并发送消息
                List<IdentityLink> identityLinks = taskService.getIdentityLinksForTask((String) map.get("ID_"));
                for (IdentityLink identityLink : identityLinks) {
                    String userid = identityLink.getUserId();
                    if (!StringUtil.isNotEmpty(userid)) {
                        // 用户编号不能为空
                        continue;
                    }
                    // 4查出用户邮件,并发送消息通知
                    Map usermap = CnicFace.getInterfaceService(IUserInfoExtService.class)
                            .queryStaffInfoByUserId(userid);
                    if (usermap == null || usermap.isEmpty()) {
                        // 用户信息不能为空
                        continue;
                    }
                    String email = (String) usermap.get("MAIL");
                    if (!StringUtil.isNotEmpty(email)) {
                        // 邮件地址不能为空
                        continue;
                    }
                    // Each recipient gets the same content map, built from the quick-menu name,
                    // through the ACT_OUTTIME_EMAIL template.
                    notificationService.send("EMAIL", fromMail, "ACT_OUTTIME_EMAIL", email, paramMap);
                }
            }
        }
    }

    @Override
    public List<Map> getActivitiJaveServiceDefine() {
        // Each Spring bean of type ActivitiServiceTask becomes one map: CLASS_SHOW is the
        // annotation's className when not empty and the class name otherwise, CLASS_PATH is the
        // class name, and CLASS_FIELDS lists the annotated fields. No such beans give an empty
        // list.
        Map serviceTaskMap = SpringInit.getApplicationContext().getBeansOfType(ActivitiServiceTask.class);
        List listmap = new ArrayList();
        Map map = null;
        if (serviceTaskMap != null && serviceTaskMap.size() > 0) {
            Iterator it = serviceTaskMap.keySet().iterator();
            while (it.hasNext()) {
                map = new HashMap();
                String serviceName = (String) it.next();
                ActivitiServiceTask serviceClass = (ActivitiServiceTask) serviceTaskMap.get(serviceName);
                // 类本身显示的名字
                map.put("CLASS_SHOW", serviceClass.getClass().getName());
                // 判断类本身是否有注解
                if (serviceClass.getClass().isAnnotationPresent(ActivitiJavaServiceAnnotation.class)) {
                    ActivitiJavaServiceAnnotation serviceAnnotation = serviceClass.getClass()
                            .getAnnotation(ActivitiJavaServiceAnnotation.class);
                    if (StringUtil.isNotEmpty(serviceAnnotation.className())) {
                        map.put("CLASS_SHOW", serviceAnnotation.className());
                    }
                }
                // 类中的所有属性
                List fieldMaps = new ArrayList();
                Map fieldmap = null;
                // getDeclaredFields covers only the bean's own class, so annotated fields
                // inherited from a superclass are not listed. Each listed field has FIELD_NAME as
                // its name and FIELD_SHOW as the annotation's fieldName, or the name when that is
                // empty.
                Field[] fields = serviceClass.getClass().getDeclaredFields();
                for (Field field : fields) {
                    // 判断属性是否有注解
                    if (field.isAnnotationPresent(ActivitiJavaServiceAnnotation.class)) {
                        fieldmap = new HashMap();
                        fieldmap.put("FIELD_SHOW", field.getName());
                        ActivitiJavaServiceAnnotation fieldAnnotation = field
                                .getAnnotation(ActivitiJavaServiceAnnotation.class);
                        if (StringUtil.isNotEmpty(fieldAnnotation.fieldName())) {
                            fieldmap.put("FIELD_SHOW", fieldAnnotation.fieldName());
                        }
                        fieldmap.put("FIELD_NAME", field.getName());
                        fieldMaps.add(fieldmap);
                    }
                }
                map.put("CLASS_PATH", serviceClass.getClass().getName());
                map.put("CLASS_FIELDS", fieldMaps);
                listmap.add(map);
            }
        }
        return listmap;
    }

}
