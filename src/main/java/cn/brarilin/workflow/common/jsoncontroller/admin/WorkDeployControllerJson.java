/*
 * Deploys BPMN process definitions from uploaded zip archives into the Activiti repository,
 * deletes deployments, and stores per-task attributes through WorkTaskAttributeService. uploadFile
 * copies each upload to a temp file and checks with checkZipEntries that every entry stays inside
 * a fresh extraction directory. It then unzips the archive and deploys each top-level XML file
 * under the given tenant, using getDeployBuilder to parse the file into a BpmnModel and attach
 * listeners from WorkUtils. A sibling .properties file supplies task attributes. Only after every
 * file is deployed does a second pass look up each definition, save its attributes and render a
 * JSON summary.
 */
package cn.brarilin.workflow.common.jsoncontroller.admin;

import cn.brarilin.system.util.DataUtil;
import cn.brarilin.system.util.FileUtil;
import cn.brarilin.system.util.FileZipUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.RequestContext;
import cn.brarilin.system.web.SpringInit;
import cn.brarilin.workflow.activimpl.utils.WorkUtils;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.service.WorkTaskAttributeService;
import cn.brarilin.workflow.common.util.ResponseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.DeploymentBuilder;
import org.activiti.engine.repository.ProcessDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

/**
 * <b>Project name: workflow-cn-parent</b><br>
 * <b>Class name: WorkDeployControllerJson</b><br>
 * <b>Description of Class:</b>
 * <p>
 * Set Actività 's Service class to deploy information
 * </p>
 *
 */
@Controller
@RequestMapping("/workflow/deploy")
public class WorkDeployControllerJson {
    /**
     * Used to create deployments, query their process definitions and delete deployments.
     */
    @Autowired
    private RepositoryService repositoryService; 
    /**
     * Supplies the current organization id saved with task attributes, which is separate from the
     * tenant id orgUnitId.
     */
    @Autowired
    private UserAndOrgDependentService userAndOrgDependentService;
    @Autowired
    private WorkTaskAttributeService workTaskAttributeService;
    /**
     * These fields are set only through the setters below; the uploadFile parameter with the same
     * name shadows fileArr.
     */
    private File[] fileArr;
    private String[] fileNameArr;
    private String[] fileContentTypeArr;

    ResultForJson result_ = new ResultForJson();

