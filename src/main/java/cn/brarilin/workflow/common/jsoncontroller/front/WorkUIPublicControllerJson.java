/*
 * Serves the JSON endpoints under /workflowui/public that a workflow front end uses to list
 * pending and finished approval tasks, list sub-tasks, approve or refuse in batches, look up
 * next-step users and read module and flow lists. Most list handlers follow one path: read filters
 * from the request body, resolve the user from the request, query WorkDoTaskService, then turn
 * each TaskParam into a row map. Building a row parses the JSON kept in the task description into
 * a variables map, fills in missing applicant names, and expands the quick-menu templates from
 * WorkCache with those variables. Handlers write the result straight to the response through
 * ResponseUtils.renderJson, or renderToOutput for two of them, and return null. The controller
 * holds no state of its own beyond the injected services, and each row gets its own variables map.
 */
package cn.brarilin.workflow.common.jsoncontroller.front;

import cn.brarilin.system.controller.BaseController;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.Result;
import cn.brarilin.system.web.ServletUtil;
import cn.brarilin.workflow.activimpl.param.TaskParam;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.activimpl.utils.WorkFlowConfigListener;
import cn.brarilin.workflow.activimpl.utils.WorkUtils;
import cn.brarilin.workflow.activimpl.utils.WorkVariable;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkCommentService;
import cn.brarilin.workflow.common.service.WorkConfigModuleFlowService;
import cn.brarilin.workflow.common.service.WorkConfigModuleService;
import cn.brarilin.workflow.common.service.WorkDoTaskService;
import cn.brarilin.workflow.common.service.WorkProcessCoreService;
import cn.brarilin.workflow.common.service.WorkProcessDefintionService;
import cn.brarilin.workflow.common.service.WorkService;
import cn.brarilin.workflow.common.util.ResponseUtils;
import cn.brarilin.workflow.common.util.WorkFlowUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.task.TaskDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Requests to this controller are answered by writing JSON into the servlet response, so no view
 * name is ever returned.
 */
@Controller
@RequestMapping(value = "/workflowui/public")
public class WorkUIPublicControllerJson extends BaseController {

    /**
     * Supplies the activities a task can go back to, read by showHistoryActivities.
     */
    @Autowired
    private WorkProcessCoreService workProcessCoreService;
    /**
     * Runs approvals and refusals and resolves the current and next users of a process.
     */
    @Autowired
    private WorkActionService workActionService;
    @Autowired
    private WorkCommentService workCommentService;
    /**
     * Source of every to-do, finished and sub-task list used below, and of sub-task deletion.
     */
    @Autowired
    private WorkDoTaskService workDoTaskService;
    @Autowired
    private WorkProcessDefintionService workProcessDefintionService;
    /**
     * Resolves the current user id and org id from the request and turns user ids into display
     * names or user records.
     */
    @Autowired
    private UserAndOrgDependentService userAndOrgDependentService;
    /**
     * Supplies the module list for getWorkModuleList.
     */
    @Autowired
    private WorkConfigModuleService workConfigModuleService;
    /**
     * Supplies module flow lists, filtered either by module id or by module type.
     */
    @Autowired
    private WorkConfigModuleFlowService workConfigModuleFlowService;
    @Autowired
    WorkService workService;

    /**
     * Only JSON bodies are accepted here. The reply echoes the ids that were actually used for the
     * lookup, so an omitted id comes back as "-1".
     */
    @RequestMapping(value = "/getAuthLog", consumes = "application/json")
    public void showActComments(@RequestBody Map paramMap, HttpServletRequest request, HttpServletResponse response) {
        String businessId = (String) paramMap.get("businessId");
        String processKey = (String) paramMap.get("processKey");
        // A missing id becomes "-1" so that getComentList always gets a non-null string. A blank
        // but present id is passed through as it is.
        if (businessId == null) {
            businessId = "-1";
        } if (processKey == null) {
            processKey = "-1";
        }
        List list = workCommentService.getComentList(processKey, businessId);
        ResultForJson result=new ResultForJson();
        Map<String,Object> map=new HashMap<>();
        map.put("logList",list);
        map.put("businessId",businessId);
        map.put("processKey",processKey);
        // The map is assigned straight to the data field of ResultForJson rather than passed to
        // the constructor used by the other handlers.
        result.data=map;
        ResponseUtils.renderJson(response, result);
    }

    /**
     * When the request yields no user id, nothing at all is written to the response and the
     * handler just returns null.
     */
    @RequestMapping(value = "/getAllTodos")
    public String getAllTodos(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response)
        throws Exception {
    	// This runs before any value is read, so any change dealPageInfoParam makes to the map is
    	// seen by later code; getCurrentUserTodoInfos itself gets only the user id.
    	dealPageInfoParam(map);
    	String userId = userAndOrgDependentService.getCurrentUserId(request);
    	if(StringUtil.isNotBlank(userId)) {
    		List todoList = workDoTaskService.getCurrentUserTodoInfos(userId);
    		ResultForJson resultForJson = new ResultForJson(todoList);
    		ResponseUtils.renderJson(response, resultForJson);
    	}
        return null;
    }

    /**
     * Same shape as getAllTodos, except that the map is not passed to dealPageInfoParam. An
     * unresolved user gets an empty response body.
     */
    @RequestMapping(value = "/getAuthListGroup")
    public String getAuthListGroup(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response)
        throws Exception {
    	String userId = userAndOrgDependentService.getCurrentUserId(request);
    	if(StringUtil.isNotBlank(userId)) {
    		List todoList = workDoTaskService.getAuthListGroup(userId);
    		ResultForJson resultForJson = new ResultForJson(todoList);
    		ResponseUtils.renderJson(response, resultForJson);
    	}
        return null;
    }

    /**
     * Grouped list of finished approvals for the current user. As with getAuthListGroup, a blank
     * user id leads to no output.
     */
    @RequestMapping(value = "/getEndAuthListGroup")
    public String getEndAuthListGroup(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response)
        throws Exception {
    	String userId = userAndOrgDependentService.getCurrentUserId(request);
    	if(StringUtil.isNotBlank(userId)) {
    		List todoList = workDoTaskService.getEndAuthListGroup(userId);
    		ResultForJson resultForJson = new ResultForJson(todoList);
    		ResponseUtils.renderJson(response, resultForJson);
    	}
        return null;
    }

