/*
 * Serves data for a process diagram viewer and its side panels. The layout and highlight endpoints
 * fetch Jackson nodes from WorkDiagramViewerService and return them as JSONP, writing the callback
 * name through safeCallback before the JSON. The business-key lookup resolves definition and
 * instance ids from a running instance or, failing that, from history. showWorkFlowUserInfo
 * combines the comment list for a business key with task user names resolved through
 * UserAndOrgDependentService, ordered by the PinYinUtil head characters of those names. Every
 * endpoint writes its result directly to the response.
 */
package cn.brarilin.workflow.common.controller.admin;

import cn.brarilin.system.util.PinYinUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkCommentService;
import cn.brarilin.workflow.common.service.WorkDiagramViewerService;
import cn.brarilin.workflow.common.util.ResponseUtils;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.ManagementService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.runtime.ProcessInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/workflow/diagram")
public class WorkDiagramViewerController {
	
	@Autowired
	ManagementService managementService;
	
	@Autowired
	private WorkDiagramViewerService workDiagramViewerService;
	@Autowired
	private WorkActionService workActionService;
	@Autowired
	private WorkCommentService workCommentService;
	@Autowired
	private UserAndOrgDependentService userAndOrgDependentService;

	/**
	 * Get the diagram node
	 * 
	 * @param response
	 *            the HttpServletResponse instance
	 * @param processDefinitionId
	 *            the process definition id
	 */
	@RequestMapping("/getDiagramLayoutByProcessDefId")
	public void getDiagramLayoutByProcessDefId(HttpServletRequest request, HttpServletResponse response, 
			@RequestParam(value = "processDefinitionId", defaultValue = "", required = true) String processDefinitionId,
			@RequestParam(value = "callback", defaultValue = "", required = true) String callback) {
		// Only the definition id is passed and the key argument is null, the reverse of the
		// key-based endpoint below.
		ObjectNode node = workDiagramViewerService.getDiagramNode(null, processDefinitionId);
		// For callback cb the body is cb({...}). An empty callback leaves only the parenthesised
		// JSON.
		ResponseUtils.renderText(response, safeCallback(callback) + "(" + node.toString() + ")");
	}

