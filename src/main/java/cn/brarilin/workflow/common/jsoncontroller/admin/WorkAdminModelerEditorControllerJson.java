/*
 * Serves the process-modeler back end over HTTP on top of the Activiti repository: it creates,
 * loads, saves, lists, deletes and deploys editor models, turns a deployed definition back into a
 * model, and exports models as zip downloads. Each model has three stored parts: meta info JSON,
 * editor JSON, and a PNG made from the editor's SVG. Custom per-task flags live inside the editor
 * JSON under properties.attributedefinition.attribute. getTaskAtt lifts them into rows;
 * releaseModel saves those rows through WorkTaskAttributeService, the export methods write them to
 * a properties file, and changeToModel puts stored rows back into the JSON. Tenant ids default to
 * "-1", which getModelList treats as the public scope seen by every organisation.
 */
package cn.brarilin.workflow.common.jsoncontroller.admin;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.util.FileZipUtil;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.RequestContext;
import cn.brarilin.workflow.activimpl.utils.WorkUtils;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.service.WorkService;
import cn.brarilin.workflow.common.service.WorkTaskAttributeService;
import cn.brarilin.workflow.common.util.ResponseUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.editor.language.json.converter.BpmnJsonConverter;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.impl.util.json.JSONObject;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.DeploymentBuilder;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ModelQuery;
import org.activiti.engine.repository.ProcessDefinition;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Spring MVC controller mapped under /workflow; it holds no per-request state, and every handler
 * works only through the injected services and its own locals, writing its result through
 * ResponseUtils or the servlet output stream.
 */
@Controller
@RequestMapping("/workflow")
@SuppressWarnings("all")
public class WorkAdminModelerEditorControllerJson {

    /**
     * Activiti repository used for every model, editor source, deployment and process definition
     * read or written here.
     */
    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Keeps the custom task flags per process definition: releaseModel saves them after deploying,
     * and changeToModel reads them back for each user task.
     */
    @Autowired
    private WorkTaskAttributeService workTaskAttributeService;

    /**
     * Supplies the caller's organisation id from the request, used as tenant scope in
     * getModelList, changeToModel and releaseModel, and turns tenant ids into organisation names
     * for the list.
     */
    @Autowired
    private UserAndOrgDependentService userAndOrgDependentService;

    /**
     * Used by the start, deploy and getJavaServiceAnnotation handlers.
     */
    @Autowired
    private WorkService workService;


    /**
     * start a process instance
     *
     * @param request
     * @param response
     * @param key
     * @param busKey
     * @param userId
     * @return
     */
    @RequestMapping("/start")
    public String test( HttpServletRequest request,HttpServletResponse response,
                        @RequestParam(value = "key", defaultValue = "", required = true) String key,
                        @RequestParam(value = "busKey", defaultValue = "", required = true) String busKey,
                        @RequestParam(value = "userId", defaultValue = "", required = true) String userId  ) {
        // The same three request values go both as explicit arguments and inside the variable map;
        // "-1" is passed as the second argument, the same value used elsewhere here as the default
        // tenant id.
        Map<String,Object> paramsMap =new HashMap();
        paramsMap.put("key",key);
        paramsMap.put("busKey",busKey);
        paramsMap.put("userId",userId);
        workService.startWorkProcess(key,"-1",busKey,paramsMap,userId);
        // Returns null after the call; nothing is written to the response body.
        return null;
    }

    /**
     * process deploy
     *
     * @param request
     * @param response
     */

    @RequestMapping("/deploy")
    public void   deploy( HttpServletRequest request, HttpServletResponse response ) {
        // The archive and working directory are fixed paths, not taken from the request; "-1" is
        // passed to WorkService.deploy, and its returned list becomes the response data.
        File upfile = new File("H:/DLS_CLAIM_REG_WORKFLOW_KEY.zip");
        File fileDir = new File("H:/temp");
        List<Map<String,Object>> mapList = workService.deploy(upfile,fileDir,  "-1");
        ResultForJson result = new ResultForJson();
        result.data = mapList;
        ResponseUtils.renderJson(response, result);
    }

