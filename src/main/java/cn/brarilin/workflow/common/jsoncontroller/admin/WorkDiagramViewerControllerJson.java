package cn.brarilin.workflow.common.jsoncontroller.admin;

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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * <b>Project name: workflow-cn-parent</b><br>
 * <b>Class name: WorkDiagramViewerControllerJson</b><br>
 * <b>Description of Class:</b>
 * <p>
 * Set Actività 's Service class for flow layout diagram
 * </p>
 *
 */
@Controller
@RequestMapping("/workflow/diagram")
public class WorkDiagramViewerControllerJson {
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
     * <b>name of method: getDiagramLayoutByProcessDefId</b><br>
     * <b>Description of method:</b>
     * <p>
     * Under param processDefinitionId，to get layout map,do this in visiting details page.Pass the processDefinitionId of the workflow
     * </p>
     *
     * @param request
     * @param response
     * @param processDefinitionId
     * @param callback
     *            for JS
     */
    @RequestMapping("/getDiagramLayoutByProcessDefId")
    public void getDiagramLayoutByProcessDefId(HttpServletRequest request, HttpServletResponse response,
                    @RequestParam(value = "processDefinitionId", defaultValue = "", required = true) String processDefinitionId,
                    @RequestParam(value = "callback", defaultValue = "", required = true) String callback) {
        ObjectNode node = workDiagramViewerService.getDiagramNode(null, processDefinitionId);// no JS，just istead of json, if you input the function name of JS, it will get the JS
        // format
        ResponseUtils.renderText(response, safeCallback(callback) + "(" + node.toString() + ")");
    }

    /**
     * 
     * <b>name of method:getDiagramLayoutByProcessDefKey</b><br>
     * <b>Description of method:</b>
     * <p>
     * Under param processDefinitionKey ，to get layout map,This method is used for editing and printing. Under param processDefinitionId ，details，getDiagramLayoutByProcessDefId for printing
     * this method for printing
     * </p>
     * 
     * @param request
     * @param response
     * @param processDefinitionKey
     * @param callback
     */
    @RequestMapping("/getDiagramLayoutByProcessDefKey")
    public void getDiagramLayoutByProcessDefKey(HttpServletRequest request, HttpServletResponse response,
                    @RequestParam(value = "processDefinitionKey", defaultValue = "", required = true) String processDefinitionKey,
                    @RequestParam(value = "callback", defaultValue = "", required = true) String callback) {
        ObjectNode node = workDiagramViewerService.getDiagramNode(processDefinitionKey, null);
        ResponseUtils.renderText(response, safeCallback(callback) + "(" + node.toString() + ")");

    }

