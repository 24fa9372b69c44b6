/*
 * Provides diagram data for a process definition or instance by handing requests to the activiti
 * diagram REST resources. getDiagramNode first finds a definition id when only a key is given,
 * then asks the layout resource. getHighlighted passes an instance id straight to the highlights
 * resource.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.common.service.WorkDiagramViewerService;

import org.activiti.engine.RepositoryService;
import org.activiti.rest.diagram.services.BaseProcessDefinitionDiagramLayoutResource;
import org.activiti.rest.diagram.services.ProcessInstanceHighlightsResource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * 流程图数据：布局与高亮由 activiti-diagram-rest 计算
 */
@Service
public class WorkDiagramViewerServiceImpl implements WorkDiagramViewerService {

	@Autowired
	private RepositoryService repositoryService;

	@Autowired
	private BaseProcessDefinitionDiagramLayoutResource diagramLayoutResource;

	@Autowired
	private ProcessInstanceHighlightsResource highlightsResource;

	/**
	 * 调用方或传流程定义key（第一个参数），或传流程定义id（第二个参数）；按key时取最新版本
	 */
	@Override
	public ObjectNode getDiagramNode(String processDefinitionKey, String processDefinitionId) {
		// A blank id means the key is used. The latest-version query returns the newest definition
		// for that key, and get(0) throws IndexOutOfBoundsException when no definition has that
		// key.
		if (StringUtil.isBlank(processDefinitionId)) {
			processDefinitionId = repositoryService.createProcessDefinitionQuery()
					.processDefinitionKey(processDefinitionKey).latestVersion().list().get(0).getId();
		}
		// Only the definition id is passed; the first argument is left null.
		return diagramLayoutResource.getDiagramNode(null, processDefinitionId);
	}

	@Override
	public ObjectNode getHighlighted(String processInstanceId) {
		return highlightsResource.getHighlighted(processInstanceId);
	}

}
