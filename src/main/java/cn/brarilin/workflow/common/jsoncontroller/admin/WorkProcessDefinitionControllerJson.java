/*
 * Spring MVC handlers under /workflow/process for administering Activiti process definitions:
 * listing a tenant's definitions, finding a running instance, deleting one deployment or a whole
 * flow design, exporting definitions as a zip, listing a key's versions and redeploying an old
 * version. Most handlers build a ResultForJson and write it with ResponseUtils.renderJson. The two
 * export handlers instead stream a zip and return null. Both exports follow the same path: make a
 * millisecond-named folder under the servlet's /download/ directory, write a .bpmn20.xml and an
 * optional .properties file per definition through resolveInDir, zip the folder with FileZipUtil,
 * then copy the zip to the response. Task attributes live in WorkTaskAttributeService, keyed by
 * process definition id, so delete and recover update them alongside the engine.
 */
package cn.brarilin.workflow.common.jsoncontroller.admin;

import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.FileZipUtil;
import cn.brarilin.system.util.StringUtil;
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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Description: workflow Basic configuration of procedural deployment type
 * portal
 */
@Controller
@RequestMapping("/workflow/process")
public class WorkProcessDefinitionControllerJson {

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

	/**
	 * Returns process definitions as raw row maps whose keys are column names such as ID_, KEY_
	 * and DEPLOY_TIME_, not as engine objects.
	 */
	@Autowired
	private WorkProcessDefintionService workProcessDefintionService;

	/**
	 * Holds per-definition task attributes, looked up, saved and deleted by process definition id.
	 */
	@Autowired
	private WorkTaskAttributeService workTaskAttributeService;

	@Autowired
	private WorkService workService;

	/**
	 * Supplies organisation names and the current request's organisation id.
	 */
	@Autowired
	private UserAndOrgDependentService userAndOrgDependentService;