    /**
     * <b>name of method:getProcessDefinitionIdAndInstanceIdByBusinessKey</b><br>
     * <b>Description of method:</b>
     * <p>
     * Under the condition of processDefinitionkey, and business key，to get the map for rendering
     * </p>
     *
     * @param request
     * @param response
     * @param paramMap
     *            map tomap for rendering，instanced processId and processId of the instance and flow
     * @return
     */
    @RequestMapping(value = "/getProcessDefinitionIdAndInstanceIdByBusinessKey", consumes = "application/json")
    public String getProcessDefinitionIdAndInstanceIdByBusinessKey(HttpServletRequest request,
                    HttpServletResponse response, @RequestBody Map paramMap) {
        String businessKey = (String) paramMap.get("businessKey");
        String processKey = (String) paramMap.get("processKey");
        String instanceId = "";
        String definitionId = "";
        String processDefinitionName = "";
        // query the flow by the businesskey
        ProcessInstance processInstance = workActionService.findProcessInstanceByBusinessKey(processKey, businessKey);
        if (null == processInstance) {
            // If it is not still in the flow, continue to query content in the historical flow under the key
            List hislist = workActionService.findHistoricProcessInstanceByBusinessKey(processKey, businessKey);
            // In principle, multiple instances will be found at this step, but only the latest one will be displayed here.
            if (hislist.size() > 0) {
                HistoricProcessInstance historicProcessInstance = (HistoricProcessInstance) hislist.get(hislist.size()
                                - 1);

                definitionId = historicProcessInstance.getProcessDefinitionId();
                instanceId = historicProcessInstance.getId();
            }
        } else {
            instanceId = processInstance.getId();
            definitionId = processInstance.getProcessDefinitionId();
            processDefinitionName = processInstance.getProcessDefinitionName();
        }
        Map<String, String> map = new HashMap<>();
        map.put("processDefinitionId", definitionId);
        map.put("processInstanceId", instanceId);
        map.put("processDefinitionName", processDefinitionName);
        ResultForJson result = new ResultForJson();
        result.data = map;
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * <b>name of method:getHighlights</b><br>
     * <b>Description of method:</b>
     * <p>
     * Renders all to be rendered by processInstanceId
     * </p>
     *
     * @param request
     * @param response
     * @param processInstanceId
     * @param callback
     */
    @RequestMapping("/getHighlights")
    public void getHighlights(HttpServletRequest request, HttpServletResponse response,
                    @RequestParam(value = "processInstanceId", defaultValue = "", required = true) String processInstanceId,
                    @RequestParam(value = "callback", defaultValue = "", required = true) String callback) {
        ObjectNode node = workDiagramViewerService.getHighlighted(processInstanceId);
        ResponseUtils.renderText(response, safeCallback(callback) + "(" + node.toString() + ")");
    }

    /**
     * <b>name of method:showWorkFlowUserInfo</b><br>
     * <b>Description of method:</b>
     * <p>
     * Returns the comment list and the task users of the flow, users sorted by pinyin initials
     * </p>
     *
     * @param request
     * @param response
     * @param processInstanceId
     *            through processInstanceId to get the mark,get the current instance
     * @param businessKey
     *            business Key
     * @param workKey
     *            workflow key
     */
    @RequestMapping("/showWorkFlowUserInfo")
    public void showWorkFlowUserInfo(HttpServletRequest request, HttpServletResponse response,
                    @RequestParam(value = "processInstanceId", defaultValue = "", required = true) String processInstanceId,
                    @RequestParam(value = "businessKey", defaultValue = "", required = true) String businessKey,
                    @RequestParam(value = "workKey", defaultValue = "", required = true) String workKey) {
        Map<String, Object> map = new HashMap<>();
        List list = workCommentService.getComentList(workKey, businessKey);
        map.put("commentList", list);
        List<Map> userMap = workActionService.findTaskUser("", businessKey);
        List<Map> listMap = new ArrayList<>();
        for (Map um : userMap) {
            Map newMap = new HashMap();
            Iterator it = um.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                String value = (String) um.get(key);
                String userName = userAndOrgDependentService.getUserShowNameById(value);
                if (StringUtil.isEmpty(userName)) {
                    Map staff = null;
                    if (null != staff) {
                        userName = (String) staff.get("NAME");
                    }
                }
                newMap.put(key, userName);
                listMap.add(newMap);
            }
        }
        for (int i = 0; i < listMap.size(); i++) {
            Map ilistmap = listMap.get(i);
            Iterator iit = ilistmap.keySet().iterator();
            String ikey = "";
            while (iit.hasNext()) {
                ikey = (String) iit.next();
            }
            String iname = (String) ilistmap.get(ikey);
            if (StringUtil.isEmpty(iname)) {
                continue;
            }
            for (int j = listMap.size() - 1; j > i; j--) {
                Map jlistmap = listMap.get(j);
                Iterator jit = jlistmap.keySet().iterator();
                String jkey = "";
                while (jit.hasNext()) {
                    jkey = (String) jit.next();
                }
                String jname = (String) listMap.get(j).get(jkey);
                if (StringUtil.isEmpty(jname)) {
                    continue;
                }
                if (PinYinUtil.getPinYinHeadChar(iname).compareTo(PinYinUtil.getPinYinHeadChar(jname)) > 0) {
                    Map imap = new HashMap();
                    imap.putAll(listMap.get(i));
                    listMap.set(i, listMap.get(j));
                    listMap.set(j, imap);
                    // position i now holds the swapped-in name
                    iname = jname;
                }
            }
        }

        map.put("userList", listMap);
        ResultForJson result = new ResultForJson();
        result.data = map;
        ResponseUtils.renderJson(response, result);
    }

    private static String safeCallback(String callback) {
        if (callback != null && callback.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*")) {
            return callback;
        }
        return "";
    }

    @RequestMapping("/goback")
    public String goback(HttpServletRequest request, HttpServletResponse response) {
        return null;
    }

}
