/*
 * Implements WorkService over the Activiti engine. Starting, rejecting, revoking, deleting and
 * stepping back process instances are handed to WorkActionService. This class itself reads task
 * descriptions, works out which route a user may open for a business key, builds pending-task
 * summaries, mails overdue reminders, and deploys or removes process definitions. Task
 * descriptions are stored as bracket-wrapped JSON text that is unwrapped by cutting the first and
 * last character, and route templates carry #name# placeholders filled from process variables.
 * Deployment unzips an upload, parses each XML file, deploys it under the given tenant, and saves
 * button settings from a matching properties file against the new definition.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.notification.service.NotificationService;
import cn.brarilin.system.common.CacheConfig;
import cn.brarilin.system.service.IUserInfoExtService;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.FileUtil;
import cn.brarilin.system.util.FileZipUtil;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.anno.ActivitiJavaServiceAnnotation;
import cn.brarilin.workflow.activimpl.listener.ActivitiServiceTask;
import cn.brarilin.workflow.activimpl.param.TaskParam;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.activimpl.utils.WorkUtils;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkBusinessVariableService;
import cn.brarilin.workflow.common.service.WorkCommentService;
import cn.brarilin.workflow.common.service.WorkDoTaskService;
import cn.brarilin.workflow.common.service.WorkService;
import cn.brarilin.workflow.common.service.WorkTaskAttributeService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.HistoryService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.DeploymentBuilder;
import org.activiti.engine.repository.DeploymentQuery;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.IdentityLink;
import org.activiti.engine.task.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * describe:流程存储到数据库
 *
 */
@Service
public class WorkServiceImpl implements WorkService {

    @Autowired
    private WorkActionService workActionService;
    @Autowired
    private WorkCommentService workCommentService;
    @Autowired
    private WorkDoTaskService workDoTaskService;
    @Autowired
    private WorkBusinessVariableService workBusinessVariableService;
    @Autowired
    private WorkTaskAttributeService workTaskAttributeService;
    @Autowired
    private UserAndOrgDependentService userAndOrgDependentService;

    /**
     * Engine services used directly for deployments, definition lookups, history queries and
     * identity links; all instance actions go through the workflow services above.
     */
    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private TaskService taskService;

    public static final Logger log = LoggerFactory.getLogger(WorkServiceImpl.class);

    @Override
    public ProcessInstance startWorkProcess(String workKey, String tenantId, String businessKey, Map variables, String currentUserId) {
        // This overload always asks WorkActionService to skip the first (start) step and returns
        // the created instance.
        ProcessInstance processInstance = workActionService.runStart(workKey, tenantId, businessKey, variables, true
                ,currentUserId);
        return processInstance;
    }

    /**
     * 启动工作流
     *
     * @param workKey         流程key
     * @param tenantId        组织id,
     * @param variables       流程中需要普通变量
     * @param businessKey     自定义关联业务key
     * @param isBreakFirstStep 是否自动跳过第一步(发起节点)
     */
    @Override
    public void startWorkProcess(String workKey, String tenantId, String businessKey, Map variables, boolean isBreakFirstStep,String currentUserId) {
        workActionService.runStart(workKey, tenantId, businessKey, variables, isBreakFirstStep,currentUserId);
    }

    @Override
    public void startNewFlow(String userId,String workKey, String businessKey, Map variables, boolean isBreakFirstStep) {
        workActionService.runStartNewFlow(userId,workKey, businessKey, variables);
    }

    @Override
    public List findNowUser(String workKey, String businessKey) {
        return workActionService.findNowUser(workKey, businessKey);
    }

    /**
     * 驳回流程
     *
     * @param workKey      流程key
     * @param businessKey  自定义关联业务key
     * @param variables    流程中需要普通变量
     * @param currentUserId 当前留言用户id
     */
    @Override
    public void rejectFlow(String workKey, String businessKey, Map variables, String currentUserId) {
        workActionService.runRefuse(workKey, businessKey, variables,currentUserId);
    }