	/**
	 * Show all deployment process definitions Starting point: when you enter
	 * the page Entrance: Process Deployment Display
	 * 
	 * @param map
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/showAllProcessDefs")
	public void showAllProcessDefs(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
		// The tenant comes from the JSON body's ORG_CORP_ID entry, not from a request parameter.
		String tenantId = (String) map.get("ORG_CORP_ID");

		// A missing or blank tenant becomes "-1", the same default exportAllProcesses gives its
		// orgId parameter.
		if (StringUtil.isBlank(tenantId))
			tenantId = "-1";

		List<Map> pdlist = this.workProcessDefintionService.findAllProcessDefintion(tenantId);
		// Convert the obtained definition information
		List list = new ArrayList();
		// Each row is copied into a map whose keys are the names the page reads, so the column
		// naming never reaches the client.
		for (Map pd : pdlist) {
			Map pdmap = new HashMap();
			pdmap.put("id", pd.get("ID_"));
			pdmap.put("name", pd.get("NAME_"));
			pdmap.put("workKey", pd.get("KEY_"));
			pdmap.put("deploymentId", pd.get("DEPLOYMENT_ID_"));
			pdmap.put("version", pd.get("VERSION_"));
			pdmap.put("tenantId", pd.get("TENANT_ID_"));
			// The name is looked up from the requested tenantId, not from the row's TENANT_ID_, so
			// every row gets the same name, at the cost of one lookup per row.
			pdmap.put("tenantId_ORG_NAME", userAndOrgDependentService.getOrgNameById(tenantId));
			// DEPLOY_TIME_ is cast to String before parsing, so the service must supply it as
			// text.
			pdmap.put("deployTime", DateUtil.parasDate((String) pd.get("DEPLOY_TIME_")));
			list.add(pdmap);
		}

		ResultForJson result = new ResultForJson();
		result.data = list;
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * Get process instances based on process definition id Access: View start
	 * statistics page
	 * 
	 * @param request
	 * @param response
	 * @param processDefinitionId
	 */
	@RequestMapping(value = "/getProcessInstance")
	public void getProcessInstance(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "processDefinitionId", defaultValue = "", required = true) String processDefinitionId) {

		// listPage(0, 1) fetches at most one running instance. It only answers whether the
		// definition has an instance and gives one example, not a count.
		List<ProcessInstance> processInstances = runtimeService.createProcessInstanceQuery().processDefinitionId(processDefinitionId).listPage(0, 1);
		// With no running instance, the response carries null under "ProcessInstance".
		ProcessInstance processInstance = processInstances.isEmpty() ? null : processInstances.get(0);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("ProcessInstance", processInstance);

		ResultForJson result = new ResultForJson();
		result.data = map;
		ResponseUtils.renderJson(response, result);

	}

	/**
	 * Entrance: Delete version. Delete a version
	 * 
	 * @param deploymentId
	 *            deployment id.
	 */
	@RequestMapping(value = "/delDeployment")
	public void delDeployment(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "deploymentId", defaultValue = "", required = true) String deploymentId, @RequestParam(value = "processDefinitionId", defaultValue = "", required = true) String processDefinitionId) {
		ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery();
		query.deploymentId(deploymentId);
		// singleResult expects exactly one definition in the deployment; the engine throws if the
		// query matches more than one.
		ProcessDefinition definition = (ProcessDefinition) query.singleResult();
		// Remove the flow key from the cache
		WorkCache.removeWorkFlowExists(definition.getKey(), definition.getTenantId());
		// Passing true cascades the delete to the deployment's process instances and history.
		repositoryService.deleteDeployment(deploymentId, true);
		// Delete task properties
		this.workTaskAttributeService.deleteTaskAtt(processDefinitionId);
		ResultForJson result = new ResultForJson();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("deploymentId", deploymentId);
		map.put("processDefinitionId", processDefinitionId);
		result.data = map;
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * Entry: delete all
	 * 
	 * @param workKey
	 */
	@RequestMapping(value = "/delAllDeployments")
	public void delAllDeployments(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "workKey", defaultValue = "", required = true) String workKey, @RequestParam(value = "tenantId", defaultValue = "", required = true) String tenantId) {
		// All work is delegated; the response only echoes the workKey and tenantId it was given.
		this.workService.deleteFlowDesign(workKey, tenantId);

		ResultForJson result = new ResultForJson();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("workKey", workKey);
		map.put("tenantId", tenantId);
		result.data = map;
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * Export BPMN documents according to process defintionid Export XML Entry:
	 * exportFlow
	 * 
	 * @param request
	 * @param response
	 * @param processDefinitionId
	 */
	@RequestMapping(value = "/exportFlow")
	public String exportFlow(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "processDefinitionId", defaultValue = "", required = true) String processDefinitionId, @RequestParam(value = "processDefinitionKey", defaultValue = "", required = true) String processDefinitionKey) throws Exception {
		// Batch export can be achieved by the separator @ ProcessDefinitionId
		String key = processDefinitionKey;
		// Ids and keys are paired by position: ids "a@b" with keys "k1@k2" export id a as k1 and
		// id b as k2.
		String[] proIds = processDefinitionId.split("@");
		String[] keys = key.split("@");

		// Verify that id length is 0 or that the key and ID of the process definition are not equal. Exit.
		if (keys.length == 0 || proIds.length == 0 || keys.length != proIds.length) {
			// On a count mismatch the method writes nothing and returns null; for example, ids
			// "a@b" with key "k" give 2 against 1. An input of only "@" splits into an empty
			// array, which hits the zero-length check.
			return null;
		}

		// Get the directory location and download it temporarily.
		String filePath = RequestContext.getContext().getSession().getServletContext().getRealPath("/download/") + File.separator;
		File rootDir = new File(filePath);

		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}

		// Create a temporary folder
		File dir = new File(filePath + new Date().getTime());
		// The folder name is the current time in milliseconds, so each export writes into its own
		// folder.
		if (!dir.exists()) {
			// Create directories as required
			dir.mkdir();
		}

		// Ready to put bpmn in it
		for (int i = 0; i < proIds.length; i++) {

			// The model is read from the repository by definition id; its key is used only for
			// naming files.
			BpmnModel bpmnModel = this.repositoryService.getBpmnModel(proIds[i]);

			Map attMap = this.workTaskAttributeService.getTaskAttByProcessdefineId(proIds[i]);
			// The properties file is skipped when the definition has no task attributes, so some
			// archives hold only the BPMN file.
			newPropertiesFile(dir.getAbsolutePath(), keys[i], attMap);
			newBpmnFile(dir.getAbsolutePath(), keys[i], bpmnModel);
		}

		// Compressed folder
		String zipName = "";
		// A single export is named after its key, for example "k1.zip"; a batch is named by the
		// current milliseconds.
		if (keys.length == 1) {
			zipName = keys[0] + ".zip";
		} else {
			zipName = new Date().getTime() + ".zip";
		}
		// The zip name is appended straight onto the folder path, so for folder /download/123 and
		// key k1 the archive is /download/123k1.zip, beside the folder rather than inside it.
		String zipPath = FileZipUtil.createZip(dir.getAbsolutePath(), dir.getAbsolutePath() + zipName);
		// Download
		FileInputStream fis = new FileInputStream(new File(zipPath));
		// The zip is copied to the response in 1024-byte chunks. The nested finally blocks close
		// the servlet stream and then the file stream even if a write fails.
		try {
			byte b[] = new byte[1024];// Temporary byte array
			int len = -1;
			response.setContentType("application/octet-stream");
			// The header uses the zip name alone, not its full path, so the browser saves it as,
			// for example, k1.zip.
			response.setHeader("Content-Disposition", "attachment;filename=" + zipName);
			ServletOutputStream sos = response.getOutputStream();
			try {
				while ((len = fis.read(b, 0, 1024)) != -1) {
					sos.write(b, 0, len);
				}
				sos.flush();
			} finally {
				sos.close();
			}
		} finally {
			fis.close();
		}
		return null;
	}

	/**
	 * Entry: AllProcessExport export all bpmn
	 * 
	 * @param request
	 * @param response
	 * @param orgId
	 */
	@RequestMapping(value = "/exportAllProcesses")
	public String exportAllProcesses(HttpServletRequest request, HttpServletResponse response, @RequestParam(value = "orgId", defaultValue = "-1", required = true) String orgId) throws Exception {
		// Get the /download/ directory
		String filePath = RequestContext.getContext().getSession().getServletContext().getRealPath("/download/") + File.separator;
		File rootDir = new File(filePath);

		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}

		// Create a temporary folder
		File dir = new File(filePath + new Date().getTime());
		if (!dir.exists()) {
			// Create directories as required
			dir.mkdir();
		}

		// Every definition the service returns for the org is exported; files are named by KEY_,
		// with no ids in the names.
		List<Map> pdlist = this.workProcessDefintionService.findAllProcessDefintion(orgId);
		// Convert the obtaining
		for (Map pd : pdlist) {
			String id = (String) pd.get("ID_");
			BpmnModel bpmnModel = this.repositoryService.getBpmnModel(id);
			Map attMap = this.workTaskAttributeService.getTaskAttByProcessdefineId(id);
			newPropertiesFile(dir.getAbsolutePath(), (String) pd.get("KEY_"), attMap);
			newBpmnFile(dir.getAbsolutePath(), (String) pd.get("KEY_"), bpmnModel);
		}
		// The zip name uses a second timestamp taken after the files are written, so it may differ
		// from the folder's name.
		String zipName = new Date().getTime() + ".zip";

		String zipPath = FileZipUtil.createZip(dir.getAbsolutePath(), dir.getAbsolutePath() + zipName);
		// The download step matches exportFlow's: 1024-byte chunks, with both streams closed in
		// finally blocks.
		FileInputStream fis = new FileInputStream(new File(zipPath));
		try {
			byte b[] = new byte[1024];// Temporary byte array
			int len = -1;
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment;filename=" + zipName);
			ServletOutputStream sos = response.getOutputStream();
			try {
				while ((len = fis.read(b, 0, 1024)) != -1) {
					sos.write(b, 0, len);
				}
				sos.flush();
			} finally {
				sos.close();
			}
		} finally {
			fis.close();
		}

		return null;
	}

	/**
	 * Modify the state operation, activation with the main suspension
	 */
	@RequestMapping(value = "/changeStatus")
	public String changeStatus(HttpServletRequest request, HttpServletResponse response) {
		return null;
	}

	/**
	 * Gets all versions of a process under the key Entrance: Find all versions
	 * Entrance: Look at the history version
	 */
	@RequestMapping(value = "/getHistoryVersions")
	public void getHistoryVersions(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
		String workKey = (String) map.get("workKey");
		String tenantId = (String) map.get("tenantId");

		// A blank key or tenant returns an empty ResultForJson with no data, rather than an error.
		if (StringUtil.isBlank(workKey) || StringUtil.isBlank(tenantId)) {
			ResultForJson result = new ResultForJson();
			ResponseUtils.renderJson(response, result);
			return;
		}
		ProcessDefinitionQuery query = this.repositoryService.createProcessDefinitionQuery();

		// Versions are sorted newest first, so the first entry is the current version.
		List<ProcessDefinition> list = query.processDefinitionKey(workKey).processDefinitionTenantId(tenantId).orderByProcessDefinitionVersion().desc().list();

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
			// One extra deployment query per version supplies the deploy time. If the deployment
			// is not found, deployTime is left out of that entry.
			Deployment deployment = this.repositoryService.createDeploymentQuery().deploymentId(deploymentId).singleResult();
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
	 * Restore the specified version
	 * 
	 * @param map
	 */
	@RequestMapping(value = "/recoverVersion")
	public void recoverVersion(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
		String processDefinitionId = (String) map.get("processDefinitionId");

		if (StringUtil.isBlank(processDefinitionId)) {
			ResultForJson result = new ResultForJson();
			ResponseUtils.renderJson(response, result);
			return;
		}

		// The old definition supplies the tenant, name and resource name for the new deployment.
		ProcessDefinition processDefinition = this.repositoryService.createProcessDefinitionQuery().processDefinitionId(processDefinitionId).singleResult();
		BpmnModel bpmnModel = this.repositoryService.getBpmnModel(processDefinitionId);

		DeploymentBuilder deploymentBuilder = this.repositoryService.createDeployment();
		deploymentBuilder.tenantId(processDefinition.getTenantId());
		deploymentBuilder.name(processDefinition.getName());
		// Reusing the resource name and tenant keeps the same key, so the engine gives the
		// redeployed model the next version number; restoring version 2 while version 5 is newest
		// produces version 6.
		deploymentBuilder.addBpmnModel(processDefinition.getResourceName(), bpmnModel);

		Deployment deployment = deploymentBuilder.deploy();

		// The new definition is found through the new deployment id, because its definition id is
		// only known after deploy.
		processDefinition = this.repositoryService.createProcessDefinitionQuery().deploymentId(deployment.getId()).singleResult();

		// Copy the task attributes of the old version to the new deployment
		List attmap = this.workTaskAttributeService.getTaskAttMap(processDefinitionId);
		if (attmap.size() > 0) {
			this.workTaskAttributeService.sava(processDefinition.getId(), attmap, this.userAndOrgDependentService.getCurrentOrgId(request));
		}

		ResultForJson result = new ResultForJson();

		Map<String, Object> resultMap = new HashMap<String, Object>();
		// The response returns the id of the version that was restored, not the id of the newly
		// deployed definition.
		resultMap.put("processDefinitionId", processDefinitionId);
		result.data = resultMap;
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * Create BPMN files as needed
	 * 
	 * @param filePath
	 * @param fileName
	 * @param bpmnModel
	 */
	private void newBpmnFile(String filePath, String fileName, BpmnModel bpmnModel) throws Exception {
		BpmnXMLConverter xmlConverter = new BpmnXMLConverter();
		// The in-memory model is serialised to UTF-8 BPMN XML bytes, then written out as
		// "<key>.bpmn20.xml".
		byte[] bpmnBytes = xmlConverter.convertToXML(bpmnModel, "utf-8");
		ByteArrayInputStream in = new ByteArrayInputStream(bpmnBytes);
		String filename = fileName + ".bpmn20.xml";
		// The name passes through resolveInDir, so a key that resolves outside the export folder
		// throws IllegalArgumentException before anything is written.
		File targetFile = resolveInDir(filePath, filename);
		if (!targetFile.exists()) {
			targetFile.createNewFile();
		}
		// FileOutputStream truncates an existing file, so a second definition with the same key
		// overwrites the first one's BPMN file.
		FileOutputStream fos = new FileOutputStream(targetFile);
		byte b[] = new byte[1024];// Temporary byte array
		int len = -1;
		while ((len = in.read(b, 0, 1024)) != -1) {
			fos.write(b, 0, len);
		}
		fos.flush();
		fos.close();
	}

	/**
	 * Create a configuration file
	 * 
	 * @param filePath
	 * @param fileName
	 * @param listmap
	 */
	private void newPropertiesFile(String filePath, String fileName, Map listmap) throws Exception {
		// Null or empty attributes produce no file at all, rather than an empty properties file.
		if (listmap == null || listmap.size() == 0) {
			return;
		}
		Properties properties = new Properties();
		Iterator it = listmap.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			Object value = listmap.get(key);
			// Properties.store casts each key and value to String, so every attribute entry must
			// be a String or the write fails with ClassCastException.
			properties.put(key, value);
		}

		File propertiesFile = null;
		if (properties.size() > 0) {
			String propertiesFilename = fileName + ".properties";
			// The properties name is checked by resolveInDir in the same way as the BPMN file
			// name.
			propertiesFile = resolveInDir(filePath, propertiesFilename);
			if (!propertiesFile.exists()) {
				propertiesFile.createNewFile();
			}
			FileOutputStream properfos = new FileOutputStream(propertiesFile);
			try {
				// The file name is written as the header comment line of the properties file.
				properties.store(properfos, propertiesFilename);
			} finally {
				properfos.close();
			}
		}

	}

	/**
	 * Resolve a file name within the given directory
	 * 
	 * @param filePath
	 * @param filename
	 */
	private File resolveInDir(String filePath, String filename) throws IOException {
		// Both paths are canonicalised, so ".." segments and symbolic links are resolved before
		// the paths are compared.
		File base = new File(filePath).getCanonicalFile();
		File target = new File(filePath + "/" + filename).getCanonicalFile();
		// A name that resolves to the folder itself, or to anywhere outside it, is rejected. With
		// folder /d/123, the name "../x.xml" resolves to /d/x.xml, which does not start with
		// /d/123, so it throws.
		if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
			throw new IllegalArgumentException("Invalid file name: " + filename);
		}
		return target;
	}

	public Object getModel() {
		return null;
	}

}
