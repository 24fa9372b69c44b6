/*
 * Serves admin HTTP endpoints under /workflow/process for Activiti process definitions: listing
 * them and their versions, looking up a running instance, deleting one or all deployments of a
 * key, exporting definitions as a zip, and redeploying an older version. Most endpoints wrap a map
 * or list in ResultForJson and write it with ResponseUtils.renderJson. The two export endpoints
 * instead build a timestamped folder under the servlet's /download/ directory, write a .bpmn20.xml
 * file and an optional .properties file for each definition, zip the folder and stream it back.
 * Task attributes from WorkTaskAttributeService are keyed by process definition id and follow a
 * definition through delete, export and recover. resolveInside keeps every checked file path below
 * its base directory.
 */
package cn.brarilin.workflow.common.controller.admin;

import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.FileZipUtil;
import cn.brarilin.system.web.RequestContext;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.service.WorkProcessDefintionService;
import cn.brarilin.workflow.common.service.WorkService;
import cn.brarilin.workflow.common.service.WorkTaskAttributeService;
import cn.brarilin.workflow.common.util.ResponseUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.FormService;
import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.DeploymentBuilder;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.ProcessInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 流程定义管理
 */
@Controller
@RequestMapping("/workflow/process")
public class WorkProcessDefinitionController {

    /**
     * Activiti repository, used for definition and deployment queries, BPMN model loading,
     * redeployment and cascading deletion.
     */
    @Autowired
    private RepositoryService repositoryService;
    @Autowired
    private RuntimeService runtimeService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private HistoryService historyService;
    @Autowired
    private IdentityService identityService;
    @Autowired
    private ManagementService managementService;
    @Autowired
    private FormService formService;
    @Autowired
    private WorkProcessDefintionService workProcessDefintionService;
    /**
     * Holds the task attribute sets keyed by process definition id; they are read on export and
     * recover and deleted with a single deployment.
     */
    @Autowired
    private WorkTaskAttributeService workTaskAttributeService;
    /**
     * Used only by delAllDeployments, which hands it the whole key-and-tenant removal.
     */
    @Autowired
    private WorkService workService;

    /**
     * Supplies the current org id under which recovered task attributes are saved.
     */
    @Autowired
    private UserAndOrgDependentService userAndOrgDependentService;



    /**
     * 查询流程定义
     */
    @RequestMapping("/showAllProcessDefs")
    public void showAllProcessDefs(HttpServletRequest request, HttpServletResponse response) {
        Map<String, Object> model = new HashMap<String, Object>();
        // Passes "-1", the same value that is the default orgId in exportAllProcesses.
        List<Map> pdlist = workProcessDefintionService.findAllProcessDefintion("-1");
        //转换一下
        List list = new ArrayList();
        // Each row is a raw column map with upper-case, underscore-suffixed names, renamed here to
        // the camel-case keys the JSON response uses.
        for (Map pd : pdlist) {
            Map pdmap = new HashMap();
            pdmap.put("id", pd.get("ID_"));
            pdmap.put("name", pd.get("NAME_"));
            pdmap.put("workKey", pd.get("KEY_"));
            pdmap.put("deploymentId", pd.get("DEPLOYMENT_ID_"));
            pdmap.put("version", pd.get("VERSION_"));
            pdmap.put("tenantId", pd.get("TENANT_ID_"));
            // DEPLOY_TIME_ is cast to String, so a row holding any other type there fails with
            // ClassCastException.
            pdmap.put("deployTime", DateUtil.parasDate((String) pd.get("DEPLOY_TIME_")));
            list.add(pdmap);
        }
        ResultForJson result = new ResultForJson();
        result.data = list;
        ResponseUtils.renderJson(response, result);
    }