    /**
     * 撤销流程
     *
     * @param workKey      流程key
     * @param businessKey  自定义关联业务key
     * @param variables    流程中需要普通变量
     * @param currentUserId 当前留言用户id
     */
    @Override
    public void revokeFlow(String workKey, String businessKey, Map variables, String currentUserId) {
        // A null map is replaced with an empty one before delegating, so runRevoke never receives
        // null from here.
        if (variables == null) {
            variables = new HashMap();
        }
        workActionService.runRevoke(workKey, businessKey, variables, currentUserId);
    }

    /**
     * 删除流程
     *
     * @param workKey      流程key
     * @param businessKey  自定义关联业务key
     * @param variables    流程中需要普通变量
     * @param currentUserId 当前留言用户id
     */
    @Override
    public void deleteFlow(String workKey, String businessKey, Map variables, String currentUserId) {
        if (variables == null) {
            variables = new HashMap();
        }
        workActionService.runDelete(workKey, businessKey, variables, currentUserId);
    }

    /**
     * 后退流程
     *
     * @param workKey      流程key
     * @param businessKey  自定义关联业务key
     * @param variables    流程中需要普通变量
     * @param currentUserId 当前留言用户id
     */
    @Override
    public void backUpFlow(String workKey, String businessKey, Map variables, String currentUserId) {
        workActionService.runBackUpFlow(workKey, businessKey, variables,currentUserId);
    }


    @Override
    public List<Map> getComentList(String workKey, String businessKey) {

        return workCommentService.getComentList(workKey, businessKey);
    }

    @Override
    public Map getTaskDescription(String workKey, String businessKey) {
        // The first active task for the business key is preferred, and the first historic task is
        // the fallback; when neither exists the method returns an empty map.
        List tasks = workActionService.findTaskByBusinessKey(workKey,businessKey);
        String taskDescription = "";
        Map descriptJosn = new HashMap();
        if (!tasks.isEmpty()){
            Task task = (Task) tasks.get(0);
            taskDescription = task.getDescription();
        } else {
            List hisTasks = workActionService.findHisTask(workKey,businessKey);
            if (!hisTasks.isEmpty()) {
                HistoricTaskInstance hisTask = (HistoricTaskInstance) hisTasks.get(0);
                taskDescription = hisTask.getDescription();
            }
        }

        if (StringUtil.isNotEmpty(taskDescription)){
            // Dropping the first and last character unwraps the object, e.g. [{"applyUser":"u1"}]
            // becomes {"applyUser":"u1"}, which is parsed into the returned map.
            descriptJosn = JsonUtil.getMapByJsonString(taskDescription.substring(1,taskDescription.length()-1));
        }

        return descriptJosn;
    }

    @Override
    public Map findTaskDetail(String workKey, String businessKey, String userId) {
        Map map = new HashMap();
        Map variables = workBusinessVariableService.findTaskVariables(businessKey);
        WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
        // A workKey without a cached quick menu sets no ROUTE_URL. The task variables must
        // contain applyUser, which is used without a null check.
        if (menu != null && menu.getDetail() != null) {
            String url = (String) menu.getDetail().get("url");
            map.put("ROUTE_URL", replaceParam(url, variables));
        }
        //判断申请人是不是自己
        if (variables.get("applyUser").equals(userId)) {
            return map;
        } else {
            //判断是不是待办人
            List userIds = findNowUser(workKey, businessKey);
            // A current handler gets the form route of the open tasks; when there are several
            // tasks, each pass overwrites ROUTE_URL, so the last task in the list decides.
            if (userIds.contains(userId)) {
                List<TaskParam> params = workDoTaskService.findTask(workKey, businessKey);
                if (params.size() > 0) {
                    for (TaskParam param : params) {
                        map.put("ROUTE_URL", replaceParam(param.getFormKey(), variables));
                    }
                }
            } else {
                //判断历史审批人
                List hisList = historyService
                        .createHistoricTaskInstanceQuery()
                        .processInstanceBusinessKey(businessKey)
                        .taskAssignee(userId)
                        .list();
                // A past assignee keeps the detail route, and anyone else gets an empty ROUTE_URL.
                if (hisList.size() > 0) {
                    return map;
                } else {
                    map.put("ROUTE_URL", "");
                    return map;
                }
            }
        }
        return map;
    }

