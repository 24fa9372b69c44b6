/*
 * Serves the JSON endpoints under /workflowui/public that a front end uses to list, inspect and
 * act on workflow tasks. Each handler reads request parameters and the current user or org from
 * UserAndOrgDependentService, delegates the query or action to one of the workflow services, and
 * writes a ResultForJson through ResponseUtils.renderJson instead of returning a view, which is
 * why the String handlers return null. The task-list handlers share one shape: parse an optional
 * min/max time range, query TaskParam rows, then unpack each row's description JSON into variables
 * that fill the quick-menu title and form-route templates from WorkCache. The batch handlers pair
 * business keys with task definition keys by index.
 */
package cn.brarilin.workflow.common.controller.front;

import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;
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
import cn.brarilin.workflow.common.service.WorkDoTaskService;
import cn.brarilin.workflow.common.service.WorkProcessCoreService;
import cn.brarilin.workflow.common.service.WorkProcessDefintionService;
import cn.brarilin.workflow.common.util.ResponseUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.task.TaskDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping(value = "/workflowui/public")
public class WorkUIPublicController {
	@Autowired
	private WorkProcessCoreService workProcessCoreService;

	@Autowired
	private WorkActionService workActionService;

	@Autowired
	private WorkCommentService workCommentService;

	@Autowired
	private WorkDoTaskService workDoTaskService;

	@Autowired
	private WorkProcessDefintionService workProcessDefintionService;

	@Autowired
	private UserAndOrgDependentService userAndOrgDependentService;