    /**
     * 查询流程实例
     */
    @RequestMapping("/getProcessInstance")
    public void getProcessInstance(HttpServletRequest request, HttpServletResponse response,
                                   @RequestParam(value = "processDefinitionId", defaultValue = "", required = true) String processDefinitionId) {
        // listPage(0, 1) fetches at most one instance, even when several are running on the
        // definition.
        List<ProcessInstance> processInstances = runtimeService.createProcessInstanceQuery().processDefinitionId(processDefinitionId).listPage(0, 1);
        // With no running instance the response still carries the "ProcessInstance" key, with a
        // null value.
        ProcessInstance processInstance = processInstances.isEmpty() ? null : processInstances.get(0);
        //重新格式化下返回的值

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ProcessInstance", processInstance);
        ResultForJson result = new ResultForJson();
        result.data = map;
        ResponseUtils.renderJson(response, result);
    }


    /**
     * 删除部署的流程，级联删除流程实例
     */
    @RequestMapping("/delDeployment")
    public void delDeployment(HttpServletRequest request, HttpServletResponse response,
                              @RequestParam(value = "deploymentId", defaultValue = "", required = true) String deploymentId,
                              @RequestParam(value = "processDefinitionId", defaultValue = "", required = true) String processDefinitionId) {
        //先查询
        ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery();
        query.deploymentId(deploymentId);
        // singleResult expects exactly one definition in the deployment; Activiti throws when the
        // query matches more than one. Its key and tenant are read before deletion, since
        // afterwards the definition can no longer be queried.
        ProcessDefinition definition = query.singleResult();
        //清除缓存中的key
        WorkCache.removeWorkFlowExists(definition.getKey(), definition.getTenantId());
        //级联删除
        repositoryService.deleteDeployment(deploymentId, true);
        //删除保存的属性
        workTaskAttributeService.deleteTaskAtt(processDefinitionId);
        // Attributes are deleted by the processDefinitionId the caller passed, not one derived
        // from the deployment, so the two parameters must belong together; both are echoed back.
        ResultForJson result = new ResultForJson();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("deploymentId", deploymentId);
        map.put("processDefinitionId", processDefinitionId);
        result.data = map;
        ResponseUtils.renderJson(response, result);
    }


    /**
     * 删除部署的流程，级联删除流程实例（这个是删除这个key下的所有版本）
     */
    @RequestMapping("/delAllDeployments")
    public void delAllDeployments(HttpServletRequest request, HttpServletResponse response,
                                  @RequestParam(value = "workKey", defaultValue = "", required = true) String workKey,
                                  @RequestParam(value = "tenantId", defaultValue = "", required = true) String tenantId) {
        // All versions under the key and tenant are removed by the service; the response only
        // echoes the two inputs.
        workService.deleteFlowDesign(workKey, tenantId);
        //返回的处理  --- 这块前端应该无感知
        ResultForJson result = new ResultForJson();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("workKey", workKey);
        map.put("tenantId", tenantId);
        result.data = map;
        ResponseUtils.renderJson(response, result);
    }