    /**
     * Pending list for a single processKey. It chooses between the batch-option query and the
     * normal query, then builds one row per task with form links and flags taken from the
     * quick-menu config. Unlike showAuthPendingPageInfo, it also returns sub-task ids, counts and
     * a sub-task status label.
     */
    @RequestMapping(value = "/showAuthPendingPageInfoNew")
    public String showAuthPendingPageInfoNew(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
        dealPageInfoParam(map);
        String batchOption = (String) map.get("batchOption");
        String processKey = (String) map.get("processKey");
        String title = (String) map.get("TITLE");
        String time = (String) map.get("time");
        Date beginTime = null;
        Date endTime = null;
        // The date filter is applied only when both time1 and time2 are present and non-empty. If
        // either one is missing, both bounds stay null.
        if ((String) map.get("time1") != null && (String) map.get("time2") != null
            && !"".equals(map.get("time1")) && !"".equals(map.get("time2"))) {
            beginTime = DateUtil.parasDate((String) map.get("time1"));
            // The end bound is moved forward with DateUtil.addDay(...,1), so the upper limit lies
            // one day past the given time2 and tasks from that last day stay inside the range.
            endTime = DateUtil.addDay(DateUtil.parasDate((String) map.get("time2")), 1);
        }
        String createId = (String) map.get("createId");
        String userId = userAndOrgDependentService.getCurrentUserId(request);
        List<TaskParam> authList = null;
        // Only the exact string "TRUE" selects the batch query. "true" or any other value falls
        // back to queryWaitingTaskNew.
        if (StringUtil.isNotEmpty(batchOption) && "TRUE".equals(batchOption)) {
            authList = workDoTaskService.queryWaitingTaskByBatchOptionNew(processKey, userId, title, beginTime, endTime,
                createId, null);
        } else {
            authList = workDoTaskService.queryWaitingTaskNew(processKey, userId, title, beginTime, endTime, createId,
                null);
        }
        List showList = new ArrayList();
        Map returnData = new HashMap();
        // List-level settings are looked up by the requested processKey, while each row below
        // looks up its menu by the task's own workKey. The two can differ.
        WorkFlowQuickMenuParam menuFromWorkKey = WorkCache.getWorkFlowQuickMenu(processKey);
        if (menuFromWorkKey != null) {
            returnData.put("approvelListDynamicParams",
                WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("approvelListDynamic")));
            returnData.put("haveApprovedListDynamicParams",
                WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("haveApprovedListDynamic")));
            returnData.put("customJsonParameter",
                WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("customJsonParameter")));
            returnData.put("title", menuFromWorkKey.getTitle());
        }
        returnData.put("workKey", processKey);
        for (TaskParam param : authList) {
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(param.getWorkKey());
            Map pm = new HashMap();
            String description = param.getDescription();
            // The description is expected to hold a JSON object wrapped in one outer pair of
            // characters, and substring drops the first and last of them. For example,
            // [{"applyUser":"u1"}] becomes {"applyUser":"u1"}. An empty description is replaced by
            // "[{}]", which parses to an empty map, and any description must be at least two
            // characters long for substring to succeed.
            if (StringUtil.isEmpty(description))
                description = "[{}]";
            Map variables = JsonUtil
                .getMapByJsonString(description.substring(1, description.length() - 1));

            pm.put("businessKey", param.getBusinessKey());
            pm.put("workKey", param.getWorkKey());
            String taskId = param.getId();
            Integer revision = param.getRevision();
            String executionId = param.getExecutionId();
            String processInstanceId = param.getProcessInstanceId();
            String processDefinitionId = param.getProcessDefinitionId();

            String parentTaskId = param.getParentTaskId();
            Integer suspensionState = param.getSuspensionState();
            String owner = param.getOwner(); // userId
            String category = param.getCategory();
            // These counts are plain ints, so they are unboxed here and always appear in the row
            // as numbers.
            int subTaskInprocessCount = param.getSubTaskInprocessCount();
            int subTaskCompletedCount = param.getSubTaskCompletedCount();

            pm.put("taskId", taskId);
            pm.put("executionId", executionId);
            pm.put("processInstanceId", processInstanceId);
            pm.put("processDefinitionId", processDefinitionId);

            pm.put("parentTaskId", parentTaskId);
            pm.put("suspensionState", suspensionState);
            pm.put("category", category);
            pm.put("subTaskInprocessCount", subTaskInprocessCount);
            pm.put("subTaskCompletedCount", subTaskCompletedCount);

            // The label depends on both counts. With 2 in process and 1 completed, the row gets
            // "(领导审核中)", meaning leaders are reviewing. With 0 in process and 3 completed, it gets
            // "(所有领导均以审批完成)", meaning all leaders have finished. With 0 and 0, or with negative
            // counts, it stays empty.
            String subTaskStatus = "";
            if (subTaskInprocessCount == 0) {
                if ((subTaskCompletedCount == 0) || (!(subTaskCompletedCount > 0))) {
                } else {
                    subTaskStatus = "(所有领导均以审批完成)";
                }
            } else {
                if (subTaskInprocessCount > 0) {
                    subTaskStatus = "(领导审核中)";
                }
            }


            // The label is stored in variables rather than in the row, so it reaches the client
            // only through templates expanded below, such as the menu title or the system message.
            variables.put("subTaskStatus", subTaskStatus);

            // applyUser holds the starter's user id; APPLY_USER holds a display name when the
            // description has one.
            String startUserId = (String) variables.get("applyUser");// userId
            pm.put("startUser", startUserId);
            // displayName
            String fromUserName = (String) variables.get("APPLY_USER");
            // When the description has no display name, one is looked up by user id and written
            // back into variables. That makes the name available to every template expanded later
            // for this row.
            if (StringUtil.isEmpty(fromUserName)) {
                fromUserName = userAndOrgDependentService.getUserShowNameById(startUserId);
                variables.put("APPLY_USER", fromUserName);
            }
            pm.put("APPLY_USER", fromUserName);
            pm.put("time", param.getCreateTime());
            // Sub-tasks of category custom.add.user.subtask (matched ignoring case) take their
            // form template from the menu's auth page. Other tasks prefer their own form key and
            // fall back to the auth page. With no menu and no form key, the template is "" before
            // expansion.
            if ("custom.add.user.subtask".equalsIgnoreCase(param.getCategory())) {
                pm.put("formKey", WorkUtils.getFormKey(
                    WorkUtils.replaceParam(StringUtil.isBlank(null) ? (menu == null ? "" : menu.getAuthPage()) : param
                        .getFormKey(), variables)));
            } else {
                pm.put("formKey", WorkUtils.getFormKey(
                    WorkUtils.replaceParam(StringUtil.isBlank(param.getFormKey()) ? (menu == null ? "" : menu
                        .getAuthPage()) : param.getFormKey(), variables)));
            }

            // Builds the per-row system message from the menu config and the filled variables,
            // including the sub-task label added above.
            pm.put("flowMsgMap", WorkFlowUtil.getWorkFlowSystemMessage(menu, variables));

            pm.put("html", menu == null ? "" : WorkUtils.replaceParam(menu.getTitle(), variables));
            // Both flags are read from WorkCache by process definition id and task definition key,
            // so tasks at the same node of the same definition get the same values.
            pm.put("status",
                WorkCache.getBatchApproval(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            pm.put("isJointly",
                WorkCache.isJointly(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            // taskName and taskKey come from the description's variables, not from TaskParam
            // fields, so a task whose description lacks them gets null values.
            pm.put("taskName", variables.get("TASK_DEF_NAME"));
            pm.put("taskKey", variables.get("TASK_DEF_KEY"));
            showList.add(pm);
        }

        returnData.put("toDoList", showList);
        ResultForJson result=new ResultForJson(returnData);
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * Pending list across several process keys, for the current user or for another user named in
     * the request. The row layout matches showAuthPendingPageInfoNew, but no list-level menu
     * settings are returned because there is no single key to look them up by.
     */
    @RequestMapping(value = "/showAuthPendingPageInfoOdKeys")
    public String showAuthPendingPageInfoOdKeys(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
        dealPageInfoParam(map);
        String batchOption = (String) map.get("batchOption");
        List<String> processKeys = (ArrayList) map.get("processKeys");
        // A missing or empty processKeys list ends the request early with an empty ResultForJson,
        // before any user lookup or query.
        if (processKeys == null || processKeys.size() == 0) {
            ResultForJson result=new ResultForJson();
            ResponseUtils.renderJson(response, result);
            return null;
        }
        String title = (String) map.get("TITLE");
        String time = (String) map.get("time");
        Date beginTime = null;
        Date endTime = null;
        if ((String) map.get("time1") != null && (String) map.get("time2") != null
            && !"".equals(map.get("time1")) && !"".equals(map.get("time2"))) {
            beginTime = DateUtil.parasDate((String) map.get("time1"));
            endTime = DateUtil.addDay(DateUtil.parasDate((String) map.get("time2")), 1);
        }
        String createId = (String) map.get("createId");
        String userId = userAndOrgDependentService.getCurrentUserId(request);
        // A non-blank otherUserId replaces the current user, so the query runs for the named user
        // instead.
        String otherUserId = (String) map.get("otherUserId");
        if (StringUtil.isNotBlank(otherUserId)) {
            userId = otherUserId;
        }

        List<TaskParam> authList = null;
        if (StringUtil.isNotEmpty(batchOption) && "TRUE".equals(batchOption)) {
            // The keys are handed to the service as a String array; the batch-or-normal choice is
            // the same exact "TRUE" test as in the single-key handler.
            authList = workDoTaskService.queryWaitingTaskByBatchOptionOdKeys(processKeys.toArray(new String[0]), userId, title, beginTime, endTime,
                createId, null);
        } else {
            authList = workDoTaskService.queryWaitingTaskOdKeys(processKeys.toArray(new String[0]), userId, title, beginTime, endTime, createId, null);
        }
        List showList = new ArrayList();
        Map returnData = new HashMap();
        for (TaskParam param : authList) {
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(param.getWorkKey());
            Map pm = new HashMap();
            String description = param.getDescription();
            // Same unwrapping as the other handlers: the first and last characters of the
            // description are dropped before JSON parsing, and an empty description yields an
            // empty variables map.
            if (StringUtil.isEmpty(description))
                description = "[{}]";
            Map variables = JsonUtil
                .getMapByJsonString(description.substring(1, description.length() - 1));

            pm.put("businessKey", param.getBusinessKey());
            pm.put("workKey", param.getWorkKey());
            String taskId = param.getId();
            Integer revision = param.getRevision();
            String executionId = param.getExecutionId();
            String processInstanceId = param.getProcessInstanceId();
            String processDefinitionId = param.getProcessDefinitionId();

            String parentTaskId = param.getParentTaskId();
            Integer suspensionState = param.getSuspensionState();
            String owner = param.getOwner(); // userId
            String category = param.getCategory();
            int subTaskInprocessCount = param.getSubTaskInprocessCount();
            int subTaskCompletedCount = param.getSubTaskCompletedCount();

            pm.put("taskId", taskId);
            pm.put("executionId", executionId);
            pm.put("processInstanceId", processInstanceId);
            pm.put("processDefinitionId", processDefinitionId);

            pm.put("parentTaskId", parentTaskId);
            pm.put("suspensionState", suspensionState);
            pm.put("category", category);
            pm.put("subTaskInprocessCount", subTaskInprocessCount);
            pm.put("subTaskCompletedCount", subTaskCompletedCount);

            // Same rule as the single-key handler: a positive in-process count gives the reviewing
            // label, zero in process with a positive completed count gives the finished label, and
            // anything else gives "".
            String subTaskStatus = "";
            if (subTaskInprocessCount == 0) {
                if ((subTaskCompletedCount == 0) || (!(subTaskCompletedCount > 0))) {
                } else {
                    subTaskStatus = "(所有领导均以审批完成)";
                }
            } else {
                if (subTaskInprocessCount > 0) {
                    subTaskStatus = "(领导审核中)";
                }
            }


            variables.put("subTaskStatus", subTaskStatus);

            String startUserId = (String) variables.get("applyUser");// userId
            pm.put("startUser", startUserId);
            // displayName
            String fromUserName = (String) variables.get("APPLY_USER");
            if (StringUtil.isEmpty(fromUserName)) {
                fromUserName = userAndOrgDependentService.getUserShowNameById(startUserId);
                variables.put("APPLY_USER", fromUserName);
            }
            pm.put("APPLY_USER", fromUserName);
            pm.put("time", param.getCreateTime());
            // Custom added-user sub-tasks take their form template from the menu's auth page.
            // Other tasks use their own form key unless it is blank.
            if ("custom.add.user.subtask".equalsIgnoreCase(param.getCategory())) {
                pm.put("formKey", WorkUtils.getFormKey(
                    WorkUtils.replaceParam(StringUtil.isBlank(null) ? (menu == null ? "" : menu.getAuthPage()) : param
                        .getFormKey(), variables)));
            } else {
                pm.put("formKey", WorkUtils.getFormKey(
                    WorkUtils.replaceParam(StringUtil.isBlank(param.getFormKey()) ? (menu == null ? "" : menu
                        .getAuthPage()) : param.getFormKey(), variables)));
            }

            pm.put("flowMsgMap", WorkFlowUtil.getWorkFlowSystemMessage(menu, variables));

            pm.put("html", menu == null ? "" : WorkUtils.replaceParam(menu.getTitle(), variables));
            pm.put("status",
                WorkCache.getBatchApproval(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            pm.put("isJointly",
                WorkCache.isJointly(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            pm.put("taskName", variables.get("TASK_DEF_NAME"));
            pm.put("taskKey", variables.get("TASK_DEF_KEY"));
            showList.add(pm);
        }

        returnData.put("toDoList", showList);

        ResultForJson result=new ResultForJson(returnData);
        ResponseUtils.renderJson(response, result);
        return null;
    }

    // 待审批列表：showAuthPendingPageInfo
    @RequestMapping(value = "/showAuthPendingPageInfo")
    public String showAuthPendingPageInfo(@RequestBody Map map, HttpServletRequest request,
                                          HttpServletResponse response) {
        dealPageInfoParam(map);
        String batchOption = (String) map.get("batchOption");
        String processKey = (String) map.get("processKey");
        String title = (String) map.get("TITLE");
        String time = (String) map.get("time");
        Date beginTime = null;
        Date endTime = null;
        // As in the other pending lists, the date range is used only when both time1 and time2 are
        // non-empty, and time2 is moved forward one day.
        if ((String) map.get("time1") != null && (String) map.get("time2") != null
                && !"".equals(map.get("time1")) && !"".equals(map.get("time2"))) {
            beginTime = DateUtil.parasDate((String) map.get("time1"));
            endTime = DateUtil.addDay(DateUtil.parasDate((String) map.get("time2")), 1);
        }
        String createId = (String) map.get("createId");
        String userId = userAndOrgDependentService.getCurrentUserId(request);
        List<TaskParam> authList = null;
        // The batch query is used only for the exact value "TRUE"; a null or other value uses
        // queryWaitingTask.
        if (StringUtil.isNotEmpty(batchOption) && "TRUE".equals(batchOption)) {
            authList = workDoTaskService.queryWaitingTaskByBatchOption(processKey, userId, title, beginTime, endTime,
                    createId, null);
        } else {
            authList = workDoTaskService.queryWaitingTask(processKey, userId, title, beginTime, endTime,
                    createId, null);
        }
        List showList = new ArrayList();
        Map returnData = new HashMap();
        // Settings keyed by the requested processKey go onto the whole response once, not onto
        // each row.
        WorkFlowQuickMenuParam menuFromWorkKey = WorkCache.getWorkFlowQuickMenu(processKey);
        if (menuFromWorkKey != null) {
            returnData.put("approvelListDynamicParams",
                    WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("approvelListDynamic")));
            returnData.put("haveApprovedListDynamicParams",
                    WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("haveApprovedListDynamic")));
            returnData.put("customJsonParameter",
                    WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("customJsonParameter")));
            returnData.put("title", menuFromWorkKey.getTitle());
        }
        returnData.put("workKey", processKey);
        for (TaskParam param : authList) {
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(param.getWorkKey());
            Map pm = new HashMap();
            // Empty descriptions fall back to "[{}]", which parses to an empty variables map after
            // the outer characters are stripped.
            String description = param.getDescription();
            if (StringUtil.isEmpty(description))
                description = "[{}]";
            Map variables = JsonUtil
                    .getMapByJsonString(description.substring(1, description.length() - 1));
            pm.put("businessKey", param.getBusinessKey());
            pm.put("workKey", param.getWorkKey());
            String startUserId = (String) variables.get("applyUser");// userId
            pm.put("startUser", startUserId);
            // displayName
            String fromUserName = (String) variables.get("APPLY_USER");
            // The looked-up name is saved back into variables, because the formKey and html
            // templates below are expanded from that map.
            if (StringUtil.isEmpty(fromUserName)) {
                fromUserName = userAndOrgDependentService.getUserShowNameById(startUserId);
                variables.put("APPLY_USER", fromUserName);
            }
            pm.put("APPLY_USER", fromUserName);
            pm.put("time", param.getCreateTime());
            // Uses the task's own form key if it is not blank, otherwise the menu's auth page,
            // otherwise "". Placeholders are filled from variables before getFormKey is applied.
            pm.put("formKey", WorkUtils.getFormKey(
                    WorkUtils.replaceParam(StringUtil.isBlank(param.getFormKey()) ? (menu == null ? "" : menu
                            .getAuthPage()) : param.getFormKey(), variables)));
            pm.put("html", menu == null ? "" : WorkUtils.replaceParam(menu.getTitle(), variables));
            pm.put("status",
                    WorkCache.getBatchApproval(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            pm.put("isJointly",
                    WorkCache.isJointly(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            pm.put("taskName", variables.get("TASK_DEF_NAME"));
            pm.put("taskKey", variables.get("TASK_DEF_KEY"));
            showList.add(pm);
        }

        returnData.put("toDoList", showList);

        ResultForJson result=new ResultForJson(returnData);
        ResponseUtils.renderJson(response, result);
        return null;
    }

    // 已审批列表：showAuthEndPageInfo
    @RequestMapping(value = "/showAuthEndPageInfo")
    public String showAuthEndPageInfo(@RequestBody Map map, HttpServletRequest request,
                                      HttpServletResponse response) {
        dealPageInfoParam(map);
        String processKey = (String) map.get("processKey");
        String title = (String) map.get("TITLE");
        String time = (String) map.get("time");
        Date beginTime = null;
        Date endTime = null;
        // Either bound may be given alone. Only min sets a lower bound, and only max sets an upper
        // bound moved forward one day. A missing or empty time leaves both bounds null.
        if (StringUtil.isNotEmpty(time)) {
            // time is a JSON object with "min" and "max"
            Map timeMap = JsonUtil.getMapByJsonString(time);
            if (StringUtil.isNotEmpty(((String) timeMap.get("min")))) {
                beginTime = DateUtil.parasDate((String) timeMap.get("min"));
            }
            if (StringUtil.isNotEmpty(((String) timeMap.get("max")))) {
                endTime = DateUtil.addDay(DateUtil.parasDate((String) timeMap.get("max")), 1);
            }
        }
        String createId = (String) map.get("createId");
        String userId = userAndOrgDependentService.getCurrentUserId(request);
        String action = (String) map.get("action");
        List<TaskParam> authList = workDoTaskService.queryJoinTask(processKey, userId, title, beginTime, endTime,
                createId, action, null);
        List showList = new ArrayList();
        Map returnData = new HashMap();
        // These list-level keys are present only when a quick-menu entry exists for processKey.
        WorkFlowQuickMenuParam menuFromWorkKey = WorkCache.getWorkFlowQuickMenu(processKey);
        if (menuFromWorkKey != null) {
            returnData.put("approvelListDynamicParams",
                    WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("approvelListDynamic")));
            returnData.put("haveApprovedListDynamicParams",
                    WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("haveApprovedListDynamic")));
            returnData.put("customJsonParameter",
                    WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("customJsonParameter")));
            returnData.put("title", menuFromWorkKey.getTitle());
        }
        returnData.put("workKey", processKey);

        for (TaskParam param : authList) {
            Map pm = new HashMap();
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(param.getWorkKey());
            String description = param.getDescription();
            if (StringUtil.isEmpty(description))
                description = "[{}]";
            // The description is unwrapped and parsed the same way as in the pending lists; it
            // must have at least two characters.
            Map variables = JsonUtil
                    .getMapByJsonString(description.substring(1, description.length() - 1));
            // TASK_DEF_ID is added before any template is expanded, so the url and title templates
            // can refer to the task's definition key.
            variables.put("TASK_DEF_ID", param.getTaskDefinitionKey());
            String startUserId = (String) variables.get("applyUser");// userId
            pm.put("startUser", startUserId);
            // displayName
            String fromUserName = (String) variables.get("APPLY_USER");
            if (StringUtil.isEmpty(fromUserName)) {
                fromUserName = userAndOrgDependentService.getUserShowNameById(startUserId);
                variables.put("APPLY_USER", fromUserName);
            }
            pm.put("APPLY_USER", fromUserName);
            // Finished rows report the task's end time, where pending rows report its create time.
            pm.put("time", param.getEndTime());
            // The action shown for a row is read from variables under the task's own id, so the
            // description must carry an entry keyed by that id; otherwise the value is null.
            pm.put("action", variables.get(param.getId()));
            pm.put("workKey", param.getWorkKey());
            // Finished rows link to the menu's detail "url" template, not to the task form key,
            // and get "" when no menu entry exists for the row's workKey.
            pm.put("formKey", menu == null ? "" : WorkUtils.getFormKey(WorkUtils.replaceParam((String)menu.getDetail().get("url"), variables)));
            pm.put("html", menu == null ? "" : WorkUtils.replaceParam(menu.getTitle(), variables));
            showList.add(pm);
            // The row map is already in showList, but since the list holds a reference to it,
            // taskName added here still appears in the output.
            pm.put("taskName", variables.get("TASK_DEF_NAME"));
        }

        returnData.put("toDoList", showList);

        ResultForJson result=new ResultForJson(returnData);
        ResponseUtils.renderJson(response, result);
        return null;
    }
    // 已审批列表
    @RequestMapping(value = "/showAuthEndPageInfoKeys")
    public String showAuthEndPageInfoKeys(@RequestBody Map map, HttpServletRequest request,
                                      HttpServletResponse response) {
        dealPageInfoParam(map);
        List<String> processKeys = (ArrayList) map.get("processKeys");
        // An empty or missing key list returns an empty ResultForJson with no query.
        if (processKeys == null || processKeys.size() == 0) {
            ResultForJson result=new ResultForJson();
            ResponseUtils.renderJson(response, result);
            return null;
        }
        String title = (String) map.get("TITLE");
        String time = (String) map.get("time");
        Date beginTime = null;
        Date endTime = null;
        // time is parsed as a JSON object. min alone or max alone narrows only that side, and max
        // is moved forward one day.
        if (StringUtil.isNotEmpty(time)) {
            // time is a JSON object with "min" and "max"
            Map timeMap = JsonUtil.getMapByJsonString(time);
            if (StringUtil.isNotEmpty(((String) timeMap.get("min")))) {
                beginTime = DateUtil.parasDate((String) timeMap.get("min"));
            }
            if (StringUtil.isNotEmpty(((String) timeMap.get("max")))) {
                endTime = DateUtil.addDay(DateUtil.parasDate((String) timeMap.get("max")), 1);
            }
        }
        String createId = (String) map.get("createId");
        String userId = userAndOrgDependentService.getCurrentUserId(request);
        // A non-blank otherUserId in the body takes the place of the current user for the query.
        String otherUserId = (String) map.get("otherUserId");
        if (StringUtil.isNotBlank(otherUserId)) {
            userId = otherUserId;
        }
        String action = (String) map.get("action");
        List<TaskParam> authList = workDoTaskService.queryJoinTaskKeys(processKeys.toArray(new String[0]), userId, title, beginTime, endTime, createId, action, null);
        List showList = new ArrayList();
        Map returnData = new HashMap();

        for (TaskParam param : authList) {
            Map pm = new HashMap();
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(param.getWorkKey());
            String description = param.getDescription();
            if (StringUtil.isEmpty(description))
                description = "[{}]";
            Map variables = JsonUtil
                    .getMapByJsonString(description.substring(1, description.length() - 1));
            // Adds the task definition key to variables before expansion so the url and title
            // templates can use it.
            variables.put("TASK_DEF_ID", param.getTaskDefinitionKey());
            String startUserId = (String) variables.get("applyUser");// userId
            pm.put("startUser", startUserId);
            // displayName
            String fromUserName = (String) variables.get("APPLY_USER");
            if (StringUtil.isEmpty(fromUserName)) {
                fromUserName = userAndOrgDependentService.getUserShowNameById(startUserId);
                variables.put("APPLY_USER", fromUserName);
            }
            pm.put("APPLY_USER", fromUserName);
            pm.put("time", param.getEndTime());
            // The action value comes from variables under the task's id, and is null when the
            // description has no such entry.
            pm.put("action", variables.get(param.getId()));
            pm.put("workKey", param.getWorkKey());
            pm.put("formKey", menu == null ? "" : WorkUtils.getFormKey(WorkUtils.replaceParam((String)menu.getDetail().get("url"), variables)));
            pm.put("html", menu == null ? "" : WorkUtils.replaceParam(menu.getTitle(), variables));
            pm.put("taskName", variables.get("TASK_DEF_NAME"));
            // taskStatus carries the task's ruState field from TaskParam as it is.
            pm.put("taskStatus", param.getRuState());
            showList.add(pm);
        }
        Object collect = showList.stream().distinct().collect(Collectors.toList());

        // The response holds showList itself, one row per task returned by queryJoinTaskKeys, in
        // that order.
        returnData.put("toDoList", showList);

        ResultForJson result=new ResultForJson(returnData);
        ResponseUtils.renderJson(response, result);
        return null;
    }


    // 已审批列表
    @RequestMapping(value = "/showAuthEndPageInfoOd")
    public String showAuthEndPageInfoOd(@RequestBody Map map, HttpServletRequest request,
                                      HttpServletResponse response) {
        dealPageInfoParam(map);
        String processKey = (String) map.get("processKey");
        String title = (String) map.get("TITLE");
        // This single menu is reused for the formKey and html of every row. A missing entry gives
        // "" for both on all rows.
        WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(processKey);
        String time = (String) map.get("time");
        Date beginTime = null;
        Date endTime = null;
        // Optional JSON time range with min and max, each applied only when non-empty; max is
        // moved forward one day.
        if (StringUtil.isNotEmpty(time)) {
            // time is a JSON object with "min" and "max"
            Map timeMap = JsonUtil.getMapByJsonString(time);
            if (StringUtil.isNotEmpty(((String) timeMap.get("min")))) {
                beginTime = DateUtil.parasDate((String) timeMap.get("min"));
            }
            if (StringUtil.isNotEmpty(((String) timeMap.get("max")))) {
                endTime = DateUtil.addDay(DateUtil.parasDate((String) timeMap.get("max")), 1);
            }
        }
        String createId = (String) map.get("createId");
        String userId = userAndOrgDependentService.getCurrentUserId(request);
        String action = (String) map.get("action");
        List<TaskParam> authList = workDoTaskService.queryJoinTaskOd(processKey, userId, title, beginTime, endTime,
                createId, action, null);
        List showList = new ArrayList();
        Map returnData = new HashMap();
        WorkFlowQuickMenuParam menuFromWorkKey = WorkCache.getWorkFlowQuickMenu(processKey);
        if (menuFromWorkKey != null) {
            returnData.put("approvelListDynamicParams",
                    WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("approvelListDynamic")));
            returnData.put("haveApprovedListDynamicParams",
                    WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("haveApprovedListDynamic")));
            returnData.put("customJsonParameter",
                    WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("customJsonParameter")));
            returnData.put("title", menuFromWorkKey.getTitle());
        }
        returnData.put("workKey", processKey);

        for (TaskParam param : authList) {
            Map pm = new HashMap();
            String description = param.getDescription();
            if (StringUtil.isEmpty(description))
                description = "[{}]";
            Map variables = JsonUtil
                    .getMapByJsonString(description.substring(1, description.length() - 1));
            // TASK_DEF_ID must be set before the url and title templates are expanded below.
            variables.put("TASK_DEF_ID", param.getTaskDefinitionKey());
            String startUserId = (String) variables.get("applyUser");// userId
            pm.put("startUser", startUserId);
            // displayName
            String fromUserName = (String) variables.get("APPLY_USER");
            if (StringUtil.isEmpty(fromUserName)) {
                fromUserName = userAndOrgDependentService.getUserShowNameById(startUserId);
                variables.put("APPLY_USER", fromUserName);
            }
            pm.put("APPLY_USER", fromUserName);
            pm.put("time", param.getEndTime());
            // The row's action is looked up in variables by the task id.
            pm.put("action", variables.get(param.getId()));
            pm.put("workKey", param.getWorkKey());
            pm.put("formKey", menu == null ? "" : WorkUtils.getFormKey(WorkUtils.replaceParam((String)menu.getDetail().get("url"), variables)));
            pm.put("html", menu == null ? "" : WorkUtils.replaceParam(menu.getTitle(), variables));
            showList.add(pm);
            // Added after the row is listed, and still shown, because showList holds the same map
            // object.
            pm.put("taskName", variables.get("TASK_DEF_NAME"));
        }

        returnData.put("toDoList", showList);

        ResultForJson result=new ResultForJson(returnData);
        ResponseUtils.renderJson(response, result);
        return null;
    }


    /**
     * Multi-key form of showAuthEndPageInfoOd. It keeps the per-row menu lookup of the Keys
     * handlers but always queries for the current user, with no otherUserId override.
     */
    @RequestMapping(value = "/showAuthEndPageInfoOdKeys")
    public String showAuthEndPageInfoOdKeys(@RequestBody Map map, HttpServletRequest request,
                                      HttpServletResponse response) {
        dealPageInfoParam(map);
        List<String> processKeys = (ArrayList) map.get("processKeys");
        // Returns an empty ResultForJson straight away when no process keys are sent.
        if (processKeys == null || processKeys.size() == 0) {
            ResultForJson result=new ResultForJson();
            ResponseUtils.renderJson(response, result);
            return null;
        }
        String title = (String) map.get("TITLE");
        String time = (String) map.get("time");
        Date beginTime = null;
        Date endTime = null;
        // Same min and max handling as the other finished lists; max is moved forward one day.
        if (StringUtil.isNotEmpty(time)) {
            // time is a JSON object with "min" and "max"
            Map timeMap = JsonUtil.getMapByJsonString(time);
            if (StringUtil.isNotEmpty(((String) timeMap.get("min")))) {
                beginTime = DateUtil.parasDate((String) timeMap.get("min"));
            }
            if (StringUtil.isNotEmpty(((String) timeMap.get("max")))) {
                endTime = DateUtil.addDay(DateUtil.parasDate((String) timeMap.get("max")), 1);
            }
        }
        String createId = (String) map.get("createId");
        String userId = userAndOrgDependentService.getCurrentUserId(request);
        String action = (String) map.get("action");
        // The query gets the keys as a String array together with the current user and the
        // optional action filter.
        List<TaskParam> authList = workDoTaskService.queryJoinTaskOdKeys(processKeys.toArray(new String[0]), userId, title, beginTime, endTime, createId, action, null);
        List showList = new ArrayList();
        Map returnData = new HashMap();
        for (TaskParam param : authList) {
            Map pm = new HashMap();
            // Each row takes its menu from its own task's workKey, so rows from different
            // processes use their own templates.
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(param.getWorkKey());
            String description = param.getDescription();
            if (StringUtil.isEmpty(description))
                description = "[{}]";
            Map variables = JsonUtil
                    .getMapByJsonString(description.substring(1, description.length() - 1));
            // Added before the templates are expanded so they can refer to the task's definition
            // key.
            variables.put("TASK_DEF_ID", param.getTaskDefinitionKey());
            String startUserId = (String) variables.get("applyUser");// userId
            pm.put("startUser", startUserId);
            // displayName
            String fromUserName = (String) variables.get("APPLY_USER");
            if (StringUtil.isEmpty(fromUserName)) {
                fromUserName = userAndOrgDependentService.getUserShowNameById(startUserId);
                variables.put("APPLY_USER", fromUserName);
            }
            pm.put("APPLY_USER", fromUserName);
            pm.put("time", param.getEndTime());
            pm.put("action", variables.get(param.getId()));
            pm.put("workKey", param.getWorkKey());
            pm.put("formKey", menu == null ? "" : WorkUtils.getFormKey(WorkUtils.replaceParam((String)menu.getDetail().get("url"), variables)));
            pm.put("html", menu == null ? "" : WorkUtils.replaceParam(menu.getTitle(), variables));
            showList.add(pm);
            // taskName reaches the output even though it is set after add, because the list stores
            // the map by reference.
            pm.put("taskName", variables.get("TASK_DEF_NAME"));
        }

        returnData.put("toDoList", showList);

        ResultForJson result=new ResultForJson(returnData);
        ResponseUtils.renderJson(response, result);
        return null;
    }


    /**
     * The whole request body is handed to findNextUser together with the current user and org from
     * the request. Whatever map it returns becomes the response data.
     */
    @RequestMapping(value = "/getNextStepInfo")
    public void getNextStepInfo(@RequestBody Map map, HttpServletRequest request,
                                HttpServletResponse response) {
        String currentUserId = userAndOrgDependentService.getCurrentUserId(request);
        String orgId = userAndOrgDependentService.getCurrentOrgId(request);
        Map users=workActionService.findNextUser(map, currentUserId, orgId);
        ResultForJson result = new ResultForJson();
        result.data=users;

        ResponseUtils.renderJson(response, result);
    }


    /**
     * Reads processKey and businessKey as request parameters rather than from a JSON body. Each
     * user id returned by findNowUser becomes a one-key map, so a result of ids A and B is sent as
     * [{"userId":A},{"userId":B}].
     */
    @RequestMapping(value = "/getCurrentUserInfo")
    public String getCurrentUserInfo(HttpServletRequest request, HttpServletResponse response, @RequestParam Map<String, Object> map) {
        String processKey = (String) map.get("processKey");
        String businessKey = (String) map.get("businessKey");
        List list = workActionService.findNowUser(processKey, businessKey);
        List returnList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Map userMap = new HashMap<>();
            userMap.put("userId", list.get(i));
            returnList.add(userMap);
        }
        ResultForJson result = new ResultForJson(returnList);
        ResponseUtils.renderJson(response, result);
        return null;
    }


    /**
     * Approves several tasks in one request. businessKeys and taskDefKeys are read in the same
     * shape, and entry i of one is paired with entry i of the other.
     */
    @RequestMapping(value = "/batchAgree")
    public String batchAgree(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
        String processKey = (String) map.get("processKey");
        String[] businessKeys = new String[0];
        String[] taskDefKey = new String[0];
        // Three input shapes are accepted: a String array, a single String treated as a
        // one-element array, or a List converted to an array. Any other or missing value leaves
        // both arrays empty, so no approval runs.
        if (map.get("businessKeys") instanceof String[]) {
            businessKeys = (String[]) map.get("businessKeys");
            taskDefKey = (String[]) map.get("taskDefKeys");
        } else if (map.get("businessKeys") instanceof String) {
            businessKeys = new String[]{(String) map.get("businessKeys")};
            taskDefKey = new String[]{(String) map.get("taskDefKeys")};
        } else if (map.get("businessKeys") instanceof List) {
            businessKeys = (String[]) ((List) map.get("businessKeys")).toArray(new String[0]);
            taskDefKey = (String[]) ((List) map.get("taskDefKeys")).toArray(new String[0]);
        }
        String comment = (String) map.get("comment");
        // The loop is driven by the number of businessKeys. Each key needs a matching taskDefKeys
        // entry at the same index, and a shorter taskDefKeys array throws
        // ArrayIndexOutOfBoundsException partway through, after earlier approvals have already
        // run.
        for (int i = 0; i < businessKeys.length; i++) {
            // A fresh variables map is made for each task, so each runApprove gets only the shared
            // comment and its own TASK_DEF_KEY.
            Map variables = new HashMap();
            variables.put("comment", comment);
            variables.put("TASK_DEF_KEY", taskDefKey[i]);
            // The current user is resolved again on each pass and passed as the acting user.
            workActionService.runApprove(processKey, businessKeys[i], variables, userAndOrgDependentService.getCurrentUserId(request));
        }
        ResultForJson result = new ResultForJson();
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * Refuses several tasks. Input parsing and index pairing work as in batchAgree, but one
     * variables map is shared by every refusal.
     */
    @RequestMapping(value = "/batchDisagree")
    public String batchDisagree(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
        String processKey = (String) map.get("processKey");
        String[] businessKeys = new String[0];
        String[] taskDefKey = new String[0];
        // Accepts a String array, a single String or a List for businessKeys, and reads
        // taskDefKeys in the same shape.
        if (map.get("businessKeys") instanceof String[]) {
            businessKeys = (String[]) map.get("businessKeys");
            taskDefKey = (String[]) map.get("taskDefKeys");
        } else if (map.get("businessKeys") instanceof String) {
            businessKeys = new String[]{(String) map.get("businessKeys")};
            taskDefKey = new String[]{(String) map.get("taskDefKeys")};
        } else if (map.get("businessKeys") instanceof List) {
            businessKeys = (String[]) ((List) map.get("businessKeys")).toArray(new String[0]);
            taskDefKey = (String[]) ((List) map.get("taskDefKeys")).toArray(new String[0]);
        }
        String comment = (String) map.get("comment");
        // This map is made once outside the loop, so each pass overwrites TASK_DEF_KEY in it
        // before runRefuse is called.
        Map variables = new HashMap();
        variables.put("comment", comment);
        // Each businessKey needs a taskDefKeys entry at the same index; a shorter taskDefKeys
        // array throws partway through the loop.
        for (int i = 0; i < businessKeys.length; i++) {
            variables.put("TASK_DEF_KEY", taskDefKey[i]);
            workActionService.runRefuse(processKey, businessKeys[i], variables, userAndOrgDependentService.getCurrentUserId(request));
        }
        // The response returns the shared map, so it shows the comment and the TASK_DEF_KEY of the
        // last task refused, or only the comment when no keys were given.
        ResultForJson result = new ResultForJson(variables);
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * Lists the activities a task can go back to, as returned by findBackAvtivity for the given
     * taskId, and sends them back inside the request map itself.
     */
    @RequestMapping(value = "/showHistoryActivities")
    public String showHistoryActivities(@RequestBody Map map, HttpServletRequest request,
                                        HttpServletResponse response) throws Exception {
        String taskId = (String) map.get("taskId");
        List<ActivityImpl> list = workProcessCoreService.findBackAvtivity(taskId);
        List retlist = new ArrayList<>();
        for (ActivityImpl impl : list) {
            Map m = impl.getProperties();
            // Each activity is expected to carry a TaskDefinition under "taskDefinition"; the
            // activity id sent to the client is that definition's key, and the name comes from the
            // activity's "name" property.
            TaskDefinition td = (TaskDefinition) m.get("taskDefinition");
            Map acmap = new HashMap();
            acmap.put("activityId", td.getKey());
            acmap.put("activityName", m.get("name"));
            retlist.add(acmap);
        }
        // The result is added to the incoming body map, so the reply echoes every request field
        // plus hisActivity.
        map.put("hisActivity", retlist);

        ResultForJson result = new ResultForJson(map);
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * app-手机端待审批活已审批流程(getApproveList)接口
     *
     * @param request
     * @param response
     * @param map
     */
    @SuppressWarnings("unchecked")
    @RequestMapping(value = "/getApproveList", consumes = "application/json")
    public String getApproveList(HttpServletRequest request, HttpServletResponse response, @RequestBody Map<String, Object> map) {
        // Only process definitions found for the current org are listed, so keys outside that org
        // do not appear even when they have a quick menu.
        String orgId = userAndOrgDependentService.getCurrentOrgId(request);
        List<Map> myprocess = workProcessDefintionService.findAllProcessDefintion(orgId);
        List<WorkFlowQuickMenuParam> list = WorkFlowConfigListener.getQuickMenuList();
        List<Map> returnlist = new ArrayList<Map>();
        // When addAll is true, a first entry named "全部" ("All") with an empty workKey is added
        // ahead of the real entries. A missing addAll is treated as false.
        Boolean oad = (Boolean) map.get("addAll");
        if (oad != null && oad) {
            Map all = new HashMap<>();
            all.put("name", "全部");
            all.put("workKey", "");
            returnlist.add(all);
        }
        // The output follows the order of the process definitions. Each definition whose KEY_
        // matches a quick-menu workKey adds one entry, and break stops at the first match, so
        // duplicate menu entries for one key do not add extra rows.
        for (Map all : myprocess) {
            for (WorkFlowQuickMenuParam param : list) {
                if (param.getWorkKey().equals(all.get("KEY_"))) {
                    Map m = new HashMap();
                    m.put("name", param.getName());
                    m.put("workKey", param.getWorkKey());
                    returnlist.add(m);
                    break;
                }
            }
        }

        Map resultMap = new HashMap<String, Object>();
        resultMap.put("returnlist", returnlist);
        // A fixed url value is sent alongside the list in every response.
        resultMap.put("url", "app.activiti.approveList");
        ResultForJson result = new ResultForJson(resultMap);
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * Always returns null.
     */
    public Object getModel() {
        return null;
    }


    /**
     * Admin view of pending or finished tasks for any applicant. approveStatus picks the query:
     * "waitApprove" for pending, "HasApprove" for finished with an action filter. Both are scoped
     * to the current org.
     */
    @RequestMapping(value = "/adminApprove", consumes = "application/json")
    public String adminApprove(@RequestBody Map paramMap, HttpServletRequest request,
                               HttpServletResponse response) {

        Map map = paramMap;
        // Runs before the filters are read, so any change it makes to the map is visible to the
        // reads below.
        dealPageInfoParam(map);

        String processKey = (String) map.get("processKey");
        String title = (String) map.get("TITLE");
        List<TaskParam> authList = new ArrayList();
        String time = (String) map.get("time");
        String corpOrgId = userAndOrgDependentService.getCurrentOrgId(request);
        Date beginTime = null;
        Date endTime = null;
        // time is an optional JSON object. min sets the lower bound, and max sets an upper bound
        // moved forward one day.
        if (StringUtil.isNotEmpty(time)) {
            // time is a JSON object with "min" and "max"
            Map timeMap = JsonUtil.getMapByJsonString(time);
            if (StringUtil.isNotEmpty(((String) timeMap.get("min")))) {
                beginTime = DateUtil.parasDate((String) timeMap.get("min"));
            }
            if (StringUtil.isNotEmpty(((String) timeMap.get("max")))) {
                endTime = DateUtil.addDay(DateUtil.parasDate((String) timeMap.get("max")), 1);
            }
        }
        // applyId from the body is passed in the user slot of both queries, so the filter is by
        // that id rather than by the caller.
        String applyUser = (String) map.get("applyId");
        String createId = (String) map.get("createId");
        String approveStatus = (String) map.get("approveStatus");
        if ("waitApprove".equals(approveStatus)) {
            authList = workDoTaskService.queryWaitingTask(processKey, applyUser, title, beginTime, endTime,
                    createId, corpOrgId);
        } else if ("HasApprove".equals(approveStatus)) {
            String action = (String) map.get("action");
            authList = workDoTaskService.queryJoinTask(processKey, applyUser, title, beginTime, endTime,
                    createId, action, corpOrgId);
        }


        List showList = new ArrayList();
        Map returnData = new HashMap();
        WorkFlowQuickMenuParam menuFromWorkKey = WorkCache.getWorkFlowQuickMenu(processKey);
        if (menuFromWorkKey != null) {
            // Unlike the other list handlers, these two values are sent as stored in the menu
            // detail, without going through getFormKey.
            returnData.put("approvelListDynamicParams", menuFromWorkKey.getDetail().get("approvelListDynamic"));
            returnData.put("haveApprovedListDynamicParams",
                    menuFromWorkKey.getDetail().get("haveApprovedListDynamic"));
            returnData.put("customJsonParameter",
                    WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("customJsonParameter")));
            returnData.put("title", menuFromWorkKey.getTitle());
        }
        returnData.put("workKey", processKey);
        for (TaskParam param : authList) {
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(param.getWorkKey());
            Map pm = new HashMap();
            String description = param.getDescription();
            if (StringUtil.isEmpty(description))
                description = "[{}]";
            Map variables = JsonUtil
                    .getMapByJsonString(description.substring(1, description.length() - 1));
            pm.put("businessKey", param.getBusinessKey());
            pm.put("workKey", param.getWorkKey());

            String startUserId = (String) variables.get("applyUser");// userId
            pm.put("startUser", startUserId);
            // displayName
            String fromUserName = (String) variables.get("APPLY_USER");
            // The looked-up display name goes into variables only; these rows expose it through
            // templates and through the startUser column rendered later, not as an APPLY_USER key.
            if (StringUtil.isEmpty(fromUserName)) {
                fromUserName = userAndOrgDependentService.getUserShowNameById(startUserId);
                variables.put("APPLY_USER", fromUserName);
            }

            pm.put("time", param.getCreateTime());
            // Both create time and end time are sent, so one row layout serves both pending and
            // finished tasks.
            pm.put("endTime", param.getEndTime());
            // Pending rows link to the task form key or, when it is empty, the menu's auth page.
            // Finished rows link to the menu detail url and also carry assignee, a hasApprove
            // flag, the admin marker from variables and the action keyed by task id.
            if ("waitApprove".equals(approveStatus)) {
                String authPage = "";
                if (menu != null)
                    authPage = menu.getAuthPage();
                pm.put("formKey",
                        WorkUtils.getFormKey(WorkUtils.replaceParam(
                                StringUtil.isEmpty(param.getFormKey()) ? authPage : param.getFormKey(), variables)));
            } else {
                pm.put("formKey",
                        menu == null ? ""
                                : WorkUtils.getFormKey(
                                WorkUtils.replaceParam((String) menu.getDetail().get("url"), variables)));
                pm.put("approveUser", param.getAssignee());
                pm.put("hasApprove", "TRUE");
                pm.put("isAdmin", variables.get(WorkVariable.IS_ADMIN));
                pm.put("action", variables.get(param.getId()));
            }

            pm.put("html", menu == null ? "" : WorkUtils.replaceParam(menu.getTitle(), variables));
            pm.put("status",
                    WorkCache.getBatchApproval(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            pm.put("isJointly",
                    WorkCache.isJointly(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            pm.put("taskName", variables.get("TASK_DEF_NAME"));
            pm.put("taskKey", variables.get("TASK_DEF_KEY"));
            showList.add(pm);
        }

        returnData.put("toDoList", showList);

        // This handler builds a Result and calls renderToOutput from the base class instead of
        // ResponseUtils.renderJson.
        Result result = new Result(returnData);
        // Names the startUser and approveUser columns, each marked SQLKEY with HR_STAFF_INFO, for
        // renderToOutput to process.
        String renderCols = "startUser:SQLKEY:HR_STAFF_INFO;approveUser:SQLKEY:HR_STAFF_INFO";
        super.renderToOutput(result, renderCols);
        return null;
    }

    /**
     * Returns the current user's to-do summary rows, making sure each row has an ICON_PIC value.
     */
    @SuppressWarnings("rawtypes")
    @RequestMapping(value = "/getAuthList")
    public String getAuthList(HttpServletRequest request, HttpServletResponse response) {
        List<Map> listmap = workDoTaskService
                .getCurrentUserTodoInfos(userAndOrgDependentService.getCurrentUserId(request));
        List<Map> iconmap = new ArrayList<>();
        for (Map map : listmap) {
            // Rows are matched to icon entries by PROCESS_ID. A matched entry is removed from
            // iconmap so it cannot match again.
            String workKey = (String) map.get("PROCESS_ID");
            for (Map icon : iconmap) {
                String iconwork = (String) icon.get("WORK_KEY");
                if (StringUtil.equals(workKey, iconwork)) {
                    String ICON_PIC = (String) icon.get("ICON_PIC");
                    String ICON_FONT_COLOR = (String) icon.get("ICON_FONT_COLOR");
                    if (StringUtil.isEmpty(ICON_PIC)) {
                        map.put("ICON_PIC", "cis-menu-sign");
                    } else {
                        map.put("ICON_PIC", ICON_PIC);
                    }
                    map.put("ICON_FONT_COLOR", ICON_FONT_COLOR);
                    // Removing the element and breaking right away keeps the for-each loop from
                    // going on over a list that has just changed, which would throw
                    // ConcurrentModificationException.
                    iconmap.remove(icon);
                    break;
                }
            }
            // Any row still without an icon, or with an empty one, gets the default
            // "cis-menu-sign".
            if (StringUtil.isEmpty((String) map.get("ICON_PIC"))) {
                map.put("ICON_PIC", "cis-menu-sign");
            }
        }
        ResultForJson result = new ResultForJson(listmap);
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * Returns the current user's finished-approval groups, with each row's NAME taken from the
     * quick-menu config when one exists for its WORKKEY.
     */
    @SuppressWarnings("rawtypes")
    @RequestMapping(value = "/getEndAuthList")
    public String getEndAuthList(HttpServletRequest request, HttpServletResponse response) {
        List<Map> listmap = workDoTaskService
                .getEndAuthListGroup(userAndOrgDependentService.getCurrentUserId(request));
        List<Map> iconmap =new ArrayList<>();
        for (Map map : listmap) {
            String workKey = (String) map.get("WORKKEY");
            // Rows whose WORKKEY has no quick-menu entry keep whatever NAME the service returned.
            if (WorkCache.getWorkFlowQuickMenu(workKey) != null) {
                map.put("NAME", WorkCache.getWorkFlowQuickMenu(workKey).getName());
            }
            for (Map icon : iconmap) {
                String iconwork = (String) icon.get("WORK_KEY");
                if (StringUtil.equals(workKey, iconwork)) {
                    String ICON_PIC = (String) icon.get("ICON_PIC");
                    String ICON_FONT_COLOR = (String) icon.get("ICON_FONT_COLOR");
                    if (StringUtil.isEmpty(ICON_PIC)) {
                        map.put("ICON_PIC", "cis-menu-sign");
                    } else {
                        map.put("ICON_PIC", ICON_PIC);
                    }
                    map.put("ICON_FONT_COLOR", ICON_FONT_COLOR);
                    // Removal is followed by break, so iteration over iconmap stops before the
                    // changed list is read again.
                    iconmap.remove(icon);
                    break;
                }
            }
            // A row with no icon gets the default "cis-menu-sign".
            if (StringUtil.isEmpty((String) map.get("ICON_PIC"))) {
                map.put("ICON_PIC", "cis-menu-sign");
            }
        }
        ResultForJson result = new ResultForJson(listmap);
        ResponseUtils.renderJson(response, result);
        return null;
    }
    /**
     * Finds the users of the next node and replaces the user list of the first group with full
     * user records. Nothing is written to the response when the body or findNextUser's result is
     * null.
     */
    @RequestMapping(value = "/getNextNodeUsers")
    public String getNextNodeUsers(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
        if (map != null){
        	String submitType = (String) map.get("submitType");
        	String workKey = (String) map.get("workKey");
        	String businessKey = (String) map.get("businessKey");
        	map.put("workKey", workKey);
        	map.put("businessKey", businessKey);
        	map.put("submitType", submitType);
        	// Unlike getNextStepInfo, the user and org ids here come from ServletUtil rather than
        	// from the request through userAndOrgDependentService.
        	Map userMap = workActionService.findNextUser(map, ServletUtil.getCurrentUserId(), ServletUtil.getCurrentCorpOrgId());
        	List<HashMap> userListMap = new ArrayList<HashMap>();
      	    if (userMap != null) {
      	    	userListMap = (List) userMap.get("userListMap");
      	    	
      	    	//设置名称
      	    	if (userListMap != null && userListMap.size() >0 && userListMap.get(0)!=null ) {
      	    		if( userListMap.get(0).get("userList") != null){
      	    			List queryUserList = (List) userListMap.get(0).get("userList");
      	    			List<String> userIds = new ArrayList<String>(); 
      	    			for(int i = 0; i < queryUserList.size(); i++){
      	    				Map queryUser = (Map) queryUserList.get(i);
      	    				// Blank or missing USER_ID values are skipped, so the lookup gets only
      	    				// usable ids.
      	    				if( queryUser.get("USER_ID") != null && StringUtil.isNotBlank((String) queryUser.get("USER_ID"))){
      	    					userIds.add((String)queryUser.get("USER_ID"));
      	    				}
      	    			}
      	    			if(userIds != null && userIds.size() > 0 ){
      	    				List<Map> reList = userAndOrgDependentService.getUserInfoByUserIdList(userIds);
              	    		// The original userList is replaced only when the lookup returns at
              	    		// least one record. An empty or null result leaves the raw list in
              	    		// place.
              	    		if(reList != null && reList.size() > 0){
              	    			userListMap.get(0).put("userList",reList);
              	    		}
      	    			}
      	    		}
      	    	} 
      	    	    
      	    	// The rendered data is the whole userListMap. The USER_ID column is named in
      	    	// renderCols for renderToOutput.
      	    	Result result = new Result(userListMap); 
      	    	String renderCols = "USER_ID:SQLKEY:HR_STAFF_INFO;";
                renderToOutput(result, renderCols); 
      	    }     	    
        }
        return null;
    }
    
    /**
     * Returns every configured work module under returnlist; the body is accepted but not read.
     */
    @RequestMapping(value = "/getWorkModuleList")
    public String getWorkModuleList(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
    	List<Map> returnlist = new ArrayList<Map>();    	
    	returnlist = workConfigModuleService.getAllWorkConfigModuleList();    	 	
        
        Map resultMap = new HashMap<String, Object>();
        resultMap.put("returnlist", returnlist);
        ResultForJson result = new ResultForJson(resultMap); 
        ResponseUtils.renderJson(response, result);
        return null;
    }
    
    @RequestMapping(value = "/getWorkModuleFlowList")
    public String getWorkModuleFlowList(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
    	List<Map> returnlist = new ArrayList<Map>();    
    	String moduleId = (String)map.get("moduleId");
    	// A blank moduleId skips the lookup and returns an empty returnlist.
    	if( StringUtil.isNotBlank(moduleId)){
    		returnlist = workConfigModuleFlowService.getModuleFlowList(moduleId);
    	}
   	 	
        
        Map resultMap = new HashMap<String, Object>();
        resultMap.put("returnlist", returnlist);
        ResultForJson result = new ResultForJson(resultMap); 
        ResponseUtils.renderJson(response, result);
        return null;
    }
    
    /**
     * Returns module flows for a moduleType, or an empty returnlist when the type is blank.
     */
    @RequestMapping(value = "/getModuleFlowListByModuleType")
    public String getModuleFlowListByModuleType(@RequestBody Map map, HttpServletRequest request, HttpServletResponse response) {
    	List<Map> returnlist = new ArrayList<Map>();       	
    	String moduleType = (String)map.get("moduleType");
    	if(StringUtil.isNotBlank(moduleType)){
    		returnlist = workConfigModuleFlowService.getModuleFlowListByModuleType(moduleType);
    	}
   	 	   	
        Map resultMap = new HashMap<String, Object>();
        resultMap.put("returnlist", returnlist);
        ResultForJson result = new ResultForJson(resultMap); 
        ResponseUtils.renderJson(response, result);
        return null;
    }
    
    // 子任务列表
    @RequestMapping(value = "/getAuthSubTasks")
    public void getAuthSubTasks(@RequestBody Map map, HttpServletRequest request,
                                          HttpServletResponse response) {
        String workKey = (String) map.get("workKey");
        String businessKey = (String) map.get("businessKey");

        List<TaskParam> authList = workDoTaskService.findSubTask(workKey, businessKey);
        List showList = new ArrayList();
        Map returnData = new HashMap();
        // List-level settings are present only when a quick-menu entry exists for the requested
        // workKey.
        WorkFlowQuickMenuParam menuFromWorkKey = WorkCache.getWorkFlowQuickMenu(workKey);
        if (menuFromWorkKey != null) {
            returnData.put("approvelListDynamicParams",
                    WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("approvelListDynamic")));
            returnData.put("haveApprovedListDynamicParams",
                    WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("haveApprovedListDynamic")));
            returnData.put("customJsonParameter",
                    WorkUtils.getFormKey((String) menuFromWorkKey.getDetail().get("customJsonParameter")));
            returnData.put("title", menuFromWorkKey.getTitle());
        }
        returnData.put("workKey", workKey);

        // One menu lookup serves every row, since all sub-tasks here belong to the requested
        // workKey.
        WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
        for (TaskParam param : authList) {
            Map pm = new HashMap();
            String description = param.getDescription();
            if (StringUtil.isEmpty(description))
                description = "[{}]";
            Map variables = JsonUtil
                    .getMapByJsonString(description.substring(1, description.length() - 1));

            pm.put("businessKey", businessKey);
            pm.put("workKey", workKey);
            String taskId = param.getId();
            Integer revision = param.getRevision();
            String executionId = param.getExecutionId();
            String processInstanceId = param.getProcessInstanceId();
            String processDefinitionId = param.getProcessDefinitionId();

            String parentTaskId = param.getParentTaskId();
            Integer suspensionState = param.getSuspensionState();
            String owner = param.getOwner(); // userId
            String assignee = param.getAssignee();
            String category = param.getCategory();
            int subTaskInprocessCount = param.getSubTaskInprocessCount();

            pm.put("assignee", assignee);
            pm.put("taskId", taskId);
            pm.put("executionId", executionId);
            pm.put("processInstanceId", processInstanceId);
            pm.put("processDefinitionId", processDefinitionId);

            pm.put("parentTaskId", parentTaskId);
            pm.put("suspensionState", suspensionState);
            pm.put("category", category);
            pm.put("subTaskInprocessCount", subTaskInprocessCount);

            String startUserId = (String) variables.get("applyUser");// userId
            pm.put("startUser", startUserId);
            // displayName
            String fromUserName = (String) variables.get("APPLY_USER");
            // The display name is stored in variables so the formKey and html templates can use
            // it.
            if (StringUtil.isEmpty(fromUserName)) {
                fromUserName = userAndOrgDependentService.getUserShowNameById(startUserId);
                variables.put("APPLY_USER", fromUserName);
            }
            pm.put("APPLY_USER", fromUserName);

            // Since assigneeName starts as "", the name lookup runs for every sub-task, and the
            // name also goes into variables for the templates below.
            String assigneeName = "";
            if (StringUtil.isBlank(assigneeName)) {
                assigneeName = userAndOrgDependentService.getUserShowNameById(assignee);
                variables.put("assigneeName", assigneeName);
            }
            pm.put("assigneeName", assigneeName);


            pm.put("time", param.getCreateTime());
            // Uses the task's form key if not blank, otherwise the menu's auth page, otherwise "",
            // with placeholders filled from variables.
            pm.put("formKey", WorkUtils.getFormKey(
                    WorkUtils.replaceParam(StringUtil.isBlank(param.getFormKey()) ? (menu == null ? "" : menu
                            .getAuthPage()) : param.getFormKey(), variables)));
            pm.put("html", menu == null ? "" : WorkUtils.replaceParam(menu.getTitle(), variables));
            pm.put("status",
                    WorkCache.getBatchApproval(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            pm.put("isJointly",
                    WorkCache.isJointly(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            pm.put("taskName", variables.get("TASK_DEF_NAME"));
            pm.put("taskKey", variables.get("TASK_DEF_KEY"));
            showList.add(pm);
        }

        returnData.put("toDoList", showList);

        ResultForJson result=new ResultForJson(returnData);
        ResponseUtils.renderJson(response, result);

    }
    // 获取子任务列表：
    @RequestMapping(value = "/getAuthedSubTasks")
    public void getAuthedSubTasks(@RequestBody Map map, HttpServletRequest request,
                                    HttpServletResponse response) {
        String parentTaskId = (String) map.get("parentTaskId");
        String businessKey = (String) map.get("businessKey");
        // Both the parent task id and the business key from the body go to the history query;
        // parentTaskId and businessKey in each row are echoed from the request.
        List<TaskParam> authedList = workDoTaskService.findCompletedSubTaskInHiTask(parentTaskId, businessKey);
        List showList = new ArrayList();
        Map returnData = new HashMap();

        for (TaskParam param : authedList) {
            Map pm = new HashMap();
            String description = param.getDescription();
            // The same outer-character stripping applies; an empty description yields empty
            // variables, so taskName and taskKey are then null.
            if (StringUtil.isEmpty(description))
                description = "[{}]";
            Map variables = JsonUtil
                    .getMapByJsonString(description.substring(1, description.length() - 1));

            pm.put("businessKey", businessKey);
            pm.put("parentTaskId", parentTaskId);
            String taskId = param.getId();
            String executionId = param.getExecutionId();
            String processInstanceId = param.getProcessInstanceId();
            String processDefinitionId = param.getProcessDefinitionId();

            Integer suspensionState = param.getSuspensionState();
            String assignee = param.getAssignee();
            String category = param.getCategory();
            int subTaskInprocessCount = param.getSubTaskInprocessCount();

            pm.put("assignee", assignee);
            pm.put("taskId", taskId);
            pm.put("executionId", executionId);
            pm.put("processInstanceId", processInstanceId);
            pm.put("processDefinitionId", processDefinitionId);

            pm.put("parentTaskId", parentTaskId);
            pm.put("suspensionState", suspensionState);
            pm.put("category", category);
            pm.put("subTaskInprocessCount", subTaskInprocessCount);


            // The assignee's display name is looked up for every completed sub-task.
            String assigneeName = "";
            if (StringUtil.isBlank(assigneeName)) {
                assigneeName = userAndOrgDependentService.getUserShowNameById(assignee);
                variables.put("assigneeName", assigneeName);
            }
            pm.put("assigneeName", assigneeName);


            // time is the create time of the historic sub-task.
            pm.put("time", param.getCreateTime());
            pm.put("status",
                    WorkCache.getBatchApproval(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            pm.put("isJointly",
                    WorkCache.isJointly(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));
            pm.put("taskName", variables.get("TASK_DEF_NAME"));
            pm.put("taskKey", variables.get("TASK_DEF_KEY"));
            showList.add(pm);
        }

        returnData.put("toDoList", showList);

        ResultForJson result=new ResultForJson(returnData);
        ResponseUtils.renderJson(response, result);
    }

    // 删除子任务：
    @RequestMapping(value = "/deleteSubTask")
    public void deleteSubTask(@RequestBody Map map, HttpServletRequest request,
                              HttpServletResponse response) {

        String taskId = (String) map.get("taskId");
        TaskParam taskParam = workDoTaskService.deleteSubTask(taskId);

        ResultForJson result=new ResultForJson();
        // A null return from deleteSubTask is reported as a failure with the message "没有删除权限。",
        // meaning no permission to delete. Otherwise the returned task is sent as the data.
        if(taskParam == null ){
            result.success=false;
            result.info="没有删除权限。";
        }else{
            result.data=taskParam;
        }
        ResponseUtils.renderJson(response, result);
    }

}
