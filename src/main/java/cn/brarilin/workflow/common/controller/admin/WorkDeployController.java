/*
 * Deploys BPMN process definitions to the Activiti engine from an uploaded zip archive and removes
 * them again. uploadFile saves the first uploaded file to a temp file and unzips it into a fresh
 * directory under the web application's /download/ folder. It makes one deployment per extracted
 * .xml file, tagged with the organisation id as tenant, and collects task attribute entries from a
 * matching .properties file keyed by deployment id. Once all files are deployed, it looks up each
 * deployment's process definition, saves its attributes through WorkTaskAttributeService and
 * renders a summary of the definitions as JSON.
 */
package cn.brarilin.workflow.common.controller.admin;

import cn.brarilin.system.util.FileUtil;
import cn.brarilin.system.util.FileZipUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.RequestContext;
import cn.brarilin.workflow.activimpl.utils.WorkUtils;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.service.WorkTaskAttributeService;
import cn.brarilin.workflow.common.util.ResponseUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/workflow/deploy")
public class WorkDeployController {
	@Autowired
	private RepositoryService repositoryService;
	@Autowired
	private UserAndOrgDependentService userAndOrgDependentService;
	@Autowired
	private WorkTaskAttributeService workTaskAttributeService;

	/**
	 * uploadFile does not use these fields, because its parameter fileArr and its local
	 * fileNameArr shadow the first two. Only the accessors at the end of the class read or write
	 * them.
	 */
	private File[] fileArr;
	private String[] fileNameArr;
	private String[] fileContentTypeArr;