    /**
     * 导出流程
     */
    @SuppressWarnings("resource")
    @RequestMapping("/exportFlow")
    public String exportFlow(HttpServletRequest request, HttpServletResponse response,
                             @RequestParam(value = "processDefinitionId", defaultValue = "", required = true) String processDefinitionId,
                             @RequestParam(value = "processDefinitionKey", defaultValue = "", required = true) String processDefinitionKey) throws Exception {
        // Ids and keys arrive '@'-joined and are paired by position, e.g. "a:1:5@b:2:9" with "a@b"
        // gives two pairs.
        String key = processDefinitionKey;
        String[] proIds = processDefinitionId.split("@");
        String[] keys = key.split("@");
        // Mismatched counts, or an input such as "@" that splits into an empty array, return null
        // before anything is written.
        if (keys.length == 0 || proIds.length == 0 || keys.length != proIds.length) {
            return null;
        }
        //然后新建文件夹
        String filePath = RequestContext.getContext().getSession()
                .getServletContext().getRealPath("/download/");
        // The download root is created on first use so that the single-level mkdir below can
        // succeed.
        File rootDir = new File(filePath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        // The per-request folder is named by the current millisecond time, giving each export its
        // own folder.
        File dir = new File(filePath + (new Date()).getTime());
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Files are named after the key, so two pairs with the same key write to the same file and
        // the later one wins.
        for (int i = 0; i < proIds.length; i++) {
            //创建bpmnModel
            BpmnModel bpmnModel = repositoryService.getBpmnModel(proIds[i]);
            // A null or empty attribute map produces no .properties file for that definition.
            Map attMap = workTaskAttributeService.getTaskAttByProcessdefineId(proIds[i]);
            //创建属性文件
            newPropertiesFile(dir.getAbsolutePath(), keys[i], attMap);
            newBpmnFile(dir.getAbsolutePath(), keys[i], bpmnModel);
        }
        String zipName = "";
        // A single definition gives a zip named after its key; several give a
        // millisecond-timestamp name.
        if (keys.length == 1) {
            zipName = keys[0] + ".zip";
        } else {
            zipName = (new Date()).getTime() + ".zip";
        }
        // The zip path is the folder path with zipName appended and no separator, so it is a
        // sibling of the folder, e.g. ".../download/12345" + "leave.zip" becomes
        // ".../download/12345leave.zip". The check throws IOException if the key moves that path
        // outside the download root.
        resolveInside(rootDir, dir.getAbsolutePath() + zipName);
        // Zips the folder's contents into that file; the returned path is the one read and
        // streamed below.
        String zipPath = FileZipUtil.createZip(dir.getAbsolutePath(),
                dir.getAbsolutePath() + zipName);
        //最后导出
        FileInputStream fis = new FileInputStream(new File(zipPath));
        // The zip is copied to the response in chunks of up to 1024 bytes.
        byte[] b = new byte[1024];
        int len = -1;
        //最后把zip文件写到前台
        response.setContentType("application/octet-stream");
        // The file name goes into the header as is, so the browser saves the download under the
        // key or timestamp name.
        response.setHeader("Content-Disposition", "attachment;filename=" + zipName);
        ServletOutputStream sos = response.getOutputStream();
        while ((len = fis.read(b, 0, 1024)) != -1) {
            sos.write(b, 0, len);
        }
        fis.close();
        sos.flush();
        sos.close();
        // Null is returned because the body has already been written and the stream closed.
        return null;
    }

    /**
     * 导出所有的
     */
    @RequestMapping("/exportAllProcesses")
    public String exportAllProcesses(HttpServletRequest request, HttpServletResponse response,
                                     @RequestParam(value = "orgId", defaultValue = "-1", required = true) String orgId) throws Exception {
        //然后新建文件夹
        String filePath = RequestContext.getContext().getSession()
                .getServletContext().getRealPath("/download/");
        // Same download root and timestamped folder setup as exportFlow.
        File rootDir = new File(filePath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        File dir = new File(filePath + (new Date()).getTime());
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Rows are filtered by orgId, which defaults to "-1" when the parameter is absent.
        List<Map> pdlist = workProcessDefintionService.findAllProcessDefintion(orgId);
        // Each row supplies ID_ to load the model and attributes and KEY_ to name the files.
        for (Map pd : pdlist) {
            String id = (String) pd.get("ID_");
            //创建bpmnModel
            BpmnModel bpmnModel = repositoryService.getBpmnModel(id);
            Map attMap = workTaskAttributeService.getTaskAttByProcessdefineId(id);
            //创建属性文件
            newPropertiesFile(dir.getAbsolutePath(), (String) pd.get("KEY_"), attMap);
            newBpmnFile(dir.getAbsolutePath(), (String) pd.get("KEY_"), bpmnModel);
        }
        String zipName = "";
        // The archive is always named by the current millisecond time, whatever the number of
        // definitions.
        zipName = (new Date()).getTime() + ".zip";
        String zipPath = FileZipUtil.createZip(dir.getAbsolutePath(),
                dir.getAbsolutePath() + zipName);
        //最后导出
        FileInputStream fis = new FileInputStream(new File(zipPath));
        byte[] b = new byte[1024];
        int len = -1;
        //最后把zip文件写到前台
        response.setContentType("application/octet-stream");
        // Streams the archive in the same way as exportFlow, as an attachment named after the zip.
        response.setHeader("Content-Disposition", "attachment;filename="
                + zipName);
        ServletOutputStream sos = response.getOutputStream();
        while ((len = fis.read(b, 0, 1024)) != -1) {
            sos.write(b, 0, len);
        }
        fis.close();
        sos.flush();
        sos.close();
        return null;
    }


    @RequestMapping("/changeStatus")
    public String changeStatus(HttpServletRequest request, HttpServletResponse response) {
        return null;
    }


    /**
     * Returns every version for the key and tenant, newest first, with the same map keys as
     * showAllProcessDefs.
     */
    @RequestMapping("/getHistoryVersions")
    public void getHistoryVersions(HttpServletRequest request, HttpServletResponse response,
                                   @RequestParam(value = "workKey", defaultValue = "", required = true) String workKey,
                                   @RequestParam(value = "tenantId", defaultValue = "", required = true) String tenantId) {
        //根据key，租户编号，和版本号逆序排列
        List<ProcessDefinition> list = repositoryService.createProcessDefinitionQuery().processDefinitionKey(workKey).processDefinitionTenantId(tenantId).orderByProcessDefinitionVersion().desc().list();
        //进行数据转换
        List listmap = new ArrayList();
        for (ProcessDefinition processDefinition : list) {
            Map pdmap = new HashMap();
            pdmap.put("id", processDefinition.getId());
            pdmap.put("name", processDefinition.getName());
            pdmap.put("workKey", processDefinition.getKey());
            String deploymentId = processDefinition.getDeploymentId();
            pdmap.put("deploymentId", processDefinition.getDeploymentId());
            pdmap.put("tenantId", processDefinition.getTenantId());
            pdmap.put("version", processDefinition.getVersion());
            // Each version costs one extra deployment query to fetch its deployment time.
            Deployment deployment = repositoryService.createDeploymentQuery().deploymentId(deploymentId).singleResult();
            // When no deployment is found the entry is still returned, only without "deployTime".
            if (null != deployment) {
                Date deployTime = deployment.getDeploymentTime();
                pdmap.put("deployTime", DateUtil.dateToString(deployTime, "yyyy-MM-dd HH:mm:ss"));
            }
            listmap.add(pdmap);
        }
        ResultForJson result = new ResultForJson();
        result.data = listmap;
        ResponseUtils.renderJson(response, result);
    }


    /**
     * 将历史版本恢复为部署流程
     * 流程定义的恢复（就是将历史的版本再重新部署一次）
     * 部署完成重新绑定规则
     */
    @RequestMapping("/recoverVersion")
    public void recoverVersion(HttpServletRequest request, HttpServletResponse response,
                               @RequestParam(value = "processDefinitionId", defaultValue = "", required = true) String processDefinitionId) {
        //获取流程定义的信息
        ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().processDefinitionId(processDefinitionId).singleResult();
        //获取模型
        BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinitionId);
        //注意部署的时候名称和唯一标识不能变，如果工作流的名字或者业务id发生了变化，这个是不能保留历史版本的
        //创建部署
        DeploymentBuilder deploymentBuilder = repositoryService.createDeployment();
        // Redeploys the stored model under the same tenant, name and resource name; Activiti then
        // assigns the next version for that key, e.g. recovering version 2 while version 5 is
        // latest creates version 6.
        deploymentBuilder.tenantId(processDefinition.getTenantId());
        deploymentBuilder.name(processDefinition.getName());
        deploymentBuilder.addBpmnModel(processDefinition.getResourceName(), bpmnModel);
        //部署
        Deployment deployment = deploymentBuilder.deploy();
        //根据部署 ，查询部署后的流程
        ProcessDefinition deploymentPro = repositoryService.createProcessDefinitionQuery().deploymentId(deployment.getId()).singleResult();
        //获取历史属性文件
        List attmap = workTaskAttributeService.getTaskAttMap(processDefinitionId);
        //保存属性文件
        if (attmap.size() > 0) {
            // The old definition's attributes are copied to the new definition's id under the
            // current org; an empty list skips the save.
            workTaskAttributeService.sava(deploymentPro.getId(), attmap, userAndOrgDependentService.getCurrentOrgId(request));
        }
        //返回所恢复的流程定义id
        ResultForJson result = new ResultForJson();
        Map<String, Object> map = new HashMap<String, Object>();
        // The id returned is the one passed in, not the id of the newly deployed definition.
        map.put("processDefinitionId", processDefinitionId);
        result.data = map;
        ResponseUtils.renderJson(response, result);
    }


    public Object getModel() {
        return null;
    }


    /**
     * 字节输出流输出bpmn文件
     */
    private void newBpmnFile(String filePath, String fileName, BpmnModel bpmnModel) throws Exception {
        // Serializes the model to UTF-8 BPMN XML bytes before anything is written to disk.
        BpmnXMLConverter xmlConverter = new BpmnXMLConverter();
        byte[] bpmnBytes = xmlConverter.convertToXML(bpmnModel, "utf-8");
        ByteArrayInputStream in = new ByteArrayInputStream(bpmnBytes);
        String filename = fileName + ".bpmn20.xml";
        // A key containing path segments such as "../x" resolves outside the folder and is
        // rejected with IOException.
        File targetFile = resolveInside(new File(filePath), filePath + "/" + filename);
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }
        // Opening the stream truncates any existing file, so a repeated key overwrites the earlier
        // content.
        FileOutputStream fos = new FileOutputStream(targetFile);
        byte[] b = new byte[1024];
        int len = -1;

        while ((len = in.read(b, 0, 1024)) != -1) {
            fos.write(b, 0, len);
        }
        fos.flush();
        fos.close();
    }