    /**
     * Create New Model
     *
     * @param paramMap
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping(value = "/newModel", consumes = "application/json")
    public void newModel(@RequestBody Map paramMap, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Body keys read here are name, key, describe and tenantId; a missing or empty tenantId
        // falls back to "-1".
        String name = (String) paramMap.get("name");
        String key = (String) paramMap.get("key");
        String describe = (String) paramMap.get("describe");
        String tenantId = (String) paramMap.get("tenantId");
        if (StringUtil.isEmpty(tenantId)) {
            tenantId = "-1";
        }
        // Echo map returned to the caller, later extended with the generated modelId.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", name);
        map.put("key", key);
        map.put("describe", describe);
        map.put("tenantId", tenantId);
        Model model = repositoryService.newModel();
        model.setName(name);
        // The model's category field holds the description; getModelJson reads it back as
        // "description".
        model.setCategory(describe);
        model.setKey(key);
        // Version and meta revision both start at 1; storageModel raises the version by one on
        // each save.
        model.setVersion(1);
        ObjectNode metaNode = objectMapper.createObjectNode();
        metaNode.put("name", name);
        metaNode.put("revision", 1);
        metaNode.put("description", describe);
        model.setMetaInfo(metaNode.toString());
        model.setTenantId(tenantId);
        // saveModel must run before the editor source is built, because the model id is assigned
        // on save and both the editor JSON "id" and addModelEditorSource need it.
        repositoryService.saveModel(model);
        // Initial editor source with the basic format
        ObjectNode editorNode = new ObjectMapper().createObjectNode();
        editorNode.put("id", model.getId());
        editorNode.put("resourceId", "");
        ObjectNode stencilSetNode = objectMapper.createObjectNode();
        stencilSetNode.put("namespace", "http://b3mn.org/stencilset/bpmn2.0#");
        editorNode.put("stencilset", stencilSetNode);
        /*---Add element when processing bpmn json data */
        ObjectNode propertiesSetNode = objectMapper.createObjectNode();
        propertiesSetNode.put("process_id", key);
        propertiesSetNode.put("name", name);
        editorNode.put("properties", propertiesSetNode);
        // Stored as UTF-8 bytes; getModelJson decodes with the same charset.
        repositoryService.addModelEditorSource(model.getId(), editorNode.toString().getBytes("utf-8"));
        ResultForJson result = new ResultForJson();
        map.put("modelId", model.getId());
        result.data = map;
        ResponseUtils.renderJson(response, result);
    }

    /**
     * get json data from modelId
     *
     * @param request
     * @param response
     * @param modelId
     * @throws Exception
     */
    @RequestMapping("/getModelJson")
    public void getModelJson(HttpServletRequest request, HttpServletResponse response,
            @RequestParam(value = "modelId", defaultValue = "", required = true) String modelId)
            throws Exception {
        // Starts from the stored meta info JSON, nests the parsed editor source under "model",
        // then overwrites name, revision and description with the model's own fields, so those win
        // over the meta values. Example: meta {"name":"A","revision":1} and model version 3 give
        // revision 3 in the response.
        Model model = repositoryService.getModel(modelId);
        String modelEdutorSource = new String(repositoryService.getModelEditorSource(modelId), "utf-8");
        JSONObject josnES = new JSONObject(modelEdutorSource);
        JSONObject jsmeta = new JSONObject(model.getMetaInfo());
        jsmeta.put("model", josnES);
        jsmeta.put("modelId", modelId);
        jsmeta.put("name", model.getName());
        jsmeta.put("revision", model.getVersion());
        jsmeta.put("description", model.getCategory());
        // Written as plain text, not wrapped in ResultForJson like the other handlers.
        ResponseUtils.renderText(response, jsmeta.toString());
    }

    /**
     * save model process
     *
     * @param request
     * @param response
     * @param modelId
     * @param name
     * @param description
     * @param json_xml
     * @param svg_xml
     * @throws Exception
     */
    @RequestMapping("/storageModel")
    public void storageModel(HttpServletRequest request, HttpServletResponse response,
            @RequestParam(value = "modelId", defaultValue = "", required = true) String modelId,
            @RequestParam(value = "name", defaultValue = "", required = true) String name,
            @RequestParam(value = "description", defaultValue = "", required = false) String description,
            @RequestParam(value = "json_xml", defaultValue = "", required = true) String json_xml,
            @RequestParam(value = "svg_xml", defaultValue = "", required = true) String svg_xml) throws Exception {
        Model model = repositoryService.getModel(modelId);
        // Only name and description are replaced in the meta info; other meta keys stay as they
        // were.
        ObjectNode modelJson = (ObjectNode) objectMapper.readTree(model.getMetaInfo());
        modelJson.put("name", name);
        modelJson.put("description", description);
        model.setMetaInfo(modelJson.toString());
        model.setName(name);
        // Version goes up by one per save, e.g. 3 becomes 4.
        model.setVersion(model.getVersion() + 1);
        repositoryService.saveModel(model);
        // json_xml is stored as-is as the new editor source without being parsed here, so
        // malformed JSON shows up only later, when the model is loaded, released or exported.
        repositoryService.addModelEditorSource(model.getId(), json_xml.getBytes("utf-8"));
        // Batik renders the SVG markup to PNG in memory; a transcoding error leaves the handler
        // after the model and editor source have already been saved.
        InputStream svgStream = new ByteArrayInputStream(svg_xml.getBytes("utf-8"));
        TranscoderInput input = new TranscoderInput(svgStream);
        PNGTranscoder transcoder = new PNGTranscoder();
        // Setup output
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        TranscoderOutput output = new TranscoderOutput(outStream);
        // Do the transformation
        transcoder.transcode(input, output);
        final byte[] resultByte = outStream.toByteArray();
        // PNG bytes are stored as the model's editor source extra.
        repositoryService.addModelEditorSourceExtra(model.getId(), resultByte);
        outStream.close();
        // The response echoes the inputs, including both full markup strings.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("modelId", modelId);
        map.put("name", name);
        map.put("description", description);
        map.put("svg_xml", svg_xml);
        map.put("json_xml", json_xml);
        ResultForJson result = new ResultForJson();
        result.data = map;
        ResponseUtils.renderJson(response, result);
    }
    /**
     * model list
     *
     * @param map
     * @param request
     * @param response
     */
    @RequestMapping(value = "/getModelList", consumes = "application/json")
    public void getModelList(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
        ModelQuery modelQuery = repositoryService.createModelQuery();
        List<Map<String, Object>> showList = new ArrayList<Map<String, Object>>();
        // All models are loaded, ordered by key ascending, then filtered in memory by the caller's
        // organisation.
        List<Model> list = modelQuery.orderByModelKey().asc().list();
        Map<String, Object> mm = null;
        String userCorpId = userAndOrgDependentService.getCurrentOrgId(request);
        // Organisation "-1" sees every model, whatever its tenant.
        if ("-1".equals(userCorpId)) {
            for (Model model : list) {
                mm = new HashMap<String, Object>();
                mm.put("id", model.getId());
                mm.put("key", model.getKey());
                mm.put("name", model.getName());
                mm.put("metaInfo", model.getMetaInfo());
                mm.put("revision", model.getVersion());
                mm.put("createTime", model.getCreateTime());
                mm.put("lastUpdateTime", model.getLastUpdateTime());
                // An empty tenant is shown as "-1" so the name lookup and the client both see the
                // public scope.
                String tenantId = StringUtil.isEmpty(model.getTenantId()) ? "-1" : model.getTenantId();
                mm.put("tenantId", tenantId);
                mm.put("tenantId_ORG_NAME", userAndOrgDependentService.getOrgNameById(tenantId));
                showList.add(mm);
            }
        } else {
            // get list data
            List<Model> myOrgList = new ArrayList<Model>();
            List<Model> rootList = new ArrayList<Model>();
            List<Model> ownList = new ArrayList<Model>();
            for (Model model : list) {
                // Get all public scheme data
                if ("-1".equals(model.getTenantId()) || StringUtil.isEmpty(model.getTenantId())) {
                    rootList.add(model);
                } else if (userCorpId.equals(model.getTenantId())) {
                    myOrgList.add(model);
                }
            }
            // my scheme
            ownList.addAll(myOrgList);
            for (Model rootModel : rootList) {
                boolean has = false;
                for (Model myOrgModel : myOrgList) {
                    if (rootModel.getKey().equals(myOrgModel.getKey())) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    ownList.add(rootModel);
                }
            }
            // display data
            for (Model model : ownList) {
                mm = new HashMap<String, Object>();
                mm.put("id", model.getId());
                mm.put("key", model.getKey());
                mm.put("name", model.getName());
                mm.put("metaInfo", model.getMetaInfo());
                mm.put("revision", model.getVersion());
                mm.put("createTime", model.getCreateTime());
                mm.put("lastUpdateTime", model.getLastUpdateTime());
                String tenantId = StringUtil.isEmpty(model.getTenantId()) ? "-1" : model.getTenantId();
                mm.put("tenantId", tenantId);
                mm.put("tenantId_ORG_NAME", userAndOrgDependentService.getOrgNameById(tenantId));
                showList.add(mm);
            }
        }
        ResultForJson result = new ResultForJson();
        result.data = showList;
        ResponseUtils.renderJson(response, result);
    }

    /**
     * delete model
     *
     * @param paramMap
     * @param request
     * @param response
     */
    @RequestMapping(value = "/delModel", consumes = "application/json")
    public void delModel(@RequestBody Map paramMap, HttpServletRequest request, HttpServletResponse response) {
        // Deletes by the id from the JSON body; the response carries an empty ResultForJson.
        String modelId = (String) paramMap.get("modelId");
        repositoryService.deleteModel(modelId);
        ResultForJson result = new ResultForJson();
        ResponseUtils.renderJson(response, result);
    }

    /**
     * deploy model
     *
     * @param paramMap
     * @param request
     * @param response
     * @throws Throwable
     * @throws JsonProcessingException
     */
    @RequestMapping(value = "/releaseModel", consumes = "application/json")
    public void releaseModel(@RequestBody Map paramMap, HttpServletRequest request, HttpServletResponse response)
            throws JsonProcessingException, Throwable {
        String modelId = (String) paramMap.get("modelId");
        // tenantId defaults to "-1" and becomes the deployment's tenant, while the attribute save
        // below uses the caller's organisation.
        String tenantId = (String) paramMap.get("tenantId");
        if (StringUtil.isEmpty(tenantId)) {
            tenantId = "-1";
        }
        Model modelData = repositoryService.getModel(modelId);
        // Custom task attributes from the editor json
        List attMap = getTaskAtt(modelId);
        byte[] bpmnBytes = null;
        // Editor JSON to BpmnModel to BPMN 2.0 XML, the same chain newBpmnFile uses for export.
        ObjectNode modelNode = (ObjectNode) new ObjectMapper()
                .readTree(repositoryService.getModelEditorSource(modelData.getId()));
        BpmnModel model = new BpmnJsonConverter().convertToBpmnModel(modelNode);
        List list = model.getMainProcess().getEventListeners();
        // WorkUtils.addEvenLister is called only when the main process declares no event
        // listeners, so a model that already lists any keeps its own.
        if (list.size() == 0) {
            // bpmn add event listener
            WorkUtils.addEvenLister(model);
        }
        bpmnBytes = new BpmnXMLConverter().convertToXML(model, "utf-8");
        // Example: model "Leave" gives resource "Leave.bpmn20.xml" and deployment name
        // "DeployLeave".
        String processName = modelData.getName() + ".bpmn20.xml";
        DeploymentBuilder deploymentBuilder = repositoryService.createDeployment();
        deploymentBuilder.name("Deploy" + modelData.getName());
        deploymentBuilder.addString(processName, new String(bpmnBytes, "utf-8"));
        deploymentBuilder.tenantId(tenantId);
        Deployment deployment = deploymentBuilder.deploy();
        // singleResult expects exactly one process definition in this deployment, which holds the
        // single resource added above.
        ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery()
                .deploymentId(deployment.getId()).singleResult();
        // Save custom properties
        if (attMap.size() > 0) {
            workTaskAttributeService.sava(processDefinition.getId(), attMap,
                    userAndOrgDependentService.getCurrentOrgId(request));
        }
        ResultForJson result = new ResultForJson();
        // Response data is a one-element array holding the model name.
        result.data = new Object[] { modelData.getName() };
        ResponseUtils.renderJson(response, result);
    }

    /**
     * Convert process definition to model
     *
     * @param map
     * @param request
     * @param response
     * @throws Exception
     */
    @RequestMapping("/changeToModel")
    public void changeToModel(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Reverse of releaseModel: reads the deployed BPMN of a definition and stores it as a new
        // editable model under the caller's organisation, or under "-1" when that id is empty.
        String processDefinitionId = (String) map.get("processDefinitionId");
        ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery()
                .processDefinitionId(processDefinitionId).singleResult();
        String tenantId = userAndOrgDependentService.getCurrentOrgId(request);
        if (StringUtil.isEmpty(tenantId)) {
            tenantId = "-1";
        }
        // Read bpmn plus custom Properties conversion to JSON
        BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinition.getId());
        BpmnJsonConverter converter = new BpmnJsonConverter();
        ObjectNode modelNode = converter.convertToJson(bpmnModel);
        // Writing custom properties to json
        Map jsonMap = JsonUtil.getMapByJsonString(modelNode.toString());
        List<Map> childmap = (List) jsonMap.get("childShapes");
        // Only the top-level childShapes are scanned. For each UserTask, stored attributes looked
        // up by definition id and the shape's resourceId go to
        // properties.attributedefinition.attribute, the path getTaskAtt reads; tasks with no
        // stored attributes stay unchanged.
        for (Map taskmap : childmap) {
            String stencilid = (String) ((Map) taskmap.get("stencil")).get("id");
            if ("UserTask".equals(stencilid)) {
                String resourid = (String) taskmap.get("resourceId");
                Map att = workTaskAttributeService.getTaskAtt(processDefinitionId, resourid);
                if (att != null && att.size() > 0) {
                    Map properties = (Map) taskmap.get("properties");
                    Map attribute = new HashMap();
                    attribute.put("attribute", att);
                    properties.put("attributedefinition", attribute);
                }
            }
        }
        // create model
        Model modelData = repositoryService.newModel();
        modelData.setKey(processDefinition.getKey());
        modelData.setName(processDefinition.getName());
        modelData.setCategory(processDefinition.getCategory());
        ObjectNode modelObjectNode = new ObjectMapper().createObjectNode();
        modelObjectNode.put("name", processDefinition.getName());
        modelObjectNode.put("revision", 1);
        modelObjectNode.put("description", processDefinition.getDescription());
        modelData.setMetaInfo(modelObjectNode.toString());
        modelData.setTenantId(tenantId);
        repositoryService.saveModel(modelData);
        // The edited map is serialised back to JSON and stored as UTF-8 editor source.
        repositoryService.addModelEditorSource(modelData.getId(), JsonUtil.getJsonString(jsonMap).getBytes("utf-8"));
        ResultForJson result = new ResultForJson();
        result.data = new Object[] { modelData.getName() };
        ResponseUtils.renderJson(response, result);
    }

    /**
     * Export process of a model as zip
     *
     * @param request
     * @param response
     * @param modelId
     * @return
     * @throws Exception
     */
    @RequestMapping("/exportProcessByModelId")
    public String exportProcessByModelId(HttpServletRequest request, HttpServletResponse response,
            @RequestParam(value = "modelId", defaultValue = "", required = true) String modelId)
            throws Exception {
        // Output goes under the web application's /download/ directory, created when absent, in a
        // subdirectory named by the current time in milliseconds to keep each export's files
        // apart.
        String filePath = RequestContext.getContext().getSession().getServletContext().getRealPath("/download/") + File.separator;
        // Root directory
        File rootDir = new File(filePath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        // Time oriented
        File dir = new File(filePath + new Date().getTime());
        if (!dir.exists()) {
            dir.mkdir();
        }
        Model modelData = repositoryService.getModel(modelId);
        List attMap = getTaskAtt(modelId);
        // Writes "<key>.properties" (only when the model has flagged tasks) and "<key>.bpmn20.xml"
        // into the export directory.
        newPropertiesFile(dir.getAbsolutePath(), modelData.getKey(), attMap);
        newBpmnFile(dir.getAbsolutePath(), modelData.getKey(), modelData);
        // File compression
        String zipName = modelData.getKey() + ".zip";
        File zipFile = resolveInside(dir.getAbsoluteFile().getParentFile(), dir.getAbsolutePath() + zipName);
        // FileZipUtil.createZip packs the export directory; its returned path is the file streamed
        // back below.
        final String zipPath = FileZipUtil.createZip(dir.getAbsolutePath(), zipFile.getPath());
        // Read the zip file
        FileInputStream fis = new FileInputStream(new File(zipPath));
        byte[] b = new byte[1024];
        int len = -1;
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment; filename=" + zipName);
        // Write the zip to the response
        ServletOutputStream sos = response.getOutputStream();
        while ((len = fis.read(b, 0, 1024)) != -1) {
            sos.write(b, 0, len);
        }
        sos.flush();
        sos.close();
        fis.close();
        return null;
    }

    /**
     * Export processes of several models as zip
     *
     * @param request
     * @param response
     * @param models
     * @return
     * @throws Exception
     */
    @RequestMapping("/exportAllProcesses")
    public String exportAllProcesses(HttpServletRequest request, HttpServletResponse response,
            @RequestParam(value = "models", defaultValue = "", required = true) String models)
            throws Exception {
        // Model ids arrive joined by "@". String.split drops trailing empty strings, so input such
        // as "@" yields zero parts and returns early, while an empty parameter yields one empty
        // id.
        String[] modelStr = models.split("@");
        if (modelStr.length == 0) {
            return null;
        }
        // Same timestamped export directory layout as exportProcessByModelId.
        String filePath = RequestContext.getContext().getSession().getServletContext().getRealPath("/download/") + File.separator;
        // Root directory
        File rootDir = new File(filePath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        // Time oriented
        File dir = new File(filePath + new Date().getTime());
        if (!dir.exists()) {
            dir.mkdir();
        }
        // Each id is queried on its own; an unknown id gives an empty list and is skipped. All
        // files land in one directory and are named by key, so two models sharing a key overwrite
        // each other's files.
        for (String id : modelStr) {
            ModelQuery modelQuery = repositoryService.createModelQuery();
            modelQuery.modelId(id);
            List<Model> modelList = modelQuery.orderByModelKey().asc().list();
            for (Model model : modelList) {
                Model modelData = repositoryService.getModel(model.getId());
                List attMap = getTaskAtt(modelData.getId());
                newPropertiesFile(dir.getAbsolutePath(), modelData.getKey(), attMap);
                newBpmnFile(dir.getAbsolutePath(), modelData.getKey(), modelData);
            }
        }
        // File compression
        String zipName = new Date().getTime() + ".zip";
        final String zipPath = FileZipUtil.createZip(dir.getAbsolutePath(), dir.getAbsolutePath() + zipName);
        // Read the zip file
        FileInputStream fis = new FileInputStream(new File(zipPath));
        byte[] b = new byte[1024];
        int len = -1;
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment; filename=" + zipName);
        // Write the zip to the response
        ServletOutputStream sos = response.getOutputStream();
        while ((len = fis.read(b, 0, 1024)) != -1) {
            sos.write(b, 0, len);
        }
        sos.flush();
        sos.close();
        fis.close();
        return null;
    }

    /**
     * JavaService description paragraph
     *
     * @param request
     * @param response
     * @return
     */
    @RequestMapping("/getJavaServiceAnnotation")
    public String getJavaServiceAnnotation(HttpServletRequest request, HttpServletResponse response) {
        ResultForJson result = new ResultForJson();
        // The data is whatever WorkService.getWorkJavaServiceDefine returns, rendered as JSON.
        result.data = workService.getWorkJavaServiceDefine();
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * Get custom properties
     *
     * @param modelId
     * @return
     */
    private List<Map> getTaskAtt(String modelId) {
        // Parse failures of the stored editor source are rethrown unchecked as
        // IllegalStateException.
        ObjectNode modelNode = null;
        try {
            modelNode = (ObjectNode) new ObjectMapper()
                    .readTree(repositoryService.getModelEditorSource(modelId));
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        List listMap = new ArrayList();
        // findValue returns the first "childShapes" field met in Jackson's depth-first search of
        // the tree; only the elements of that one array are iterated.
        JsonNode childShapes = modelNode.findValue("childShapes");
        for (int i = 0; i < childShapes.size(); i++) {
            ObjectNode childShapesNode = (ObjectNode) childShapes.get(i);
            // For each shape the task key comes from properties.overrideid and the display name
            // from properties.name; flags are read only when a non-empty attributedefinition is
            // present.
            JsonNode resourceId = childShapesNode.findValue("resourceId");
            JsonNode properties = childShapesNode.findValue("properties");
            JsonNode taskDefKey = properties.findValue("overrideid");
            JsonNode name = properties.findValue("name");
            JsonNode attributedefinition = properties.findValue("attributedefinition");
            if (attributedefinition != null && StringUtil.isNotEmpty(attributedefinition.toString())) {
                JsonNode attribute = attributedefinition.findValue("attribute");
                // A shape with attributes but no overrideid aborts the whole read with message key
                // activiti.deploy.activityIdIsNull and the shape's name, so both release and
                // export fail for that model.
                if (StringUtil.isEmpty(taskDefKey.textValue())) {
                    throw new BaseRuningTimeException("activiti.deploy.activityIdIsNull",
                            new String[] { name.textValue() });
                }
                if (attribute != null && StringUtil.isNotEmpty(attribute.toString())) {
                    JsonNode batchApprove = attribute.findValue("batchApprove");
                    if (batchApprove != null && StringUtil.isNotEmpty(batchApprove.textValue())
                            && "TRUE".equals(batchApprove.textValue())) {
                        Map att = new HashMap();
                        att.put("TAKS_DEF_KEY", StringUtil.isEmpty(taskDefKey.textValue()) ? resourceId.textValue()
                                : taskDefKey.textValue());
                        att.put("ACTION", "batchApprove");
                        att.put("STATE", batchApprove.textValue());
                        listMap.add(att);
                    }
                    JsonNode autoApprove = attribute.findValue("autoApprove");
                    if (autoApprove != null && StringUtil.isNotEmpty(autoApprove.textValue())
                            && "TRUE".equals(autoApprove.textValue())) {
                        Map att = new HashMap();
                        att.put("TAKS_DEF_KEY", taskDefKey.textValue());
                        att.put("ACTION", "autoApprove");
                        att.put("STATE", autoApprove.textValue());
                        listMap.add(att);
                    }
                    JsonNode jointly = attribute.findValue("jointly");
                    if (jointly != null && StringUtil.isNotEmpty(jointly.textValue())
                            && "TRUE".equals(jointly.textValue())) {
                        Map att = new HashMap();
                        att.put("TAKS_DEF_KEY", taskDefKey.textValue());
                        att.put("ACTION", "jointly");
                        att.put("STATE", jointly.textValue());
                        listMap.add(att);
                    }
                    JsonNode choosePeople = attribute.findValue("choosePeople");
                    if (choosePeople != null && StringUtil.isNotEmpty(choosePeople.textValue())
                            && "TRUE".equals(choosePeople.textValue())) {
                        Map att = new HashMap();
                        att.put("TAKS_DEF_KEY", taskDefKey.textValue());
                        att.put("ACTION", "choosePeople");
                        att.put("STATE", choosePeople.textValue());
                        listMap.add(att);
                    }
                    JsonNode selfUnAuth = attribute.findValue("selfUnAuth");
                    if (selfUnAuth != null && StringUtil.isNotEmpty(selfUnAuth.textValue())
                            && "TRUE".equals(selfUnAuth.textValue())) {
                        Map att = new HashMap();
                        att.put("TAKS_DEF_KEY", taskDefKey.textValue());
                        att.put("ACTION", "selfUnAuth");
                        att.put("STATE", selfUnAuth.textValue());
                        listMap.add(att);
                    }
                    JsonNode applySelect = attribute.findValue("applyerSelect");
                    if (applySelect != null && StringUtil.isNotEmpty(applySelect.textValue())
                            && "TRUE".equals(applySelect.textValue())) {
                        Map att = new HashMap();
                        att.put("TAKS_DEF_KEY", taskDefKey.textValue());
                        att.put("ACTION", "applyerSelect");
                        att.put("STATE", applySelect.textValue());
                        listMap.add(att);
                    }
                    // Unlike the yes/no flags, this one is taken with any non-empty text and
                    // stored as given.
                    JsonNode applySelectText = attribute.findValue("applyerSelectText");
                    if (applySelectText != null && StringUtil.isNotEmpty(applySelectText.textValue())) {
                        Map att = new HashMap();
                        att.put("TAKS_DEF_KEY", taskDefKey.textValue());
                        att.put("ACTION", "applyerSelectText");
                        att.put("STATE", applySelectText.textValue());
                        listMap.add(att);
                    }
                    JsonNode todoNoticeByEmail = attribute.findValue("todoNoticeByEmail");
                    if (todoNoticeByEmail != null && StringUtil.isNotEmpty(todoNoticeByEmail.textValue())
                            && "TRUE".equals(todoNoticeByEmail.textValue())) {
                        Map att = new HashMap();
                        att.put("TAKS_DEF_KEY", taskDefKey.textValue());
                        att.put("ACTION", "todoNoticeByEmail");
                        att.put("STATE", todoNoticeByEmail.textValue());
                        listMap.add(att);
                    }
                    JsonNode msgActivity = attribute.findValue("msgActivity");
                    if (msgActivity != null && StringUtil.isNotEmpty(msgActivity.textValue())
                            && "TRUE".equals(msgActivity.textValue())) {
                        Map att = new HashMap();
                        att.put("TAKS_DEF_KEY", taskDefKey.textValue());
                        att.put("ACTION", "msgActivity");
                        att.put("STATE", msgActivity.textValue());
                        listMap.add(att);
                    }
                    JsonNode todoOutTimeDay = attribute.findValue("todoOutTimeDay");
                    // Also free text: any non-empty value is stored without checking that it is a
                    // number.
                    if (todoOutTimeDay != null && StringUtil.isNotEmpty(todoOutTimeDay.textValue())) {
                        Map att = new HashMap();
                        att.put("TAKS_DEF_KEY", taskDefKey.textValue());
                        att.put("ACTION", "todoOutTimeDay");
                        att.put("STATE", todoOutTimeDay.textValue());
                        listMap.add(att);
                    }
                }
            }
        }
        // Rows follow shape order, and within a shape the fixed flag order above.
        return listMap;
    }

    private void newPropertiesFile(String filePath, String fileName, List<Map> listmap) throws Exception {
        // An empty list writes no file at all.
        if (listmap != null && listmap.size() == 0) {
            return;
        }
        Properties properties = new Properties();
        // Keys are "TAKS_DEF_KEY&&ACTION" with STATE as value, e.g. "t1&&jointly=TRUE"; a repeated
        // key keeps the last value.
        for (Map attmap : listmap) {
            StringBuffer sb = new StringBuffer();
            sb.append(attmap.get("TAKS_DEF_KEY"));
            sb.append("&&");
            sb.append(attmap.get("ACTION"));
            // Key&&batchApprove
            properties.put(sb.toString(), attmap.get("STATE"));
        }
        File propertiesFile = null;
        // Guards again on the collected entries so no empty file is created.
        if (properties.size() > 0) {
            String propertiesFilename = fileName + ".properties";
            // resolveInside throws IllegalArgumentException when the name would resolve outside
            // filePath.
            propertiesFile = resolveInside(new File(filePath), filePath + "/" + propertiesFilename);
            if (!propertiesFile.exists()) {
                propertiesFile.createNewFile();
            }
            FileOutputStream properfos = new FileOutputStream(propertiesFile);
            try {
                // The file name also serves as the header comment; the stream is closed even if
                // store fails.
                properties.store(properfos, propertiesFilename);
            } finally {
                properfos.close();
            }
        }
    }

    private void newBpmnFile(String filePath, String fileName, Model modelData) throws Exception {
        // Rebuilds BPMN 2.0 XML from the model's editor JSON and writes it to "<model
        // key>.bpmn20.xml" in filePath; FileOutputStream truncates any existing file of that name.
        BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
        JsonNode editorNode = new ObjectMapper().readTree(repositoryService.getModelEditorSource(modelData.getId()));
        BpmnModel bpmnModel = jsonConverter.convertToBpmnModel(editorNode);
        BpmnXMLConverter xmlConverter = new BpmnXMLConverter();
        byte[] bpmnBytes = xmlConverter.convertToXML(bpmnModel, "utf-8");
        final ByteArrayInputStream in = new ByteArrayInputStream(bpmnBytes);
        String filename = modelData.getKey() + ".bpmn20.xml";
        // resolveInside throws IllegalArgumentException when the key would place the file outside
        // filePath.
        File targetFile = resolveInside(new File(filePath), filePath + "/" + filename);
        if (!targetFile.exists()) {
            targetFile.createNewFile();
        }
        FileOutputStream fos = new FileOutputStream(targetFile);
        byte[] b = new byte[1024];
        int len = -1;
        // Copies the in-memory XML to the file in 1024-byte chunks.
        while ((len = in.read(b, 0, 1024)) != -1) {
            fos.write(b, 0, len);
        }

        fos.flush();
        fos.close();
    }

    private static File resolveInside(File baseDir, String path) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so ".../download/../x.zip" is compared
        // by where it really points and rejected.
        File target = new File(path);
        String base = baseDir.getCanonicalPath();
        String canonical = target.getCanonicalPath();
        // The separator is appended unless base already ends with one, as a filesystem root does,
        // so a sibling such as "/data/download2/x" does not match base "/data/download", and the
        // base itself is rejected too.
        if (!canonical.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            throw new IllegalArgumentException("Invalid file name: " + path);
        }
        // The original, non-canonical File is returned to the caller.
        return target;
    }

}