	@RequestMapping("/uploadFile")
	public void uploadFile(HttpServletRequest request, HttpServletResponse response, 
			@RequestParam(value = "resultsOrgId", defaultValue = "-1", required = true) String orgUnitId,
			@RequestParam(value = "file", defaultValue = "-1", required = true) MultipartFile[] fileArr
	) throws Exception {
		// An empty id falls back to -1, the same value the request parameter defaults to, so
		// deployments are tagged -1 when no organisation is given.
		if (StringUtil.isEmpty(orgUnitId)) {
			orgUnitId = "-1";
		}
		File upfile = File.createTempFile("deploy", ".zip");
		// Only the first uploaded file is read; any further files in the array are ignored.
		fileArr[0].transferTo(upfile);
		String fileNameArr = fileArr[0].getOriginalFilename();
		FileUtil.getFileExtName(fileNameArr);
		DeploymentBuilder deploymentBuilder = null;
		List<String> depIds = new ArrayList<String>();
		List<Map> attListMap = new ArrayList<Map>();
		String tempDir = RequestContext.getContext().getSession().getServletContext().getRealPath("/download/");
		// Appending the current time in milliseconds gives each upload its own extraction
		// directory, so files from different uploads are kept apart.
		File fileDir = new File(tempDir + new Date().getTime());
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
		FileZipUtil.unZip(upfile.getPath(), fileDir.getPath());
		File[] files = fileDir.listFiles();
		if (files.length > 0) {
			// Only entries directly inside the extraction directory are examined, and only those
			// with an xml extension are deployed. Each becomes a separate deployment, and its id
			// is kept in depIds for the second pass below.
			for (File file : files) {
				String typeFix = FileUtil.getFileExtName(file.getName());
				if ("xml".equalsIgnoreCase(typeFix)) {
					deploymentBuilder = getDeployBuilder(file, file.getName());
					deploymentBuilder.tenantId(orgUnitId);
					Deployment deployment = deploymentBuilder.name(file.getName()).deploy();
					depIds.add(deployment.getId());
					// For process.bpmn20.xml the attributes are read from process.properties in
					// the same directory.
					File propertiesFile = new File(file.getPath().replace(".bpmn20.xml", ".properties"));
					if (propertiesFile.exists()) {
						Properties properties = new Properties();
						try (FileInputStream propertiesInput = new FileInputStream(propertiesFile)) {
							properties.load(propertiesInput);
						}
						Iterator it = properties.keySet().iterator();
						while (it.hasNext()) {
							// Each key has the form taskDefKey&&action and its value is the state.
							// For example, usertask1&&submit=1 becomes TAKS_DEF_KEY usertask1,
							// ACTION submit, STATE 1. A key without && throws on the second index,
							// and the exception leaves uploadFile after the earlier deployments
							// have already been made.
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
		List definitions = new ArrayList();
		List<Map> attMap = new ArrayList<>();
		// Attributes are matched back to deployments by DEPLOYMENT_ID only after every file is
		// deployed, so each process definition receives just the entries from its own properties
		// file.
		for (String depId : depIds) {
			attMap = new ArrayList<>();
			// getDeployBuilder adds one BPMN model per deployment, so this query is expected to
			// yield one process definition.
			ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery()
					.deploymentId(depId).singleResult();
			for (Map amap : attListMap) {
				if (amap.get("DEPLOYMENT_ID").equals(depId)) {
					attMap.add(amap);
				}
			}
			if (attMap.size() > 0) {
				// The attributes are stored under the organisation id of the current request,
				// which can differ from orgUnitId, the tenant used for the deployment.
				workTaskAttributeService.sava(processDefinition.getId(), attMap, userAndOrgDependentService.getCurrentOrgId(request));
			}
			Map pdMap = new HashMap();
			pdMap.put("key", processDefinition.getKey());
			pdMap.put("name", processDefinition.getName());
			pdMap.put("version", processDefinition.getVersion());
			pdMap.put("deploymentId", processDefinition.getDeploymentId());
			pdMap.put("deploymentTenantId", orgUnitId);
			pdMap.put("processDefinitionId", processDefinition.getId());
			definitions.add(pdMap);
		}

		ResultForJson result = new ResultForJson();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("processDefinition", definitions);
		map.put("resultsOrgId", orgUnitId);
		result.data = map;
		ResponseUtils.renderJson(response, result);
	}

	@RequestMapping("/delDeployment")
	public void delDeployment(HttpServletRequest request, HttpServletResponse response, 
			@RequestParam(value = "deploymentId", defaultValue = "", required = true) String deploymentId,
			@RequestParam(value = "processDefinitionId", defaultValue = "", required = true) String processDefinitionId) {
		// The engine deployment and the task attributes stored for the process definition are
		// removed in two separate calls, and the response echoes both ids back.
		repositoryService.deleteDeployment(deploymentId);
		workTaskAttributeService.deleteTaskAtt(processDefinitionId);
		ResultForJson result = new ResultForJson();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("deploymentId", deploymentId);
		map.put("processDefinitionId", processDefinitionId);
		result.data = map;
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * Builds a deployment for one BPMN file. It reads the file as UTF-8 text and writes it out
	 * again, parses the written file into a BpmnModel, lets WorkUtils.addEvenLister change the
	 * model, and registers the model under fileName as the resource name.
	 */
	private DeploymentBuilder getDeployBuilder(File upfile, String fileName) throws Exception {
		DeploymentBuilder deploymentBuilder = repositoryService.createDeployment();
		// 替换成bpmn20.xml，创建File对象，将源文件写入到新文件
		InputStreamReader read = new InputStreamReader(new FileInputStream(upfile), "UTF-8");
		BufferedReader br = new BufferedReader(read);
		StringBuffer sb = new StringBuffer();
		String line = "";
		while ((line = br.readLine()) != null) {// 使用readLine方法，一次读一行
			sb.append(line).append("\n");
		}
		if (br != null) {
			br.close();
		}
		// The target path differs from the source only when it contains .tmp, which is replaced by
		// .bpmn20.xml. Otherwise the file is rewritten in place, with each line ending in a
		// newline.
		File file = new File(upfile.getAbsolutePath().replace(".tmp", ".bpmn20.xml"));
		FileUtil.writeToFile(file, sb.toString().getBytes("UTF-8"));
		BpmnModel bpmnModel;
		try (FileInputStream fileInput = new FileInputStream(file)) {
			// 将source读取到xtr中
			BpmnXMLConverter bpmnXMLConverter = new BpmnXMLConverter();
			XMLInputFactory xmlFactory = XMLInputFactory.newInstance();
			// uploaded XML must not resolve DTDs or external entities
			xmlFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xmlFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader reader = xmlFactory.createXMLStreamReader(fileInput);
			bpmnModel = bpmnXMLConverter.convertToBpmnModel(reader);
		}
		// Runs on the parsed model before it is added to the builder, so the deployed definition
		// includes whatever WorkUtils.addEvenLister changes.
		WorkUtils.addEvenLister(bpmnModel);
		deploymentBuilder.addBpmnModel(fileName, bpmnModel);
		return deploymentBuilder;
	}

	/**
	 * Returns the same array as getFileArr.
	 */
	public Object getModel() {
		return this.fileArr;
	}

	public File[] getFileArr() {
		return fileArr;
	}

	public void setFileArr(File[] fileArr) {
		this.fileArr = fileArr;
	}

	public String[] getFileNameArr() {
		return fileNameArr;
	}

	public void setFileNameArr(String[] fileNameArr) {
		this.fileNameArr = fileNameArr;
	}

	public String[] getFileContentTypeArr() {
		return fileContentTypeArr;
	}

	public void setFileContentTypeArr(String[] fileContentTypeArr) {
		this.fileContentTypeArr = fileContentTypeArr;
	}

}