    /**
     * <b>name of method：uploadFile</b><br>
     * <b>Description of method:</b>
     * <p>
     * 部署上传的流程压缩包，并在这个action接口里完成自定义任务属性存储
     * </p>
     *
     * @param request
     * @param response
     * @param orgUnitId
     * @param fileArr
     *            接受多个文件的压缩包
     * @throws Exception
     */
    @RequestMapping("/uploadFile")
    public void uploadFile(HttpServletRequest request, HttpServletResponse response,
                           @RequestParam(value = "resultsOrgId", defaultValue = "-1", required = true) String orgUnitId,
                           @RequestParam(value = "file[]", defaultValue = "-1", required = true) MultipartFile[] fileArr) throws Exception {
        // An empty value falls back to "-1", the same as the default, so every deployment gets a
        // tenant id.
        if (StringUtil.isEmpty(orgUnitId)) {
            orgUnitId = "-1";
        }
        // 多文件时 使用数组方式取值
        File[] upfile = new File[fileArr.length];
        // Reassigned for each XML file; each builder is deployed right away, so none is reused.
        DeploymentBuilder deploymentBuilder = null;
        // Ids are gathered across all archives and processed only after every deploy has finished.
        List<String> depIds = new ArrayList<>();
        // Attributes from all archives share one list, each tagged with its deployment id so the
        // second pass can group them.
        List<Map> attListMap = new ArrayList<>();
        // 从临时文件中把文件复制出来
        for (int i = 0; i < fileArr.length; i++) {
            // 以生成的ID作为临时文件名称
            File dest = new File(SpringInit.getRealPath() + "/temp/" + DataUtil.generateID());
            // The target name is a generated ID rather than the client's file name.
            fileArr[i].transferTo(dest);
            upfile[i] = dest;
        }

        for (int j = 0; j < upfile.length; j++) {
            // The extraction root is the download directory of the current session's servlet
            // context.
            String tempDir = RequestContext.getContext().getSession().getServletContext().getRealPath("/download/") + File.separator;
            // One directory per archive, named by the current time in milliseconds and created if
            // it is missing.
            File fileDir = new File(tempDir + new Date().getTime());
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            // The check runs before unzipping. An entry such as "../x.xml" resolves outside
            // fileDir and throws IOException, so nothing from that archive is extracted. Archives
            // already deployed earlier in this request stay deployed.
            checkZipEntries(upfile[j], fileDir);
            FileZipUtil.unZip(upfile[j].getPath(), fileDir.getPath());

            // Only the direct children are scanned, so XML files inside subfolders of the archive
            // are not deployed.
            File[] files = fileDir.listFiles();
            if (files.length > 0) {
                for (File file : files) {
                    // The extension match ignores case, and each matching file becomes its own
                    // deployment.
                    if ("xml".equalsIgnoreCase(FileUtil.getFileExtName(file.getName()))) {
                        deploymentBuilder = getDeployBuilder(file, file.getName());
                        deploymentBuilder.tenantId(orgUnitId);

                        // The deployment is named after the XML file and is persisted as soon as
                        // deploy() returns.
                        Deployment deployment = deploymentBuilder.name(file.getName()).deploy();
                        depIds.add(deployment.getId());
                        // For example, leave.bpmn20.xml looks for leave.properties in the same
                        // directory.
                        File propertiesFile = new File(file.getPath().replace(".bpmn20.xml", ".properties"));
                        if (propertiesFile.exists()) {
                            java.util.Properties properties = new Properties();
                            try (FileInputStream propertiesInput = new FileInputStream(propertiesFile)) {
                                properties.load(propertiesInput);
                            }
                            // Each key must have the form "taskDefKey&&action". For example,
                            // "usertask1&&approve=1" gives TAKS_DEF_KEY usertask1, ACTION approve
                            // and STATE 1. A key without "&&" makes split(...)[1] throw
                            // ArrayIndexOutOfBoundsException.
                            Iterator it = properties.keySet().iterator();
                            while (it.hasNext()) {
                                String key = (String) it.next();
                                String value = properties.getProperty(key);
                                Map att = new HashMap<>();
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
        }
        List definitions = new ArrayList();
        List<Map> attMap = new ArrayList<>();

        // Runs once per deployment in deploy order, so the summary list follows upload order.
        for (String depId : depIds) {
            attMap = new ArrayList<>();
            // singleResult expects exactly one process definition for the deployment.
            ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().deploymentId(depId)
                            .singleResult();
            // Linear filter of the shared list, keeping only the attributes read for this
            // deployment.
            for (Map amap : attListMap) {
                if (amap.get("DEPLOYMENT_ID").equals(depId)) {
                    attMap.add(amap);
                }
            }
            // Attributes are stored against the process definition id, not the deployment id, so
            // delDeployment must be given the definition id to remove them.
            if (attMap.size() > 0) {
                workTaskAttributeService.sava(processDefinition.getId(), attMap,
                                userAndOrgDependentService.getCurrentOrgId(request));
            }
            Map pdMap = new HashMap<>();
            pdMap.put("key", processDefinition.getKey());
            pdMap.put("name", processDefinition.getName());
            pdMap.put("version", processDefinition.getVersion());
            pdMap.put("deploymentId", processDefinition.getDeploymentId());
            // Echoes the tenant id from the request rather than reading it back from the
            // definition.
            pdMap.put("deploymentTenantId", orgUnitId);
            pdMap.put("processDefinitionId", processDefinition.getId());
            definitions.add(pdMap);
        }
        ResultForJson result = new ResultForJson();
        Map<String, Object> map = new HashMap<>();
        map.put("processDefinition", definitions);
        map.put("resultsOrgId", orgUnitId);
        result.data = map;
        ResponseUtils.renderJson(response, result);
    }

    /**
     * <b>name of method：delDeployment</b><br>
     * <b>Description of method:</b>
     * <p>
     * delete deploment info by DeploymentId 。
     * </p>
     * <b>Return value type：void</b><br>
     *
     * @param paramMap
     * @param request
     * @param response
     */
    @RequestMapping("/delDeployment")
    public void delDeployment(@RequestBody Map paramMap, HttpServletRequest request, HttpServletResponse response) {
        // Both ids come from the JSON body; processDefinitionId is used only for the attribute
        // cleanup.
        String deploymentId = (String) paramMap.get("deploymentId");
        String processDefinitionId = (String) paramMap.get("processDefinitionId");
        // 根据部署的ID删除已经部署的流程。注意：如果已经存在该流程的实例的时候，不允许删除。
        repositoryService.deleteDeployment(deploymentId);
        // Runs after the engine delete, so if deleteDeployment throws, the stored attributes are
        // kept.
        workTaskAttributeService.deleteTaskAtt(processDefinitionId);
        ResultForJson result = new ResultForJson();
        Map<String, Object> map = new HashMap<>();
        map.put("deploymentId", deploymentId);
        map.put("processDefinitionId", processDefinitionId);
        result.data = map;
        ResponseUtils.renderJson(response, result);
    }

    /**
     * <b>name of method：getDeployBuilder</b><br>
     * <b>Description of method:</b>
     * <p>
     * 根据提交上来的文件，解析转换(bpmn) 为DeploymentBuilder
     * </p>
     * <b>Return value type：DeploymentBuilder</b><br>
     *
     * @param upfile
     *            提交上来的文件
     * @param fileName
     * @return DeploymentBuilder 提交上来的文件的缓存
     * @throws Exception
     */
    private static void checkZipEntries(File zip, File targetDir) throws IOException {
        // Canonical paths resolve ".." and symbolic links. Appending the separator stops a sibling
        // such as /d/1234x from matching the base /d/123 by prefix.
        String basePath = targetDir.getCanonicalPath();
        String base = basePath + File.separator;
        // ISO-8859-1 maps every byte to a character, so any entry name decodes without a
        // malformed-input error.
        try (ZipFile zipFile = new ZipFile(zip, StandardCharsets.ISO_8859_1)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // Backslashes are turned into '/' so that names such as "..\x" are resolved and
                // caught too.
                String path = new File(targetDir, name.replace('\\', '/')).getCanonicalPath();
                // An entry that resolves to the directory itself, such as "./", is allowed.
                if (!path.equals(basePath) && !path.startsWith(base)) {
                    throw new IOException("Invalid zip entry: " + name);
                }
            }
        }
    }

    private DeploymentBuilder getDeployBuilder(File upfile, String fileName) throws Exception {
        DeploymentBuilder deploymentBuilder = repositoryService.createDeployment();
        // Reads the whole file as UTF-8 text line by line, rejoining the lines with "\n".
        InputStreamReader read = new InputStreamReader(new FileInputStream(upfile), "UTF-8");
        BufferedReader br = new BufferedReader(read);
        StringBuffer sb = new StringBuffer();
        String line = "";
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        if (br != null) {
            br.close();
        }
        // If the path contains no ".tmp", the target is the same file, which is rewritten with the
        // rejoined text.
        File file = new File(upfile.getAbsolutePath().replace(".tmp", ".bpmn20.xml"));
        FileUtil.writeToFile(file, sb.toString().getBytes("UTF-8"));

        FileInputStream fileInput = new FileInputStream(file);

        /********* 如果要给流程设置监听，可以通过下面代码实现 ************/

        BpmnXMLConverter bpmnXMLConverter = new BpmnXMLConverter();
        // A new factory is made on each call, and its properties are set before any reader is
        // created, since they apply only to readers made afterwards.
        XMLInputFactory xmlFactory = XMLInputFactory.newInstance();
        // 禁止解析外部实体和DTD
        xmlFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xmlFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        BpmnModel bpmnModel;
        try {
            // The nested finally blocks close the reader first and then the stream, even when
            // conversion throws.
            XMLStreamReader reader = xmlFactory.createXMLStreamReader(fileInput);
            try {
                bpmnModel = bpmnXMLConverter.convertToBpmnModel(reader);
            } finally {
                reader.close();
            }
        } finally {
            fileInput.close();
        }
        // Listeners are added to the model before it goes into the builder, so they become part of
        // the deployed definition.
        WorkUtils.addEvenLister(bpmnModel);

        // The model is registered under the file's name, the same name uploadFile gives the
        // deployment.
        deploymentBuilder.addBpmnModel(fileName, bpmnModel);
        return deploymentBuilder;
    }

    /**
     * Returns the fileArr field as a plain Object.
     */
    public Object getModel() {
        return this.fileArr;
    }

    public File[] getFileArr() {
        return this.fileArr;
    }

    public void setFileArr(File[] fileArr) {
        this.fileArr = fileArr;
    }

    public String[] getFileNameArr() {
        return this.fileNameArr;
    }

    public void setFileNameArr(String[] fileNameArr) {
        this.fileNameArr = fileNameArr;
    }

    public String[] getFileContentTypeArr() {
        return this.fileContentTypeArr;
    }

    public void setFileContentTypeArr(String[] fileContentTypeArr) {
        this.fileContentTypeArr = fileContentTypeArr;
    }
}