    /**
     * 删除指定流程key的全部部署及其任务属性
     *
     * @param workKey 流程key，业务标识
     * @param copOrgId    组织id
     */
    @Override
    public void deleteFlowDesign(String workKey, String copOrgId) {
        DeploymentQuery query = repositoryService.createDeploymentQuery();
        query.processDefinitionKey(workKey);
        // With copOrgId set, only that tenant's deployments match; otherwise only deployments
        // without a tenant match. The cache entry is removed under the same tenant key, using an
        // empty string for none.
        if (StringUtil.isNotEmpty(copOrgId)) {
            query.deploymentTenantId(copOrgId);
            //外部组织的某个流程被删除时，在流程缓存中将其信息删除
            WorkCache.removeWorkFlowExists(workKey, copOrgId);
        } else {
            query.deploymentWithoutTenantId();
            WorkCache.removeWorkFlowExists(workKey, "");
        }
        List<Deployment> deploymentList = query.list();
        for (Deployment deployment : deploymentList) {
            //删除流程任务属性
            ProcessDefinitionQuery processQuery = repositoryService.createProcessDefinitionQuery();
            processQuery.deploymentId(deployment.getId());
            //一个部署一定只有一个定义
            ProcessDefinition definition = (ProcessDefinition) processQuery.singleResult();
            // Task attributes are removed before their deployment. The true flag makes the engine
            // also delete the deployment's process instances and history.
            workTaskAttributeService.deleteTaskAtt(definition.getId());
            repositoryService.deleteDeployment(deployment.getId(), true);
        }
    }

    /**
     * 获取当前节点对应的角色编码
     *
     * @param taskdefKey 节点id（fds流程建模时的id）
     * @param workKey    流程key
     * @param businessKey 自定义关联业务key
     * @return 返回角色编码
     */
    @Override
    public List<String> getFlowRoleCode(String taskdefKey, String workKey, String businessKey) {
        return workActionService.getFlowRoleCode(taskdefKey,workKey,businessKey);

    }