    /**
     * 创建属性文件
     *
     * @param listmap 属性文件信息
     */
    @SuppressWarnings({"resource", "rawtypes", "unchecked"})
    private void newPropertiesFile(String filePath, String fileName, Map listmap) throws Exception {
        //判断属性文件是否为空
        if (listmap == null || listmap.size() == 0) {
            // Null or empty input returns without creating a file.
            return;
        }
        Properties properties = new Properties();
        //键值
        Iterator it = listmap.keySet().iterator();
        for (; it.hasNext(); ) {
            Object key = it.next();
            Object value = listmap.get(key);
            // Properties is a Hashtable, so a null value here throws NullPointerException.
            properties.put(key, value);
        }
        File propertiesFile = null;
        // Only a non-empty set is written; store later needs String keys and values and throws
        // ClassCastException otherwise.
        if (properties.size() > 0) {
            String propertiesFilename = fileName + ".properties";
            propertiesFile = resolveInside(new File(filePath), filePath + "/" + propertiesFilename);
            if (!propertiesFile.exists()) {
                propertiesFile.createNewFile();
            }
            FileOutputStream properfos = new FileOutputStream(propertiesFile);
            try {
                // The file name is also written as the header comment of the properties file.
                properties.store(properfos, propertiesFilename);
            } finally {
                // Closing in finally releases the file even when store fails.
                properfos.close();
            }
        }
    }


    /**
     * 确认文件位于指定目录之下
     */
    private static File resolveInside(File baseDir, String path) throws IOException {
        // Canonical forms resolve "..", "." and symbolic links, so the comparison sees the real
        // locations.
        File base = baseDir.getCanonicalFile();
        File target = new File(path).getCanonicalFile();
        // Path.startsWith compares whole name elements, so "/download2/x" is not inside
        // "/download". The base itself is also rejected, so only paths strictly below it pass.
        if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
            throw new IOException("Invalid file name: " + path);
        }
        return target;
    }


}