	/**
	 * 显示审批批注信息
	 * 
	 * @param businessKey businessKey
	 * @param processKey  流程key
	 * @Title: showActComments
	 * @return void
	 */
	@RequestMapping(value = "/showActComments")
	public void showActComments(HttpServletRequest request, HttpServletResponse response,
			@RequestParam(value = "businessKey", defaultValue = "-1", required = true) String businessKey,
			@RequestParam(value = "processKey", defaultValue = "-1", required = true) String processKey) {
		// Comments are looked up by process key and business key, both defaulting to "-1" when
		// absent; the keys are echoed beside the list so the caller can match the response to its
		// request.
		List list = workCommentService.getComentList(processKey, businessKey);
		ResultForJson result = new ResultForJson();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("comments", list);
		map.put("businessKey", businessKey);
		map.put("processKey", processKey);
		result.data = map;
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * 查找当前用户待办信息
	 * 
	 * @Title: getAllTodos
	 * @throws Exception
	 */
	@RequestMapping(value = "/getAllTodos")
	public String getAllTodos(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The to-do list is scoped to the user resolved from the request and is rendered
		// unchanged.
		List todoList = workDoTaskService.getCurrentUserTodoInfos(userAndOrgDependentService.getCurrentUserId(request));
		ResultForJson result = new ResultForJson(todoList);
		ResponseUtils.renderJson(response, result);
		return null;
	}

	@RequestMapping(value = "/showAuthPendingPageInfo")
	public String showAuthPendingPageInfo(HttpServletRequest request, HttpServletResponse response,
			@RequestParam Map<String, Object> map) {
		// Each filter is read as a single string from the bound request map; an absent key yields
		// null.
		String batchOption = (String) map.get("batchOption");
		String processKey = (String) map.get("processKey");
		String title = (String) map.get("TITLE");
		String time = (String) map.get("time");

		Date beginTime = null;
		Date endTime = null;
		// time is a JSON object with optional min and max entries; either bound stays null when
		// its entry is empty.
		if (StringUtil.isNotEmpty(time)) {
			Map timeMap = JsonUtil.getMapByJsonString(time);
			if (StringUtil.isNotEmpty(((String) timeMap.get("min")))) {
				beginTime = DateUtil.parasDate((String) timeMap.get("min"));
			}

			if (StringUtil.isNotEmpty(((String) timeMap.get("max")))) {
				// The upper bound is moved one day past the parsed max date, so a max of day D
				// yields an end of day D+1 and items from later in day D are not cut off at the
				// parsed time.
				endTime = DateUtil.addDay(DateUtil.parasDate((String) timeMap.get("max")), 1);
			}
		}
		String createId = (String) map.get("createId");
		String userId = userAndOrgDependentService.getCurrentUserId(request);
		List<TaskParam> authList = null;

		// Only the exact string TRUE selects the batch-option query; anything else, including
		// lowercase true, uses the normal waiting-task query. The last argument is null here,
		// while adminApprove passes the org id in that position.
		if (StringUtil.isNotEmpty(batchOption) && "TRUE".equals(batchOption)) {
			authList = workDoTaskService.queryWaitingTaskByBatchOption(processKey, userId, title, beginTime, endTime,
					createId, null);
		} else {
			authList = workDoTaskService.queryWaitingTask(processKey, userId, title, beginTime, endTime, createId,
					null);
		}
		List showList = new ArrayList();

		for (TaskParam param : authList) {
			// Looked up by work key; a null menu means the title and any menu-based form route
			// fall back to empty strings below.
			WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(param.getWorkKey());

			Map pm = new HashMap();
			String description = param.getDescription();
			// An empty description becomes [{}] so the substring below yields {} and variables is
			// an empty map.
			if (StringUtil.isEmpty(description)) {
				description = "[{}]";
			}
			// The description is a JSON array wrapped around one object; dropping the first and
			// last characters keeps the object, e.g. [{"applyUser":"u1"}] becomes
			// {"applyUser":"u1"}.
			Map variables = JsonUtil.getMapByJsonString(description.substring(1, description.length() - 1));
			pm.put("businessKey", param.getBusinessKey());
			String startUserId = (String) variables.get("applyUser");
			pm.put("startUser", startUserId);
			String fromUserName = (String) variables.get("APPLY_USER");
			// When the description carries no display name, it is looked up from the start user id
			// and written into variables so the title and form templates can substitute
			// APPLY_USER.
			if (StringUtil.isEmpty(fromUserName)) {
				fromUserName = userAndOrgDependentService.getUserShowNameById(startUserId);// 流程发起人名称
				variables.put("APPLY_USER", fromUserName);// 为替换做准备
			}
			pm.put("time", param.getCreateTime());
			// Form route: empty when the task has no form key and no menu exists; otherwise the
			// task's own form key wins, falling back to the menu's approval page, and in both
			// cases placeholders are filled from variables before getFormKey runs.
			pm.put("formKey", StringUtil.isEmpty(param.getFormKey()) && menu == null ? "" : WorkUtils.getFormKey(WorkUtils.replaceParam(
					StringUtil.isEmpty(param.getFormKey()) ? menu.getAuthPage() : param.getFormKey(), variables)));// 审批
																													// 获取表单路由
			pm.put("html", menu == null ? "" : WorkUtils.replaceParam(menu.getTitle(), variables));// 待办名称
			// Batch-approval and joint-sign flags are per task node, keyed by process definition
			// id and task definition key.
			pm.put("status", WorkCache.getBatchApproval(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));// 是否批量审批
			pm.put("isJointly", WorkCache.isJointly(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));// 是否会签
			pm.put("taskName", variables.get("TASK_DEF_NAME"));
			pm.put("taskKey", variables.get("TASK_DEF_KEY"));

			showList.add(pm);
		}
		ResultForJson result = new ResultForJson(showList);
		ResponseUtils.renderJson(response, result);
		return null;
	}

	@RequestMapping(value = "/showAuthEndPageInfo")
	public String showAuthEndPageInfo(HttpServletRequest request, HttpServletResponse response,
			@RequestParam Map<String, Object> map) {
		String processKey = (String) map.get("processKey");
		String title = (String) map.get("TITLE");
		String time = (String) map.get("time");
		Date beginTime = null;
		Date endTime = null;
		if (StringUtil.isNotEmpty(time)) {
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
		List<TaskParam> authList = null;

		// Handled tasks are queried with an extra action filter; unlike the pending list there is
		// no batch variant.
		authList = workDoTaskService.queryJoinTask(processKey, userId, title, beginTime, endTime, createId, action,
				null);
		List showList = new ArrayList();

		for (TaskParam param : authList) {
			Map pm = new HashMap();
			WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(param.getWorkKey());
			String description = param.getDescription();
			if (StringUtil.isEmpty(description)) {
				description = "[{}]";
			}
			Map variables = JsonUtil.getMapByJsonString(description.substring(1, description.length() - 1));
			// Exposes the node key to the templates as TASK_DEF_ID before any substitution.
			variables.put("TASK_DEF_ID", param.getTaskDefinitionKey());

			String startUserId = (String) variables.get("applyUser");
			pm.put("startUser", startUserId);

			String fromUserName = (String) variables.get("APPLY_USER");
			if (StringUtil.isEmpty(fromUserName)) {
				fromUserName = userAndOrgDependentService.getUserShowNameById(startUserId);// 流程发起人名称
				variables.put("APPLY_USER", fromUserName);// 为替换做准备
			}
			// Unlike the pending list, the timestamp shown is the task end time.
			pm.put("time", param.getEndTime());
			// The action taken on this task is stored in the process variables under the task id
			// itself.
			pm.put("action", variables.get(param.getId()));

			// Handled tasks always route to the menu's detail url, not to the approval page or the
			// task's form key.
			pm.put("formKey", menu == null ? "" : WorkUtils
					.getFormKey(WorkUtils.replaceParam((String) menu.getDetail().get("url"), variables)));// 审批
																											// 获取表单路由
			pm.put("html", menu == null ? "" : WorkUtils.replaceParam(menu.getTitle(), variables));// 待办名称

			showList.add(pm);

			// Added after the map was put into showList; the list holds the same map object, so
			// taskName still appears in the output.
			pm.put("taskName", variables.get("TASK_DEF_NAME"));

		}
		ResultForJson result = new ResultForJson(showList);
		ResponseUtils.renderJson(response, result);
		return null;
	}

	@RequestMapping(value = "/getNextStepInfo")
	public void getNextStepInfo(HttpServletRequest request, HttpServletResponse response,
			@RequestParam Map<String, Object> map) {
		// Next-step candidates depend on both the current user and org; the service receives the
		// whole request map and its result map is rendered as data.
		String currentUserId = userAndOrgDependentService.getCurrentUserId(request);
		String orgId = userAndOrgDependentService.getCurrentOrgId(request);
		Map users = workActionService.findNextUser(map, currentUserId, orgId);
		ResultForJson result = new ResultForJson();
		result.data = users;
		ResponseUtils.renderJson(response, result);
	}

	@RequestMapping(value = "/getCurrentUserInfo")
	public String getCurrentUserInfo(HttpServletRequest request, HttpServletResponse response,
			@RequestParam Map<String, Object> map) {
		String processKey = (String) map.get("processKey");
		String businessKey = (String) map.get("businessKey");
		// Each id returned by findNowUser is wrapped as {userId: id}, e.g. ids u1 and u2 become
		// two one-entry maps.
		List list = workActionService.findNowUser(processKey, businessKey);
		List returnList = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Map userMap = new HashMap();
			userMap.put("userId", list.get(i));
			returnList.add(userMap);
		}
		ResultForJson result = new ResultForJson(returnList);
		ResponseUtils.renderJson(response, result);
		return null;
	}

	@RequestMapping(value = "/batchAgree")
	public String batchAgree(HttpServletRequest request, HttpServletResponse response,
			@RequestParam Map<String, Object> map) {
		String processKey = (String) map.get("processKey");
		String[] businessKeys = new String[0];
		String[] taskDefKey = new String[0];
		// A Map-bound @RequestParam keeps only the first value per name, so when businessKeys
		// arrives as a String the full repeated values are re-read from the request; a single
		// taskDefKeys value falls back to the bound map. If businessKeys is absent both arrays
		// stay empty and nothing is approved.
		if (map.get("businessKeys") instanceof String[]) {
			businessKeys = (String[]) map.get("businessKeys");
			taskDefKey = (String[]) map.get("taskDefKeys");
		} else if (map.get("businessKeys") instanceof String) {
			businessKeys = request.getParameterValues("businessKeys");
			taskDefKey = request.getParameterValues("taskDefKeys") != null ? request.getParameterValues("taskDefKeys") : new String[] { (String) map.get("taskDefKeys") };
		}

		String comment = (String) map.get("comment");
		// Keys are paired by index: businessKeys[i] is approved at node taskDefKey[i], so
		// taskDefKeys must have at least as many entries as businessKeys. A fresh variables map
		// per task keeps each approval's variables separate.
		for (int i = 0; i < businessKeys.length; i++) {
			Map variables = new HashMap();
			variables.put("comment", comment);
			variables.put("TASK_DEF_KEY", taskDefKey[i]);
			workActionService.runApprove(processKey, businessKeys[i], variables,
					userAndOrgDependentService.getCurrentUserId(request));
		}
		ResultForJson result = new ResultForJson();
		ResponseUtils.renderJson(response, result);
		return null;
	}

	@RequestMapping(value = "/batchDisagree")
	public String batchDisagree(HttpServletRequest request, HttpServletResponse response,
			@RequestParam Map<String, Object> map) {
		String processKey = (String) map.get("processKey");
		String[] businessKeys = new String[0];
		String[] taskDefKey = new String[0];
		if (map.get("businessKeys") instanceof String[]) {
			businessKeys = (String[]) map.get("businessKeys");
			taskDefKey = (String[]) map.get("taskDefKeys");
		} else if (map.get("businessKeys") instanceof String) {
			businessKeys = request.getParameterValues("businessKeys");
			taskDefKey = request.getParameterValues("taskDefKeys") != null ? request.getParameterValues("taskDefKeys") : new String[] { (String) map.get("taskDefKeys") };
		}
		String comment = (String) map.get("comment");
		// One variables map is shared across the loop, so TASK_DEF_KEY is overwritten on each pass
		// and the rendered result shows the comment with the last pair's task key.
		Map variables = new HashMap();
		variables.put("comment", comment);
		for (int i = 0; i < businessKeys.length; i++) {
			variables.put("TASK_DEF_KEY", taskDefKey[i]);
			workActionService.runRefuse(processKey, businessKeys[i], variables,
					userAndOrgDependentService.getCurrentUserId(request));
		}
		ResultForJson result = new ResultForJson(variables);
		ResponseUtils.renderJson(response, result);
		return null;
	}

	/**
	 * 显示退回节点
	 * 
	 * @Title: showHistoryActivities
	 * @param request
	 * @param response
	 * @param map
	 * @return
	 */
	@RequestMapping(value = "/showHistoryActivities")
	public String showHistoryActivities(HttpServletRequest request, HttpServletResponse response,
			@RequestParam Map<String, Object> map) throws Exception {
		String taskId = (String) map.get("taskId");
		// Activities are the nodes this task can be sent back to, as returned for the task id.
		List<ActivityImpl> list = workProcessCoreService.findBackAvtivity(taskId);
		List retlist = new ArrayList();
		for (ActivityImpl impl : list) {
			Map m = impl.getProperties();
			// Each activity's properties carry its TaskDefinition, whose key becomes activityId
			// alongside the node name.
			TaskDefinition td = (TaskDefinition) m.get("taskDefinition");
			Map acmap = new HashMap();
			acmap.put("activityId", td.getKey());
			acmap.put("activityName", m.get("name"));
			retlist.add(acmap);
		}
		// The request parameters are returned with the node list added under hisActivity.
		map.put("hisActivity", retlist);
		ResultForJson result = new ResultForJson(map);
		ResponseUtils.renderJson(response, result);
		return null;
	}

	/**
	 * 获取待审批列表
	 * 
	 * @Title: getApproveList
	 * @return String
	 */
	@RequestMapping(value = { "/getApproveList" })
	public String getApproveList(HttpServletRequest request, HttpServletResponse response,
			@RequestParam Map<String, Object> map) {
		String orgId = userAndOrgDependentService.getCurrentOrgId(request);
		// Process definitions visible to the current org, each a row map whose KEY_ holds the
		// process key.
		List<Map> myprocess = workProcessDefintionService.findAllProcessDefintion(orgId);// 流程
		List<WorkFlowQuickMenuParam> list = WorkFlowConfigListener.getQuickMenuList();
		List<Map> returnlist = new ArrayList<>();
		// With addAll set to TRUE, a leading 全部 entry with an empty workKey lets the caller select
		// every process.
		if (map.get("addAll") != null && "TRUE".equals((String) map.get("addAll"))) {
			Map all = new HashMap();
			all.put("name", "全部");
			all.put("workKey", "");
			returnlist.add(all);
		}
		// Keeps the process definition order; each definition contributes at most one entry, from
		// the first quick menu with the same work key, and definitions without a menu are left
		// out.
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

		Map resultMap = new HashMap();
		resultMap.put("returnlist", returnlist);
		// Route name the caller navigates to for the approval list.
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

	@RequestMapping(value = "/adminApprove")
	public String adminApprove(HttpServletRequest request, HttpServletResponse response,
			@RequestParam Map<String, Object> map) {
		// Org-wide view: the user filter is the applyId parameter instead of the current user, and
		// the current org id narrows both queries.
		String processKey = (String) map.get("processKey");
		String title = (String) map.get("TITLE");

		List<TaskParam> authList = new ArrayList<>();

		String time = (String) map.get("time");
		String corpOrgId = userAndOrgDependentService.getCurrentOrgId(request);
		Date beginTime = null;
		Date endTime = null;
		if (StringUtil.isNotEmpty(time)) {
			Map timeMap = JsonUtil.getMapByJsonString(time);
			if (StringUtil.isNotEmpty(((String) timeMap.get("min")))) {
				beginTime = DateUtil.parasDate((String) timeMap.get("min"));
			}

			if (StringUtil.isNotEmpty(((String) timeMap.get("max")))) {
				endTime = DateUtil.addDay(DateUtil.parasDate((String) timeMap.get("max")), 1);
			}
		}
		String applyUser = (String) map.get("applyId");
		String createId = (String) map.get("createId");
		String approveStatus = (String) map.get("approveStatus");

		// approveStatus picks waiting or handled tasks; any other value leaves authList empty and
		// an empty list is rendered.
		if ("waitApprove".equals(approveStatus)) {
			authList = workDoTaskService.queryWaitingTask(processKey, applyUser, title, beginTime, endTime, createId,
					corpOrgId);
		} else if ("HasApprove".equals(approveStatus)) {
			String action = (String) map.get("action");
			authList = workDoTaskService.queryJoinTask(processKey, applyUser, title, beginTime, endTime, createId,
					action, corpOrgId);
		}

		List showList = new ArrayList();

		for (TaskParam param : authList) {
			WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(param.getWorkKey());
			Map pm = new HashMap();
			String description = param.getDescription();
			if (StringUtil.isEmpty(description)) {
				description = "[{}]";
			}
			Map variables = JsonUtil.getMapByJsonString(description.substring(1, description.length() - 1));
			pm.put("businessKey", param.getBusinessKey());
			String startUserId = (String) variables.get("applyUser");
			pm.put("startUser", startUserId);
			String fromUserName = (String) variables.get("APPLY_USER");
			if (StringUtil.isEmpty(fromUserName)) {
				fromUserName = userAndOrgDependentService.getUserShowNameById(startUserId);// 流程发起人名称
				variables.put("APPLY_USER", fromUserName);// 为替换做准备
			}
			pm.put("time", param.getCreateTime());
			pm.put("endTime", param.getEndTime());

			// Waiting tasks use the same form route rule as showAuthPendingPageInfo; handled tasks
			// use the menu detail url and also report assignee, admin flag and the action stored
			// under the task id.
			if ("waitApprove".equals(approveStatus)) {
				pm.put("formKey", StringUtil.isEmpty(param.getFormKey()) && menu == null ? "" : WorkUtils.getFormKey(WorkUtils.replaceParam(
						StringUtil.isEmpty(param.getFormKey()) ? menu.getAuthPage() : param.getFormKey(), variables)));// 审批
																														// 获取表单路由
			} else {

				pm.put("formKey", menu == null ? ""
						: WorkUtils
								.getFormKey(WorkUtils.replaceParam((String) menu.getDetail().get("url"), variables)));// 审批
																														// 获取表单路由

				pm.put("approveUser", param.getAssignee());
				pm.put("hasApprove", "TRUE");
				pm.put("isAdmin", variables.get(WorkVariable.IS_ADMIN));
				pm.put("action", variables.get(param.getId()));
			}

			pm.put("html", menu == null ? "" : WorkUtils.replaceParam(menu.getTitle(), variables));// 待办名称
			pm.put("status", WorkCache.getBatchApproval(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));// 是否批量审批
			pm.put("isJointly", WorkCache.isJointly(param.getProcessDefinitionId(), param.getTaskDefinitionKey()));// 是否会签

			pm.put("taskName", variables.get("TASK_DEF_NAME"));
			pm.put("taskKey", variables.get("TASK_DEF_KEY"));

			showList.add(pm);
		}
		ResultForJson result = new ResultForJson(showList);
		ResponseUtils.renderJson(response, result);
		return null;
	}

	@RequestMapping(value = "/getAuthList")
	public String getAuthList(HttpServletRequest request, HttpServletResponse response) {
		// Each row is a to-do group whose PROCESS_ID is matched against icon entries by work key.
		List<Map> listmap = workDoTaskService
				.getCurrentUserTodoInfos(userAndOrgDependentService.getCurrentUserId(request));
		List<Map> iconmap = new ArrayList<>();
		for (Map map : listmap) {
			String workKey = (String) map.get("PROCESS_ID");
			// A matched icon entry is removed so it styles only one row; the loop breaks right
			// after the removal, so iteration never continues over the changed list.
			for (Map icon : iconmap) {
				String iconwork = (String) (icon.get("WORK_KEY"));
				if (StringUtil.equals(workKey, iconwork)) {// 存icon
					String ICON_PIC = (String) icon.get("ICON_PIC");
					String ICON_FONT_COLOR = (String) icon.get("ICON_FONT_COLOR");
					if (StringUtil.isEmpty(ICON_PIC)) {
						map.put("ICON_PIC", "cis-menu-sign");
					} else {
						map.put("ICON_PIC", ICON_PIC);
					}
					map.put("ICON_FONT_COLOR", ICON_FONT_COLOR);
					iconmap.remove(icon);
					break;
				}
			}
			// Any row still lacking ICON_PIC gets the default icon class cis-menu-sign.
			if (StringUtil.isEmpty((String) (map.get("ICON_PIC")))) {
				map.put("ICON_PIC", "cis-menu-sign");
			}
		}
		ResultForJson result = new ResultForJson(listmap);
		ResponseUtils.renderJson(response, result);
		return null;
	}

	@RequestMapping(value = "/getEndAuthList")
	public String getEndAuthList(HttpServletRequest request, HttpServletResponse response) {
		// Rows are handled tasks grouped per work key, held under WORKKEY.
		List<Map> listmap = workDoTaskService.getEndAuthListGroup(userAndOrgDependentService.getCurrentUserId(request));
		List<Map> iconmap = new ArrayList<>();
		for (Map map : listmap) {
			String workKey = (String) map.get("WORKKEY");
			// NAME is replaced by the cached quick menu name when one exists for the work key;
			// otherwise the service's value stays.
			if (WorkCache.getWorkFlowQuickMenu(workKey) != null) {
				map.put("NAME", WorkCache.getWorkFlowQuickMenu(workKey).getName());
			}
			for (Map icon : iconmap) {
				String iconwork = (String) (icon.get("WORK_KEY"));
				if (StringUtil.equals(workKey, iconwork)) {// 存icon
					String ICON_PIC = (String) icon.get("ICON_PIC");
					String ICON_FONT_COLOR = (String) icon.get("ICON_FONT_COLOR");
					if (StringUtil.isEmpty(ICON_PIC)) {
						map.put("ICON_PIC", "cis-menu-sign");
					} else {
						map.put("ICON_PIC", ICON_PIC);
					}
					map.put("ICON_FONT_COLOR", ICON_FONT_COLOR);

					iconmap.remove(icon);
					break;
				}
			}
			// Any row still lacking ICON_PIC gets the default icon class cis-menu-sign.
			if (StringUtil.isEmpty((String) (map.get("ICON_PIC")))) {
				map.put("ICON_PIC", "cis-menu-sign");
			}
		}
		ResultForJson result = new ResultForJson(listmap);
		ResponseUtils.renderJson(response, result);
		return null;
	}
}
