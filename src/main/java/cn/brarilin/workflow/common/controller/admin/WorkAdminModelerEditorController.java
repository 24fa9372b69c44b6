/*
 * Backs an Activiti process-model editor over HTTP. It creates, loads, saves, lists and deletes
 * editable models, deploys a model as a process definition, and turns a deployed definition back
 * into a new model. It also exports models as zip downloads of BPMN XML plus a properties file.
 * Each task's extra settings travel inside the editor JSON under
 * properties.attributedefinition.attribute: getTaskAtt flattens them into rows for releaseModel
 * and the export methods, and changeToModel puts them back into that same shape. A tenant id of
 * "-1", or an empty one, marks a shared model that every organisation sees.
 */
package cn.brarilin.workflow.common.controller.admin;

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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Every handler sits under the /workflow prefix and writes its JSON, text or file body straight to
 * the response, so any String it returns is null.
 */
@Controller
@RequestMapping(value = "/workflow")
public class WorkAdminModelerEditorController {

	/**
	 * Activiti repository that holds models, their editor JSON (the editor source), the PNG
	 * preview (the editor source extra) and deployments.
	 */
	@Autowired
	private RepositoryService repositoryService;

	@Autowired
	private ObjectMapper objectMapper;
	@Autowired
	private WorkTaskAttributeService workTaskAttributeService;
	@Autowired
	private UserAndOrgDependentService userAndOrgDependentService;
	@Autowired
	private WorkService workService;
	
	
	/**
	 * Starts a process instance for the definition key under tenant "-1", passing the three
	 * request values as process variables as well as arguments.
	 */
	@RequestMapping(value = "/start")
	public String test(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "key", defaultValue = "", required = true) String key,
			@RequestParam(value = "busKey", defaultValue = "", required = true) String busKey,
			@RequestParam(value = "userId", defaultValue = "", required = true) String userId) {

		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("key", key);
		paramsMap.put("busKey", busKey);
		paramsMap.put("userId", userId);
		workService.startWorkProcess(key, "-1", busKey, paramsMap, userId);
		return null;
	}
	
	/**
	 * Deploys a fixed zip archive through WorkService and returns whatever list of maps it
	 * reports.
	 */
	@RequestMapping(value = "/deploy")
	public void deploy(HttpServletRequest request, HttpServletResponse response) {
		File upfile = new File("H:/DLS_CLAIM_REG_WORKFLOW_KEY.zip");
		File fileDir = new File("H:/temp"); 
		List<Map<String,Object>> mapList = workService.deploy(upfile, fileDir,"-1");
		ResultForJson result = new ResultForJson();
		result.data = mapList;
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * Creates an empty model and seeds its editor source with the minimal JSON the modeler needs.
	 * It replies with the submitted fields plus the new modelId.
	 */
	@RequestMapping(value = "/newModel")
	public void newModel(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "name", defaultValue = "", required = true) String name,
			@RequestParam(value = "key", defaultValue = "", required = true) String key,
			@RequestParam(value = "describe", defaultValue = "", required = true) String describe,
			@RequestParam(value = "tenantId", defaultValue = "-1", required = false) String tenantId) throws Exception {
		// An explicitly blank tenantId also falls back to the shared tenant "-1", not only a
		// missing one.
		if (StringUtil.isEmpty(tenantId)) {
			tenantId = "-1";
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("key", key);
		map.put("describe", describe);
		map.put("tenantId", tenantId);
		// 创建空模型
		Model model = repositoryService.newModel();
		model.setName(name);
		model.setCategory(describe);
		model.setKey(key);
		model.setVersion(1);
		// The meta info starts at revision 1 to match setVersion(1). The description is kept both
		// here and in the model's category field.
		ObjectNode metaNode = objectMapper.createObjectNode();
		metaNode.put("name", name);
		metaNode.put("revision", 1);
		metaNode.put("description", describe);
		model.setMetaInfo(metaNode.toString());
		model.setTenantId(tenantId);
		repositoryService.saveModel(model);
		ObjectMapper objectMapper2 = new ObjectMapper();
		// The model must already be saved so that getId() is set before the editor JSON refers to
		// it.
		ObjectNode editorNode = objectMapper2.createObjectNode();
		editorNode.put("id", model.getId());
		editorNode.put("resourceId", "");

		// The stencil set namespace and the properties block (process_id taken from the key) form
		// the skeleton that the BPMN JSON converter reads when the model is later deployed or
		// exported.
		ObjectNode stencilSetNode = objectMapper.createObjectNode();
		stencilSetNode.put("namespace", "http://b3mn.org/stencilset/bpmn2.0#");
		editorNode.put("stencilset", stencilSetNode);

		ObjectNode propertiesSetNode = objectMapper.createObjectNode();
		propertiesSetNode.put("process_id", key);
		propertiesSetNode.put("name", name);
		editorNode.put("properties", propertiesSetNode);

		repositoryService.addModelEditorSource(model.getId(), editorNode.toString().getBytes("utf-8"));
		ResultForJson result = new ResultForJson();
		map.put("modelId", model.getId());
		result.data = map;
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * 根据模型ID查询模型数据
	 * 
	 * @param request
	 * @param response
	 * @param modelId
	 * @throws Exception
	 */
	@RequestMapping(value = "/getModelJson")
	public void getModelJson(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "modelId", defaultValue = "", required = true) String modelId) throws Exception {
		// Reads the model entity and its stored editor JSON, then combines them into one object
		// for the editor.
		Model model = repositoryService.getModel(modelId);

		String modelEdutorSource = new String(repositoryService.getModelEditorSource(modelId),"utf-8");
		JSONObject josnES = new JSONObject(modelEdutorSource);
		JSONObject jsmeta = new JSONObject(model.getMetaInfo());

		// The editor JSON is nested under "model". Name, revision and description come from the
		// entity and overwrite any same-named keys in the meta info; description is read from the
		// category field.
		jsmeta.put("model", josnES);
		jsmeta.put("modelId", modelId);
		jsmeta.put("name", model.getName());
		jsmeta.put("revision", model.getVersion());
		jsmeta.put("description", model.getCategory());
		ResponseUtils.renderText(response, jsmeta.toString());
	}

	/**
	 * 保存模型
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
	@RequestMapping(value = "/storageModel")
	public void storageModel(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "modelId", defaultValue = "", required = true) String modelId,
			@RequestParam(value = "name", defaultValue = "", required = true) String name,
			@RequestParam(value = "description", defaultValue = "", required = false) String description,
			@RequestParam(value = "json_xml", defaultValue = "", required = true) String json_xml,
			@RequestParam(value = "svg_xml", defaultValue = "", required = true) String svg_xml) throws Exception {
		// Saves a model edited in the modeler: it updates the meta info and name, raises the
		// version, stores the new editor JSON, and then renders the SVG to a PNG preview.
		Model model = repositoryService.getModel(modelId);

		ObjectNode modelJson = (ObjectNode) objectMapper.readTree(model.getMetaInfo());

		modelJson.put("name", name);
		modelJson.put("description", description);
		model.setMetaInfo(modelJson.toString());
		model.setName(name);
		// Each save raises the version by exactly one; for example, a model at version 3 is saved
		// as version 4.
		model.setVersion(model.getVersion() + 1);
		repositoryService.saveModel(model);
		// json_xml is stored unchanged as the editor source, so getTaskAtt, releaseModel and the
		// exports all read exactly what the editor sent.
		repositoryService.addModelEditorSource(model.getId(), json_xml.getBytes("utf-8"));

		// Batik's PNGTranscoder converts the SVG text into PNG bytes in memory. If the SVG is
		// malformed, transcode throws after the model and its JSON have already been saved.
		InputStream svgStream = new ByteArrayInputStream(svg_xml.getBytes("utf-8"));
		TranscoderInput input = new TranscoderInput(svgStream);

		PNGTranscoder transcoder = new PNGTranscoder();
		// Setup output
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		TranscoderOutput output = new TranscoderOutput(outStream);

		// Do the transformation
		transcoder.transcode(input, output);
		final byte[] resultByte = outStream.toByteArray();
		// The PNG is stored as the model's editor source extra, next to its JSON.
		repositoryService.addModelEditorSourceExtra(model.getId(), resultByte);
		outStream.close();

		// The reply echoes every submitted value, including the full SVG and JSON strings.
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
	 * 查询已有模型列表
	 * 
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/getModelList")
	public void getModelList(HttpServletRequest request, HttpServletResponse response) {
		// Lists models in ascending key order. An organisation id of "-1" sees every model; any
		// other organisation sees its own models plus the shared ones whose key it has not
		// overridden.
		ModelQuery modelQuery = repositoryService.createModelQuery();
		List<Map<String, Object>> showList = new ArrayList<Map<String, Object>>();
		List<Model> list = modelQuery.orderByModelKey().asc().list();
		String userCorpId = userAndOrgDependentService.getCurrentOrgId(request);
		// Admin branch: every model is listed as is, with an empty tenant shown as "-1".
		if ("-1".equals(userCorpId)) {//如果为后台管理员登陆,报表所有
			for (Model model : list) {
				Map<String, Object> mm = new HashMap<> ();
				mm.put("id", model.getId());
				mm.put("key", model.getKey());
				mm.put("name", model.getName());
				mm.put("revision", model.getVersion());
				mm.put("createTime", model.getCreateTime());
				mm.put("lastUpdateTime", model.getLastUpdateTime());
				mm.put("tenantId", StringUtil.isEmpty(model.getTenantId())?"-1":model.getTenantId());
				showList.add(mm);
			}
		}else{//如果为单位管理员,只显示本单位的及公用的
			List<Model> myOrgList = new ArrayList<Model>();
			List<Model> rootList = new ArrayList<Model>();
			List<Model> ownList = new ArrayList<Model>();
			// Sorts models into shared ones (tenant "-1" or empty) and ones owned by the current
			// organisation; models owned by other organisations are dropped.
			for (Model model : list) {
				if ("-1".equals(model.getTenantId())||StringUtil.isEmpty(model.getTenantId())) {
					rootList.add(model);
				} else {
					if (userCorpId.equals(model.getTenantId())) {
						myOrgList.add(model);
					}
				}
			}
			
			// An organisation's own model hides a shared model with the same key. Example: shared
			// A(key k1), own B(key k1), shared C(key k2) with org 5 gives [B, C]. The result lists
			// own models first, then the remaining shared ones, each group still in key order.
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
			
			for (Model model : ownList) {
				Map<String, Object> mm = new HashMap<> ();
				mm.put("id", model.getId());
				mm.put("key", model.getKey());
				mm.put("name", model.getName());
				mm.put("revision", model.getVersion());
				mm.put("createTime", model.getCreateTime());
				mm.put("lastUpdateTime", model.getLastUpdateTime());
				mm.put("tenantId", StringUtil.isEmpty(model.getTenantId())?"-1":model.getTenantId());
				// Only the non-admin branch adds the organisation name, looked up with the same
				// "-1" fallback for an empty tenant.
				mm.put("tenantId_ORG_NAME", userAndOrgDependentService.getOrgNameById(StringUtil.isEmpty(model.getTenantId())?"-1":model.getTenantId()));
				showList.add(mm);
			}
		}

		ResultForJson result = new ResultForJson();
		result.data = showList;
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * 删除模型
	 * 
	 * @param request
	 * @param response
	 * @param modelId
	 */
	@RequestMapping(value = "/delModel")
	public void delModel(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "modelId", defaultValue = "", required = true) String modelId) {
		// Deletes the model through the repository and replies with an empty result.
		repositoryService.deleteModel(modelId);
		ResultForJson result = new ResultForJson();
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * 发布模型
	 * 
	 * @param request
	 * @param response
	 * @param modelId
	 * @throws Throwable
	 */
	@RequestMapping(value = "/releaseModel")
	public void releaseModel(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "modelId", defaultValue = "", required = true) String modelId,
			@RequestParam(value = "tenantId", defaultValue = "-1", required = false) String tenantId)
			throws JsonProcessingException, Throwable {
		// Turns the model's editor JSON into a BPMN model, deploys it as one XML resource under
		// the given tenant, and stores the task settings against the new process definition.
		if (StringUtil.isEmpty(tenantId)) {
			tenantId = "-1";
		}
		Model modelData = repositoryService.getModel(modelId);
		// Task settings are read from the saved editor JSON before conversion. A settings block on
		// a task with no override id stops the release here with an exception.
		List attMap = getTaskAtt(modelId);
		byte[] bpmnBytes = null;
		ObjectNode modelNode = (ObjectNode) new ObjectMapper()
				.readTree(repositoryService.getModelEditorSource(modelData.getId()));
		BpmnModel model = new BpmnJsonConverter().convertToBpmnModel(modelNode);
		
	    List list = model.getMainProcess().getEventListeners();//获取监听事件
	    // When the main process has no event listeners, WorkUtils adds them; a model that already
	    // defines listeners keeps them unchanged.
	    if (list.size()==0) {//如果没有则添加监听器
	    	WorkUtils.addEvenLister(model);
		}
		bpmnBytes = new BpmnXMLConverter().convertToXML(model, "utf-8");
		// The resource name ends in .bpmn20.xml, which is how Activiti recognises a resource as a
		// BPMN process when it deploys it.
		String processName = modelData.getName() + ".bpmn20.xml";
		DeploymentBuilder deploymentBuilder = repositoryService.createDeployment();
		deploymentBuilder.name("Deploy" + modelData.getName());
		deploymentBuilder.addString(processName, new String(bpmnBytes,"utf-8"));
		deploymentBuilder.tenantId(tenantId);
		Deployment deployment = deploymentBuilder.deploy();
		// The deployment holds one BPMN resource, so the query expects one process definition; its
		// id is the key under which the settings are saved.
		ProcessDefinition processDefinition = (ProcessDefinition) repositoryService.createProcessDefinitionQuery()
				.deploymentId(deployment.getId()).singleResult();
		// Settings are saved only when at least one row exists, and they are tagged with the
		// caller's current organisation id.
		if (attMap.size() > 0) {// 如果定义属性则保存属性配置
			workTaskAttributeService.sava(processDefinition.getId(), attMap, userAndOrgDependentService.getCurrentOrgId(request));
		}
		ResultForJson result = new ResultForJson();
		result.data = new Object[] { modelData.getName() };
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * 将部署过的流程重新编辑
	 * 
	 * @param request
	 * @param response
	 * @param processDefinitionId
	 * @throws Exception
	 */
	@RequestMapping(value = "/changeToModel")
	public void changeToModel(HttpServletRequest request, HttpServletResponse response,
							  @RequestParam(value = "processDefinitionId", defaultValue = "", required = true) String processDefinitionId)
			throws Exception {
		// Builds a new, editable model from a deployed process definition. Its key, name, category
		// and description are copied, and its tenant is the caller's organisation, not the tenant
		// of the definition.
		ProcessDefinition processDefinition = (ProcessDefinition) repositoryService.createProcessDefinitionQuery()
				.processDefinitionId(processDefinitionId).singleResult();
		String tenantId = userAndOrgDependentService.getCurrentOrgId(request);
		if (StringUtil.isEmpty(tenantId)) {
			tenantId = "-1";
		}

		BpmnModel bpmnModel = repositoryService.getBpmnModel(processDefinition.getId());
		BpmnJsonConverter converter = new BpmnJsonConverter();
		// The BPMN model is converted to editor JSON and then into a plain map, so that task
		// settings can be written into it.
		ObjectNode modelNode = converter.convertToJson(bpmnModel);
		Map jsonMap = JsonUtil.getMapByJsonString(modelNode.toString());
		// 将属性放回map
		List<Map> childmap = (List<Map>) jsonMap.get("childShapes");
		// Only top-level childShapes are visited. A UserTask shape, matched by resourceId, gets
		// back the settings stored for this definition as
		// properties.attributedefinition.attribute, which is the shape getTaskAtt reads.
		for (Map taskmap : childmap) {
			String stencilid = (String) ((Map) taskmap.get("stencil")).get("id");
			if ("UserTask".equals(stencilid)) {
				String resourid = (String) taskmap.get("resourceId");
				Map att = workTaskAttributeService.getTaskAtt(processDefinitionId, resourid);
				if (att != null && att.size() > 0) {
					Map properties = (Map)taskmap.get("properties");
					Map attribute = new HashMap();
					attribute.put("attribute", att);
					properties.put("attributedefinition", attribute);
				}
			}
		}
		// The new model always starts at revision 1 in its meta info, whatever the version of the
		// source definition.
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
		// The editor source is written after saveModel, because it needs the id that saving
		// assigns.
		repositoryService.addModelEditorSource(modelData.getId(), JsonUtil.getJsonString(jsonMap).getBytes("utf-8"));
		ResultForJson result = new ResultForJson();
		result.data = new Object[] { modelData.getName() };
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * 导出bpmn文件
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	@RequestMapping(value = "/exportProcessByModelId")
	public String exportProcessByModelId(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "modelId", defaultValue = "", required = true) String modelId) throws Exception {
		// Exports one model as a zip download. Its files are written into a new folder, named by
		// the current time in milliseconds, under the web app's /download/ path.
		String filePath = RequestContext.getContext().getSession().getServletContext().getRealPath("/download/");
		File rootDir = new File(filePath);
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
		File dir = new File(filePath + new Date().getTime());
		if (!dir.exists()) {
			dir.mkdir();
		}

		Model modelData = repositoryService.getModel(modelId);
		// getTaskAtt may throw for an incomplete settings block, before any file is written.
		List attMap = getTaskAtt(modelId);
		newPropertiesFile(dir.getAbsolutePath(), modelData.getKey(), attMap);
		newBpmnFile(dir.getAbsolutePath(), modelData.getKey(), modelData);
		String zipName = modelData.getKey()+".zip";
		// The zip path is the folder path with the file name appended and no separator, for
		// example .../1700000000000key.zip. It lands beside the folder, so it is checked against
		// the folder's parent.
		checkInsideDir(dir.getAbsoluteFile().getParentFile(), new File(dir.getAbsolutePath()+zipName));
		// FileZipUtil packs the folder and returns the path of the zip it wrote, which is then
		// streamed to the client.
		String zipPath = FileZipUtil.createZip(dir.getAbsolutePath(), dir.getAbsolutePath()+zipName);
		FileInputStream fis = new FileInputStream(new File(zipPath));
		ServletOutputStream sos;
		try {
			byte[] b = new byte[1024];
			int len = -1;
			// The response is marked as a binary download named key.zip and copied in 1024-byte
			// chunks. The input is closed in finally, and the servlet stream is flushed and closed
			// after the copy.
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename="+zipName);
			sos = response.getOutputStream();
			while ((len = fis.read(b, 0, 1024)) != -1) {
				sos.write(b, 0, len);
			}
		} finally {
			fis.close();
		}
		sos.flush();
		sos.close();
		return null;
	}


	/**
	 * Exports several models into one zip download. The models are given as ids joined by "@", for
	 * example "a@b".
	 */
	@RequestMapping(value = "/exportAllProcesses")
	public String exportAllProcesses(HttpServletRequest request, HttpServletResponse response,
									 @RequestParam(value = "models", defaultValue = "", required = true) String models) throws Exception {
		// String.split drops trailing empty strings, so input made only of separators such as "@@"
		// gives a zero-length array, and the method returns with no download.
		String[] modelStr = models.split("@");
		if(modelStr.length == 0){
			return null;
		}
		String filePath = RequestContext.getContext().getSession().getServletContext().getRealPath("/download/");
		File rootDir = new File(filePath);
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
		File dir = new File(filePath + new Date().getTime());
		if (!dir.exists()) {
			dir.mkdir();
		}

		// Each id is looked up through a model query, and every match writes its .properties and
		// .bpmn20.xml files into the shared folder. Models with the same key overwrite each
		// other's files.
		for (String id : modelStr) {

				ModelQuery modelQuery = repositoryService.createModelQuery();
				modelQuery.modelId(id);
				List<Model> modelList = modelQuery.orderByModelKey().asc().list();

				for(Model model : modelList){
					Model modelData = repositoryService.getModel(model.getId());
					List attMap = getTaskAtt(modelData.getId());
					newPropertiesFile(dir.getAbsolutePath(), modelData.getKey(), attMap);
					newBpmnFile(dir.getAbsolutePath(), modelData.getKey(), modelData);
				}
		}

		// The zip is named by a second timestamp, taken after the files are written, so its name
		// can differ from the folder's name.
		String zipName = new Date().getTime() + ".zip";
		String zipPath = FileZipUtil.createZip(dir.getAbsolutePath(), dir.getAbsolutePath()+zipName);
		FileInputStream fis = new FileInputStream(new File(zipPath));
		ServletOutputStream sos;
		try {
			byte[] b = new byte[1024];
			int len = -1;
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename=" + zipName);
			sos = response.getOutputStream();
			while ((len = fis.read(b, 0, 1024)) != -1) {
				sos.write(b, 0, len);
			}
		} finally {
			fis.close();
		}
		sos.flush();
		sos.close();
		return null;
	}

	@RequestMapping(value = "/getJavaServiceAnnotation")
	public String getJavaServiceAnnotation(HttpServletRequest request, HttpServletResponse response) {
		return null;
	}
	
	/**
	 * 获取到当前模型xml中的属性定义信息
	 * @param modelId
	 * @return
	 */
	private List<Map> getTaskAtt(String modelId) {
		// Parse errors from the stored editor JSON are wrapped in IllegalStateException.
		ObjectNode modelNode = null;
		try {
			modelNode = (ObjectNode) new ObjectMapper()
			.readTree(repositoryService.getModelEditorSource(modelId));
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// 暂存需要属性定义的task
		List listMap = new ArrayList();
		// findValue returns the first childShapes array in a depth-first search, so only the
		// shapes of the top-level process are scanned.
		JsonNode childShapes = modelNode.findValue("childShapes");
		for (int i = 0; i < childShapes.size(); i++) {
			// For each shape, resourceId, properties, overrideid and name are also found with
			// findValue, which searches nested objects and returns the first match.
			ObjectNode childShapesNode = (ObjectNode) childShapes.get(i);

			// 获取到节点id
			JsonNode resourceId = childShapesNode.findValue("resourceId");
			// 获取到Properties属性
			JsonNode properties = childShapesNode.findValue("properties");
			// 获取到节点中的overrideid属性
			JsonNode taskDefKey = properties.findValue("overrideid");
			// 获取到辅助属性中定义名称
			JsonNode name = properties.findValue("name");
			// 获取到属性定义
			JsonNode attributedefinition = properties.findValue("attributedefinition");
			// 判断是否定义辅助属性
			if (attributedefinition != null && StringUtil.isNotEmpty(attributedefinition.toString())) {
				JsonNode attribute = attributedefinition.findValue("attribute");
				// 判断节点id是否定义
				if (StringUtil.isEmpty(taskDefKey.textValue())) {
					// A task with a settings block must have an override id, because the rows are
					// keyed by it. Otherwise the release stops with an error that carries the task
					// name.
					throw new BaseRuningTimeException("activiti.deploy.activityIdIsNull", new String[] { name.textValue() });
				}
				// 判断是否定义了属性值
				if (attribute != null && StringUtil.isNotEmpty(attribute.toString())) {
					// 批准策略是否定义
					JsonNode batchApprove = attribute.findValue("batchApprove");
					// Most flags produce a row only when their text is exactly "TRUE". For
					// example, batchApprove "TRUE" gives {TAKS_DEF_KEY: the override id, ACTION:
					// batchApprove, STATE: TRUE}, while "true" or "FALSE" gives nothing.
					if (batchApprove != null && StringUtil.isNotEmpty(batchApprove.textValue())) {
						// 判断是否选中了批准策略
						if ("TRUE".equals(batchApprove.textValue())) {
							Map att = new HashMap();
							att.put("TAKS_DEF_KEY", StringUtil.isEmpty(taskDefKey.textValue())?resourceId.textValue():taskDefKey.textValue());
							att.put("ACTION", "batchApprove");
							att.put("STATE", batchApprove.textValue());
							listMap.add(att);
						}
					}
					// 自动审批情况
					JsonNode autoApprove = attribute.findValue("autoApprove");
					if (autoApprove != null && StringUtil.isNotEmpty(autoApprove.textValue())) {
						if ("TRUE".equals(autoApprove.textValue())) {
							Map att = new HashMap();
							att.put("TAKS_DEF_KEY", taskDefKey.textValue());
							att.put("ACTION", "autoApprove");
							att.put("STATE", autoApprove.textValue());
							listMap.add(att);
						}
					}

					// 联检策略
					JsonNode jointly = attribute.findValue("jointly");
					if (jointly != null && StringUtil.isNotEmpty(jointly.textValue())) {
						if ("TRUE".equals(jointly.textValue())) {
							Map att = new HashMap();
							att.put("TAKS_DEF_KEY", taskDefKey.textValue());
							att.put("ACTION", "jointly");
							att.put("STATE", jointly.textValue());
							listMap.add(att);
						}
					}
					// 选人策略
					JsonNode choosePeople = attribute.findValue("choosePeople");
					if (choosePeople != null && StringUtil.isNotEmpty(choosePeople.textValue())) {
						if ("TRUE".equals(choosePeople.textValue())) {
							Map att = new HashMap();
							att.put("TAKS_DEF_KEY", taskDefKey.textValue());
							att.put("ACTION", "choosePeople");
							att.put("STATE", choosePeople.textValue());
							listMap.add(att);
						}
					}

					// 自由逆签
					JsonNode selfUnAuth = attribute.findValue("selfUnAuth");
					if (selfUnAuth != null && StringUtil.isNotEmpty(selfUnAuth.textValue())) {
						if ("TRUE".equals(selfUnAuth.textValue())) {
							Map att = new HashMap();
							att.put("TAKS_DEF_KEY", taskDefKey.textValue());
							att.put("ACTION", "selfUnAuth");
							att.put("STATE", selfUnAuth.textValue());
							listMap.add(att);
						}
					}

					// 申请人选择退回
					JsonNode applySelect = attribute.findValue("applyerSelect");
					if (applySelect != null && StringUtil.isNotEmpty(applySelect.textValue())) {
						if ("TRUE".equals(applySelect.textValue())) {
							Map att = new HashMap();
							
							att.put("TAKS_DEF_KEY", taskDefKey.textValue());
							att.put("ACTION", "applyerSelect");
							att.put("STATE", applySelect.textValue());
							listMap.add(att);
						}
					}
					// 申请人选择退回说明
					JsonNode applySelectText = attribute.findValue("applyerSelectText");
					if (applySelectText != null && StringUtil.isNotEmpty(applySelectText.textValue())) {
						Map att = new HashMap();
						att.put("TAKS_DEF_KEY", taskDefKey.textValue());
						att.put("ACTION", "applyerSelectText");
						att.put("STATE", applySelectText.textValue());
						listMap.add(att);
					}
					// 是否邮件提醒到审批
					JsonNode todoNoticeByEmail = attribute.findValue("todoNoticeByEmail");
					if (todoNoticeByEmail != null && StringUtil.isNotEmpty(todoNoticeByEmail.textValue())) {
						if("TRUE".equals(todoNoticeByEmail.textValue())){
							Map att = new HashMap();
							att.put("TAKS_DEF_KEY", taskDefKey.textValue());
							att.put("ACTION", "todoNoticeByEmail");
							att.put("STATE", todoNoticeByEmail.textValue());
							listMap.add(att);
						}
					}
					// 是否短信提醒到审批
					JsonNode msgActivity = attribute.findValue("msgActivity");
					if (msgActivity != null && StringUtil.isNotEmpty(msgActivity.textValue())) {
						if("TRUE".equals(msgActivity.textValue())){
							Map att = new HashMap();
							att.put("TAKS_DEF_KEY", taskDefKey.textValue());
							att.put("ACTION", "msgActivity");
							att.put("STATE", msgActivity.textValue());
							listMap.add(att);
						}
					}
					// 代办多久为过期
					JsonNode todoOutTimeDay = attribute.findValue("todoOutTimeDay");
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
		// Returns one map per enabled setting, in shape order and then in the fixed order of the
		// checks. An empty list means no task defines settings.
		return listMap;
	}
	
	/**将属性定义保存到工作流文件中*/
	private void newPropertiesFile(String filePath,String fileName,List<Map> listmap) throws Exception{
		// An empty list writes no properties file at all.
		if (listmap!=null&&listmap.size() == 0) {
			return;
		}
		Properties properties = new Properties();
		for (Map attmap : listmap) {
			// Each property key joins the task key and the action with "&&", for example
			// "usertask1&&batchApprove=TRUE". A repeated key keeps its last value.
			StringBuffer sb = new StringBuffer();
			sb.append(attmap.get("TAKS_DEF_KEY"));
			sb.append("&&");
			sb.append(attmap.get("ACTION"));
			properties.put(sb.toString(), attmap.get("STATE"));
		}
		File propertiesFile = null;
		if (properties.size()>0) {
			String propertiesFilename = fileName+".properties";
			propertiesFile = new File(filePath+"/"+propertiesFilename);
			// The file name comes from the model key, so the file is checked against its folder
			// before it is created or written.
			checkInsideDir(new File(filePath), propertiesFile);
			if (!propertiesFile.exists()) {
				propertiesFile.createNewFile();
			}
			FileOutputStream properfos = new FileOutputStream(propertiesFile);
			try {
				// Properties.store writes the file name as a header comment, followed by the
				// entries.
				properties.store(properfos, propertiesFilename);
			} finally {
				properfos.close();
			}
		}
	}
	
	/**
	 * Writes the model as BPMN XML to key.bpmn20.xml inside the folder. It converts the stored
	 * editor JSON into a BPMN model and serialises it as UTF-8, the same way releaseModel does.
	 */
	private void newBpmnFile(String filePath,String fileName,Model modelData) throws Exception{
		BpmnJsonConverter jsonConverter = new BpmnJsonConverter();
		JsonNode editorNode = new ObjectMapper().readTree(repositoryService.getModelEditorSource(modelData.getId()));
		BpmnModel bpmnModel = jsonConverter.convertToBpmnModel(editorNode);
		BpmnXMLConverter xmlConverter = new BpmnXMLConverter();
		byte[] bpmnBytes = xmlConverter.convertToXML(bpmnModel,"utf-8");
		ByteArrayInputStream in = new ByteArrayInputStream(bpmnBytes);
		String filename = modelData.getKey() + ".bpmn20.xml";
		File targetFile = new File(filePath+"/"+filename);
		// The target name is built from the model key, so it is checked against the folder before
		// it is created.
		checkInsideDir(new File(filePath), targetFile);
		if (!targetFile.exists()) {
			targetFile.createNewFile();
		}
		FileOutputStream fos = new FileOutputStream(targetFile);
		byte[] b = new byte[1024];
		int len = -1;
		// The XML bytes are copied to the file in 1024-byte chunks.
		while ((len = in.read(b, 0, 1024)) != -1) {
			fos.write(b, 0, len);
		}
		fos.flush();
		fos.close();
	}

	/**
	 * Throws IllegalArgumentException unless the target resolves to a path strictly inside
	 * baseDir.
	 */
	private static void checkInsideDir(File baseDir, File target) throws IOException {
		// Both paths are made canonical, which resolves ".." and links, and a separator is added
		// so that a sibling such as /d/xy does not pass as being inside /d/x. Example: base /d/x
		// and target /d/x/../y.txt resolve to /d/y.txt, which fails the check. A target equal to
		// baseDir also fails.
		String basePath = baseDir.getCanonicalPath() + File.separator;
		if (!target.getCanonicalPath().startsWith(basePath)) {
			throw new IllegalArgumentException("Invalid file name: " + target.getName());
		}
	}
}