    //替换路由信息
    private String replaceParam(String url, Map variables) {
        // Splitting on # turns every placeholder name into a segment, and each segment that is a
        // variable key has its #key# form replaced by the value. Example: /form/#id#/view with
        // id=7 splits into /form/, id, /view; only id matches, giving /form/7/view. Unknown names,
        // and an empty or null url, come back unchanged.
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

    //获取带着原始数据的待审批信息
    @Override
    public String getAuthPendingPageInfoText(String workKey, String toUser) {
        // Waiting tasks of this recipient for the workKey, with every other filter left open.
        List authList = workDoTaskService.queryWaitingTask(workKey, toUser, null, null, null, null, null);
        List<Map> showList = new ArrayList<>();
        for(Object task:authList){
            TaskParam param = (TaskParam) task;
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(param.getWorkKey());
            Map pm = new HashMap();
            String description = param.getDescription();
            // A missing description is treated as an empty object so that parsing still yields a
            // map.
            if (StringUtil.isEmpty(description)) {
                description = "[{}]";
            }
            Map variables = JsonUtil.getMapByJsonString(description.substring(1, description.length() - 1));
            pm.put("businessKey", param.getBusinessKey());
            String startUserId = (String) variables.get("applyUser");
            pm.put("startUser", startUserId);
            String fromUserName = (String) variables.get("APPLY_USER");
            if (StringUtil.isEmpty(fromUserName)) {
                // The applicant's display name is fetched only when the variables lack APPLY_USER,
                // and it is written back so that the title template can use it.
                fromUserName = this.userAndOrgDependentService.getUserShowNameById(startUserId);
                //补充申请人名称
                variables.put("APPLY_USER", fromUserName);
            }
            pm.put("time", param.getCreateTime());
            //替换路由 如当前流程任务1的路由地址设置的是  /#WorkflowKey#/#datavariables1)# 的形式,则需要替换为其业务数据中真正的值
            pm.put("formKey", WorkUtils.getFormKey(WorkUtils.replaceParam(param.getFormKey(), variables)));
            //替换title
            pm.put("watchTitle", menu == null ? "" : WorkUtils.replaceParam(menu.getWatchTitle(), variables));
            // Both flags are read from the cache by definition id and task node.
            pm.put("status",WorkCache.getBatchApproval(param.getProcessDefinitionId(),param.getTaskDefinitionKey()));
            pm.put("isJointly",WorkCache.isJointly(param.getProcessDefinitionId(),param.getTaskDefinitionKey()));
            //获取任务名称
            pm.put("taskName",variables.get("TASK_DEF_NAME"));
            //获取任务KEY
            pm.put("taskKey",variables.get("TASK_DEF_KEY"));
            // 设置每条待办查看的详情
            showList.add(pm);
            // The first waiting task's watch title is returned at once, with placeholders filled
            // from that task's variables; with no waiting tasks the result is an empty string.
            return (String) pm.get("watchTitle");
        }
        return "";
    }

    @Override
    public void sendActOutTimeNotice() {
        // 查出所有超期自动提醒实验
        List<Map> listmap = workDoTaskService.queryOutTimeTodoTask();
        // Every reminder in this run uses the mail.username system setting as sender.
        String fromMail = CacheConfig.getSyetemConfigValue("mail.username");
        for (Map map : listmap) {
            // 任务创建时间加上任务的过期时间; rows without a create time or OUTDAY are skipped
            Date createTime = DateUtil.parasDate((String) map.get("CREATE_TIME_"));
            String limitday = (String) map.get("OUTDAY");
            if (createTime == null || !StringUtil.isNotEmpty(limitday)) {
                continue;
            }
            // The notice goes out on the day that is the create time plus OUTDAY days, and only then.
            Date noticeDay = DateUtil.addDay(createTime, Integer.parseInt(limitday));
            if (DateUtil.daysBetween(new Date(), noticeDay) == 0) {
                // The workKey is the part of the definition id before the first colon.
                String workKey = ((String) map.get("PROC_DEF_ID_")).split(":")[0];
                WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
                Map paramMap = new HashMap();
                // The parameter map is built once per task and shared by all its users; an
                // uncached menu leaves an empty name between the quotes.
                paramMap.put("CONTENT", "您有一条\"" + (menu == null ? "" : menu.getName()) + "\"等待处理");
                // 根据任务节点，获取所有待办人; links without a user, staff record or mail get no mail
                List<IdentityLink> identityLinks = taskService.getIdentityLinksForTask((String) map.get("ID_"));
                for (IdentityLink identityLink : identityLinks) {
                    // Group links carry no user id, so only links to single users can lead to a
                    // mail.
                    String userid = identityLink.getUserId();
                    if (!StringUtil.isNotEmpty(userid)) {
                        continue;
                    }
                    Map usermap = SpringContextListenerForWorkflowUtil.getBean(IUserInfoExtService.class).queryStaffInfoByUserId(userid);
                    if (usermap == null || usermap.isEmpty()) {
                        continue;
                    }
                    String email = (String) usermap.get("MAIL");
                    if (!StringUtil.isNotEmpty(email)) {
                        continue;
                    }
                    SpringContextListenerForWorkflowUtil.getBean(NotificationService.class).send("EMAIL", fromMail, "ACT_OUTTIME_EMAIL", email, paramMap);
                }
            }
        }
    }

    @Override
    public List<Map> getWorkJavaServiceDefine() {
        // Every Spring bean implementing ActivitiServiceTask is listed under its bean name, in the
        // map's iteration order.
        Map serviceTaskMap = SpringContextListenerForWorkflowUtil.getApplicationContext().getBeansOfType(ActivitiServiceTask.class);
        List listmap=new ArrayList();
        if(serviceTaskMap!=null&&serviceTaskMap.size()>0){
            Iterator it=serviceTaskMap.keySet().iterator();
            while (it.hasNext()){
                Map map=new HashMap();
                String serviceName=(String)it.next();
                ActivitiServiceTask serviceClass=(ActivitiServiceTask)serviceTaskMap.get(serviceName);
                //显示默认类的名称，方便用户进行判断与跟踪
                map.put("CLASS_SHOW",serviceClass.getClass().getName());
                //判断如果注解存在，先用注解的名字进行显示否则显示类的名字
                if (serviceClass.getClass().isAnnotationPresent(ActivitiJavaServiceAnnotation.class)) {
                    ActivitiJavaServiceAnnotation serviceAnnotation = serviceClass.getClass().getAnnotation(ActivitiJavaServiceAnnotation.class);
                    if(StringUtil.isNotEmpty(serviceAnnotation.className())){
                        map.put("CLASS_SHOW",serviceAnnotation.className());
                    }
                }
                //用来存储其变量及名称
                List fieldMaps=new ArrayList();
                // Only fields declared directly on the bean's own class are scanned, so annotated
                // superclass fields are not listed.
                Field[] fields = serviceClass.getClass().getDeclaredFields();
                for (Field field : fields) {
                    if (field.isAnnotationPresent(ActivitiJavaServiceAnnotation.class)) {
                        Map fieldmap=new HashMap();
                        //如果没有配置注解属性，默认属性名通过反射的方式获取成属性名
                        fieldmap.put("FIELD_SHOW",field.getName());
                        ActivitiJavaServiceAnnotation fieldAnnotation = field.getAnnotation(ActivitiJavaServiceAnnotation.class);
                        if(StringUtil.isNotEmpty(fieldAnnotation.fieldName())){
                            fieldmap.put("FIELD_SHOW",fieldAnnotation.fieldName());
                        }
                        fieldmap.put("FIELD_NAME",field.getName());
                        fieldMaps.add(fieldmap);
                    }
                }
                // CLASS_PATH always holds the runtime class name, while CLASS_SHOW may carry the
                // annotation's display name.
                map.put("CLASS_PATH",serviceClass.getClass().getName());
                map.put("CLASS_FIELDS",fieldMaps);
                listmap.add(map);
            }
        }
        return listmap;
    }

    @Override
    public List<Map<String, Object>> deploy(File upfile, File fileDir, String orgUnitId) {
        DeploymentBuilder deploymentBuilder = null;
        List<String> depIds = new ArrayList<>();
        //用来存储设计时按钮配置的信息
        List<Map> attListMap = new ArrayList<Map>();
        // The target directory is created if needed and the upload is unzipped into it. Only files
        // directly inside it with an xml extension are deployed, since listFiles does not descend
        // into subdirectories.
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
        FileZipUtil.unZip(upfile.getPath(), fileDir.getPath());
        File[] files = fileDir.listFiles();
        if(files.length>0) {
            for (File file : files) {
                if ("xml".equalsIgnoreCase(FileUtil.getFileExtName(file.getName()))) {
                    try {
                        // A file that fails to read or parse is skipped with its stack trace
                        // printed, and the remaining files still deploy.
                        deploymentBuilder = getDeployBuilder(file, file.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                    deploymentBuilder.tenantId(orgUnitId);
                    Deployment deployment = deploymentBuilder.name(file.getName()).deploy();
                    depIds.add(deployment.getId());
                    //将建模时配置的按钮信息以properties文件的方式进行读取
                    File propertiesFile = new File(file.getPath().replace(".bpmn20.xml", ".properties"));
                    if (propertiesFile.exists()) {
                        Properties properties = new Properties();
                        try (FileInputStream propertiesInput = new FileInputStream(propertiesFile)) {
                            properties.load(propertiesInput);
                        } catch (IOException e) {
                            // A failed load leaves the properties empty, so that deployment simply
                            // gets no attributes.
                            e.printStackTrace();
                        }
                        Iterator it = properties.keySet().iterator();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String value = properties.getProperty(key);
                            Map att = new HashMap();
                            att.put("DEPLOYMENT_ID", deployment.getId());
                            att.put("TAKS_DEF_KEY", key.split("&&")[0]);
                            att.put("ACTION", key.split("&&")[1]);
                            att.put("STATE", value);
                            attListMap.add(att);
                        }
                    }
                }
            }
        }
        List<Map<String,Object>> definitions = new ArrayList();
        List<Map<String,Object>> attMap=new ArrayList<Map<String, Object>>();
        // Second pass: the definition id of each new deployment is needed to store the attributes
        // collected for it above. The result list follows deployment order.
        for (String depId : depIds) {
            attMap=new ArrayList<Map<String, Object>>();
            ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().deploymentId(depId).singleResult();
            for (Map amap:attListMap) {
                if(amap.get("DEPLOYMENT_ID").equals(depId)){
                    attMap.add(amap);
                }
            }

            //保存
            if(attMap.size()>0) {
                // Attributes are saved only for deployments whose properties file supplied at
                // least one entry.
                this.workTaskAttributeService.sava(processDefinition.getId(), (List) attMap,orgUnitId);
            }
            Map pdMap = new HashMap();
            pdMap.put("key", processDefinition.getKey());
            pdMap.put("name", processDefinition.getName());
            pdMap.put("version", processDefinition.getVersion());
            pdMap.put("deploymentId", processDefinition.getDeploymentId());
            // The tenant is reported from the argument rather than read back from the definition.
            pdMap.put("deploymentTenantId", orgUnitId);
            pdMap.put("processDefinitionId", processDefinition.getId());
            definitions.add(pdMap);
        }
        return definitions;
    }

    /**
     * The file is read as UTF-8 line by line, written again with \n line ends at the same path
     * with .tmp replaced by .bpmn20.xml, and that copy is parsed through StAX into a BPMN model.
     * The model is then added to a fresh deployment builder under fileName.
     */
    private DeploymentBuilder getDeployBuilder(File upfile, String fileName) throws Exception {
        DeploymentBuilder deploymentBuilder = repositoryService.createDeployment();
        InputStreamReader read = new InputStreamReader(new FileInputStream(upfile), "UTF-8");
        BufferedReader br = new BufferedReader(read);
        StringBuffer sb = new StringBuffer();
        String line = "";
        while ((line = br.readLine()) != null){
            sb.append(line);
            sb.append("\n");
        }
        if(br!=null){
            br.close();
        }
        File file = new File(upfile.getAbsolutePath().replace(".tmp", ".bpmn20.xml"));
        FileUtil.writeToFile(file, sb.toString().getBytes("UTF-8"));
        FileInputStream fileInput = new FileInputStream(file);
        BpmnModel bpmnModel;
        try {
            BpmnXMLConverter bpmnXMLConverter = new BpmnXMLConverter();
            XMLInputFactory xmlFactory = XMLInputFactory.newInstance();
            // 上传的流程文件不解析外部实体
            xmlFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader reader = xmlFactory.createXMLStreamReader(fileInput);
            bpmnModel = bpmnXMLConverter.convertToBpmnModel(reader);
        } finally {
            fileInput.close();
        }
        // The model goes through WorkUtils.addEvenLister before it is added to the builder, so any
        // changes made there become part of the deployment.
        WorkUtils.addEvenLister(bpmnModel);
        deploymentBuilder.addBpmnModel(fileName,bpmnModel);
        return deploymentBuilder;
    }

    @Override
    public Map<String, Object> delDeployment(String deploymentId, String processDefinitionId) {
        // This deletion does not cascade, so the engine refuses it while instances of the
        // deployment still exist; the task attributes are then left in place because the exception
        // stops the method first.
        repositoryService.deleteDeployment(deploymentId);
        workTaskAttributeService.deleteTaskAtt(processDefinitionId);
        Map<String, Object> map = new HashMap<>();
        map.put("deploymentId",deploymentId);
        map.put("processDefinitionId",processDefinitionId);
        return map;
    }

}