	/**
	 * Get the diagram node
	 * 
	 * @param response
	 *            the HttpServletResponse instance
	 * @param processDefinitionKey
	 *            the process definition key
	 */
	@RequestMapping("/getDiagramLayoutByProcessDefKey")
	public void getDiagramLayoutByProcessDefKey(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "processDefinitionKey", defaultValue = "", required = true) String processDefinitionKey,
			@RequestParam(value = "callback", defaultValue = "", required = true) String callback) {
		ObjectNode node = workDiagramViewerService.getDiagramNode(processDefinitionKey, null);
		ResponseUtils.renderText(response, safeCallback(callback) + "(" + node.toString() + ")");
	}

	@RequestMapping("/getProcessDefinitionIdAndInstanceIdByBusinessKey")
	public String getProcessDefinitionIdAndInstanceIdByBusinessKey(HttpServletRequest request, HttpServletResponse response,
			String processKey, String businessKey) {
		// processKey and businessKey are bound from request parameters of the same names.
		String instanceId = "";
		String definitionId = "";
		ProcessInstance processInstance = workActionService.findProcessInstanceByBusinessKey(processKey, businessKey);
		// With no running instance, the last entry of the historic instances for the business key
		// is used. When neither exists, both ids stay empty strings.
		if (processInstance == null) {
			List hislist = workActionService.findHistoricProcessInstanceByBusinessKey(processKey, businessKey);
			if (hislist.size() > 0) {
				HistoricProcessInstance historicProcessInstance = (HistoricProcessInstance) hislist.get(hislist.size() - 1);
				definitionId = historicProcessInstance.getProcessDefinitionId();
				instanceId = historicProcessInstance.getId();
			}
		} else {
			instanceId = processInstance.getId();
			definitionId = processInstance.getProcessDefinitionId();
		}
		Map<String, String> map = new HashMap<>();
		map.put("processDefinitionId", definitionId);
		map.put("processInstanceId", instanceId);
		ResultForJson result = new ResultForJson();
		result.data = map;
		ResponseUtils.renderJson(response, result);
		// The JSON has already been written, so no view name is returned.
		return null;
	}

	/**
	 * Get activity highlights
	 * 
	 * @param response
	 *            the HttpServletResponse instance
	 * @param processInstanceId
	 *            the process instance id
	 */
	@RequestMapping("/getHighlights")
	public void getHighlights(HttpServletRequest request, HttpServletResponse response, 
			@RequestParam(value = "processInstanceId", defaultValue = "", required = true) String processInstanceId,
			@RequestParam(value = "callback", defaultValue = "", required = true) String callback) {
		ObjectNode node = workDiagramViewerService.getHighlighted(processInstanceId);
		ResponseUtils.renderText(response, safeCallback(callback) + "(" + node.toString() + ")");
	}
	
	@RequestMapping("/showWorkFlowUserInfo")
	public void showWorkFlowUserInfo(HttpServletRequest request, HttpServletResponse response, 
			@RequestParam(value = "processInstanceId", defaultValue = "", required = true)String processInstanceId,
			@RequestParam(value = "businessKey", defaultValue = "", required = true) String businessKey, 
			@RequestParam(value = "workKey", defaultValue = "", required = true) String workKey) {
		Map<String, Object> map = new HashMap<>();
		List list = workCommentService.getComentList(workKey, businessKey);
		map.put("commentList", list);
		// The values of each returned map are treated as user ids and replaced with display names,
		// while the keys are kept.
		List<Map> userMap = workActionService.findTaskUser("", businessKey);
		List<Map> listMap = new ArrayList<>();
		for(Map um:userMap){
			Map newMap = new HashMap<>();
			Iterator it=um.keySet().iterator();
			while(it.hasNext()) {
				Object key = it.next();
				String value = (String)um.get(key);
				String userName = userAndOrgDependentService.getUserShowNameById(value);
				if (StringUtil.isEmpty(userName)) {
					Map staff = null;
					if (staff != null) {
						userName = (String) staff.get("NAME");
					}
				}
				newMap.put(key, userName);
				// newMap is added once per key of um, so a map with two keys appears twice in
				// listMap.
				listMap.add(newMap);
			}
		}
		// Sorts listMap in place by comparing the strings PinYinUtil.getPinYinHeadChar returns for
		// the names. For each position i, later entries are scanned from the end and swapped in
		// whenever theirs sorts lower. An entry's name is the value under the last key its
		// iterator yields, and entries with an empty name are never swapped.
		for(int i=0;i<listMap.size();i++){
			Map ilistmap=listMap.get(i);
			Iterator iit=ilistmap.keySet().iterator();
			String ikey = "";
			while(iit.hasNext()) {
				ikey = (String)iit.next();
			}
			String iname=(String)ilistmap.get(ikey);
			if(StringUtil.isEmpty(iname)){
				continue;
			}
			for(int j=listMap.size()-1;j>i;j--){
				Map jlistmap=listMap.get(j);
				Iterator jit=jlistmap.keySet().iterator();
				String jkey = "";
				while(jit.hasNext()) {
					jkey = (String) jit.next();
				}
				String jname = (String) listMap.get(j).get(jkey);
				if(StringUtil.isEmpty(jname)){
					continue;
				}
				if(PinYinUtil.getPinYinHeadChar(iname).compareTo(PinYinUtil.getPinYinHeadChar(jname))>0){
					// Position j receives a copy of the entry that was at i. iname is updated so
					// later comparisons use the name now at i: with head characters zs at i and ls
					// at j, the ls entry moves to i.
					Map imap=new HashMap<>();
					imap.putAll(listMap.get(i));
					listMap.set(i, listMap.get(j));
					listMap.set(j, imap);
					iname = jname;
				}
			}
		}
		map.put("userList",listMap);
		ResultForJson result = new ResultForJson();
		result.data = map;
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * Returns null and writes nothing to the response.
	 */
	@RequestMapping("/goback")
	public String goback(HttpServletRequest request, HttpServletResponse response) {
		return null;
	}

	/** Keeps only characters valid in a JavaScript callback name */
	private static String safeCallback(String callback) {
		// A null callback yields an empty prefix, the same as an empty one.
		if (callback == null) {
			return "";
		}
		// Removes every character other than letters, digits, underscore, dot and dollar, so
		// app.on_load(1); becomes app.on_load1.
		return callback.replaceAll("[^\\w.$]", "");
	}
}
