/*
 * Exposes JSON endpoints under /workflowui/operation that drive workflow task actions: approving
 * (for oneself or on behalf of another user), rolling back, revoking, refusing, delegating,
 * transferring and adding sub-tasks. Each handler copies the request body into a variables map and
 * resolves the acting user id through UserAndOrgDependentService, sometimes replacing it with
 * another user's id. It then calls WorkActionService or WorkDoTaskService and writes a
 * ResultForJson straight to the servlet response through ResponseUtils.renderJson. Several
 * handlers look up the task first and refuse to act while it still has sub-tasks. Others read the
 * next to-do user list from the thread-bound RequestContext after the service call.
 */
package cn.brarilin.workflow.common.jsoncontroller.front;

import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.RequestContext;
import cn.brarilin.workflow.activimpl.param.TaskParam;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkDoTaskService;
import cn.brarilin.workflow.common.util.ResponseUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.task.Task;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Every handler writes its JSON directly to the HttpServletResponse, so no view is resolved; the
 * handlers declared to return String return null.
 */
@Controller
@RequestMapping("/workflowui/operation")
public class WorkControllerJson {

	/**
	 * Runs the task actions themselves, such as task lookup and checking, approve, rollback,
	 * revoke, refuse, delegate and transfer, and sub-task completion.
	 */
	@Autowired
	private WorkActionService workActionService;

	/**
	 * Supplies the current to-do users for a business key, the open sub-tasks of a task, and
	 * sub-task creation.
	 */
	@Autowired
	private WorkDoTaskService workDoTaskService;
	
	/**
	 * Resolves the logged-in user's id from the request; handlers pass that id to the service
	 * unless another id replaces it.
	 */
	@Autowired
	private UserAndOrgDependentService userAndOrgDependentService;




	/** (if workflow goes out) current user get right to replace a exist user to approve
	 * （节点完成）
	 * @param timeentity
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/insteadApprove")
	public void insteadApprove(@RequestBody Map timeentity, HttpServletRequest request,
			HttpServletResponse response) {
		// Both workKey and businessKey must be non-blank; otherwise the handler skips all work and
		// renders a default ResultForJson.
		String workKey = (String) timeentity.get("workKey");// workKey的key
		String businessKey = (String) timeentity.get("businessKey");// workflow代表
		String taskKey = (String) timeentity.get("taskKey");
		ResultForJson result = new ResultForJson();
		// The whole request body, including workKey and businessKey, is copied into a new map and
		// passed to the service as workflow variables.
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		if (StringUtil.isNotBlank(workKey) && StringUtil.isNotBlank(businessKey)) {
			String currentUserId = userAndOrgDependentService.getCurrentUserId(request);// 当前用户
			// Looks up the current to-do users of this single business key; the first entry's
			// USER_ID becomes the acting user in place of the logged-in user. For example, with
			// USER_IDs ["u7","u9"], the handler approves as u7.
			List<Map> currentUserList = workDoTaskService.getCurrentUserNew(new String[]{businessKey});// 判断有没有被代录的人
			// The full to-do list goes into nextTodoUserList before approval, so the client sees
			// whose task was taken over.
			Map resultMap = new HashMap();
			resultMap.put("nextTodoUserList",currentUserList);
			result.data = resultMap;
			if (currentUserList != null && currentUserList.size() > 0) {
				Map todoCurrentUser = currentUserList.get(0);
				currentUserId = (String)todoCurrentUser.get("USER_ID");// 被代替的人
			}else{
				// An empty list only marks failure; the task check below still runs with the
				// logged-in user's id, and the guard at the approval step skips runInsteadApprove.
				result.success = false;
				result.info = "没有被代录的人信息！";
			}
			// 查询任务下的子任务
			List<TaskParam> taskParams = null;
			// When no task comes back, the sub-task check is skipped and the approval step is
			// reached.
			Task task = workActionService.findAndCheckTask(workKey, businessKey, variables, currentUserId);
			if(task != null){
				taskParams = workDoTaskService.findSubTaskByParentTaskId(task.getId());
			}
			// Any open sub-task blocks the approval, and its message replaces any earlier failure
			// message.
			if(taskParams != null && taskParams.size() > 0){
				result.success = false;
				result.info = "有未完成的审批任务！";// 当前任务下有子任务没完成！
			}else{
				// Re-checks the to-do list so that this path only approves as the replaced user,
				// never as the logged-in user.
				if (currentUserList != null && currentUserList.size() > 0 && StringUtil.isNotBlank(currentUserId)) {// 如果代替的人存在
					workActionService.runInsteadApprove(workKey, businessKey, variables, currentUserId);
				}
			}
		}
		// Rendered in every case, including when the required keys are blank.
		ResponseUtils.renderJson(response, result);

	}

	/**
	 * 当前用户完成审批
	 * @param timeentity
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/approve")
	public void approve(@RequestBody Map timeentity, HttpServletRequest request,
			HttpServletResponse response) {
		String workKey = (String) timeentity.get("workKey");// workKey的key
		String businessKey = (String) timeentity.get("businessKey");// workflow代表
		String taskKey = (String) timeentity.get("taskKey");
		ResultForJson result = new ResultForJson();
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		if (StringUtil.isNotBlank(workKey) && StringUtil.isNotBlank(businessKey)) {
			// Here the acting user is the logged-in user, with no replacement.
			String currentUserId = userAndOrgDependentService.getCurrentUserId(request);// 当前用户
			// 查询任务下的子任务
			List<TaskParam> taskParams = null;
			Task task = workActionService.findAndCheckTask(workKey, businessKey, variables, currentUserId);
			if(task != null){
				taskParams = workDoTaskService.findSubTaskByParentTaskId(task.getId());
			}
			if(taskParams != null && taskParams.size() > 0){
				result.success = false;
				result.info = "有未完成的审批任务！";// 当前任务下有子任务没完成！
			}else{
				// The next to-do list is read from the thread context after runApprove returns, so
				// it reflects whatever the approval left there for this request thread.
				workActionService.runApprove(workKey, businessKey, variables, currentUserId);
				result.data = getNextTodoUserListFromContext();
			}

		}
		ResponseUtils.renderJson(response, result);

	}

	/**
	 * 担任秘书的人，替代 otherOperatorUserId 指定的人审批任务
	 * （节点完成）
	 * @param timeentity
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/approveSecretary")
	public void approveSecretary(@RequestBody Map timeentity, HttpServletRequest request,
			HttpServletResponse response) {
		String workKey = (String) timeentity.get("workKey");// workKey的key
		String businessKey = (String) timeentity.get("businessKey");// workflow代表
		String taskKey = (String) timeentity.get("taskKey");
		ResultForJson result = new ResultForJson();
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		if (StringUtil.isNotBlank(workKey) && StringUtil.isNotBlank(businessKey)) {
			String currentUserId = userAndOrgDependentService.getCurrentUserId(request);// 当前用户
			// A non-blank otherOperatorUserId from the body replaces the logged-in user as the
			// approver; when it is blank this behaves like approve.
			String otherOperatorUserId = (String) timeentity.get("otherOperatorUserId");// 扩展
			if (StringUtil.isNotBlank(otherOperatorUserId)) {
				currentUserId = otherOperatorUserId;
			}
			// 查询任务下的子任务
			List<TaskParam> taskParams = null;
			Task task = workActionService.findAndCheckTask(workKey, businessKey, variables, currentUserId);
			if(task != null){
				taskParams = workDoTaskService.findSubTaskByParentTaskId(task.getId());
			}
			if(taskParams != null && taskParams.size() > 0){
				result.success = false;
				result.info = "有未完成的审批任务！";// 当前任务下有子任务没完成！
			}else{
				// Approves under the chosen id and then returns the to-do list found in the thread
				// context.
				workActionService.runApprove(workKey, businessKey, variables, currentUserId);
				result.data = getNextTodoUserListFromContext();
			}
		}
		ResponseUtils.renderJson(response, result);

	}

	/**
	 * Reads the request thread's parameter map under a fixed key and wraps the value as
	 * nextTodoUserList. If the key is absent, the map holds nextTodoUserList with a null value.
	 */
	private Map getNextTodoUserListFromContext() {
		Map paramMap = RequestContext.getThreadContext().getParamMap();
		Object todoUserList = paramMap.get("workflow.current.task.todo.user.list.param");
		Map resultMap = new HashMap();
		resultMap.put("nextTodoUserList",paramMap.get("workflow.current.task.todo.user.list.param"));
		return resultMap;
	}

	// 把当前登陆用户作为参数
	// 子任务完成
	@RequestMapping(value = "/authSubTask")
	public void authSubTask(@RequestBody Map timeentity, HttpServletRequest request,
			HttpServletResponse response) {
		// The sub-task id is passed straight through without a blank check; the service builds the
		// whole result, which is rendered unchanged.
		String taskId = (String) timeentity.get("taskId");// 子任务ID
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		ResultForJson result = workActionService.runAuthSubTask(taskId, variables, userAndOrgDependentService.getCurrentUserId(request));
		ResponseUtils.renderJson(response, result);
	}

	/**
	 * 方法说明：候选人完成子任务
	 * @param timeentity
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/authSubTaskByCandidateUser")
	public void authSubTaskByCandidateUser(@RequestBody Map timeentity, HttpServletRequest request,
		HttpServletResponse response) {
		String taskId = (String) timeentity.get("taskId");// 子任务ID
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		// Same as authSubTask but completes the sub-task through the candidate-user variant of the
		// service call.
		ResultForJson result = workActionService.runAuthSubTaskByCandidateUser(taskId, variables, userAndOrgDependentService.getCurrentUserId(request));
		ResponseUtils.renderJson(response, result);
	}
	
	// 流程回退
	@RequestMapping(value = "/reback")
	public void reback(@RequestBody Map timeentity, HttpServletRequest request, 
			HttpServletResponse response) {
		String workKey = (String) timeentity.get("workKey");// workKey的key
		String businessKey = (String) timeentity.get("businessKey");// workflow代表
		String taskKey = (String) timeentity.get("taskKey");
		// Id of the user the rollback is done for; it also selects which to-do entry is returned.
		String otherOperatorUserId = (String) timeentity.get("otherOperatorUserId");// 被代替人员的id
		String taskId = (String) timeentity.get("taskId");// 任务id
		ResultForJson result = new ResultForJson();
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);

		if (StringUtil.isNotBlank(workKey) && StringUtil.isNotBlank(businessKey)) {
			String currentUserId = userAndOrgDependentService.getCurrentUserId(request);// 当前用户
			// The to-do users are fetched only to build the response; the rolling-back user may no
			// longer be one of them.
			List<Map> currentUserList = workDoTaskService.getCurrentUserNew(new String[]{businessKey});// 判断有没有被代录的人
			//流程回退的人有可能已结不是流程代办人，所以这里单独处理结果
			if (currentUserList != null && currentUserList.size() > 0) {
				List<Map> userMaps = new ArrayList<>();
				// Returns the first to-do entry whose USER_ID equals otherOperatorUserId, ignoring
				// case, and stops there. For example, with USER_IDs ["A1","b2"] and
				// otherOperatorUserId "B2", data becomes {nextTodoUserList:[{USER_ID:"b2"}]}. If
				// nothing matches, data keeps its default.
				for (Map userMap : currentUserList) {
					String userIdTemp = (String)userMap.get("USER_ID");
					if(userIdTemp.equalsIgnoreCase(otherOperatorUserId)){
						userMaps.add(userMap);
						Map resultMap = new HashMap();
						resultMap.put("nextTodoUserList",userMaps);
						result.data = resultMap;
						break;
					}
				}
			}
			
			// The rollback runs under otherOperatorUserId; a blank value only marks failure, and
			// the guard at the rollback step then skips the service call.
			if (StringUtil.isNotBlank(otherOperatorUserId)) {
				currentUserId = otherOperatorUserId; // 使用被代替人员的id作为回退用户id
			}else{
				result.success = false;
				result.info = "没有被撤回的人信息！";
			}
			// 查询任务下的子任务
			List<TaskParam> taskParams = null;
			// Unlike the approve handlers, the task is found by the taskId in the body rather than
			// by workKey and businessKey.
			Task task = workActionService.findTaskById(taskId);
			if(task != null){
				taskParams = workDoTaskService.findSubTaskByParentTaskId(task.getId());
			}
			if(taskParams != null && taskParams.size() > 0){
				result.success = false;
				// If otherOperatorUserId was also blank, this message replaces the earlier one.
				result.info = "有未完成的审批任务！";// 当前任务下有子任务没完成！
			}else{
				if (StringUtil.isNotBlank(otherOperatorUserId)) {// 如果代替的人存在
					// Runs only with a non-blank otherOperatorUserId and no open sub-tasks.
					workActionService.runRebackApprove(workKey, businessKey, variables, currentUserId);
				}
			}
		}
		ResponseUtils.renderJson(response, result);

	}
	
	/**
	 * 流程回退(节点完成)
	 * @param timeentity
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/rebackSubTask")
	public void rebackSubTask(@RequestBody Map timeentity, HttpServletRequest request, 
			HttpServletResponse response) {
		// Follows the same steps as reback; only the final service call differs.
		String workKey = (String) timeentity.get("workKey");// workKey的key
		String businessKey = (String) timeentity.get("businessKey");// workflow代表
		String taskKey = (String) timeentity.get("taskKey");
		String otherOperatorUserId = (String) timeentity.get("otherOperatorUserId");// 被代替人员的id
		String taskId = (String) timeentity.get("taskId");// 任务id
		ResultForJson result = new ResultForJson();
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);

		if (StringUtil.isNotBlank(workKey) && StringUtil.isNotBlank(businessKey)) {
			String currentUserId = userAndOrgDependentService.getCurrentUserId(request);// 当前用户
			List<Map> currentUserList = workDoTaskService.getCurrentUserNew(new String[]{businessKey});// 判断有没有被代录的人
			//流程回退的人有可能已结不是流程代办人，所以这里单独处理结果
			if (currentUserList != null && currentUserList.size() > 0) {
				List<Map> userMaps = new ArrayList<>();
				for (Map userMap : currentUserList) {
					String userIdTemp = (String)userMap.get("USER_ID");
					if(userIdTemp.equalsIgnoreCase(otherOperatorUserId)){
						userMaps.add(userMap);
						Map resultMap = new HashMap();
						resultMap.put("nextTodoUserList",userMaps);
						result.data = resultMap;
						break;
					}
				}
			}
			
			if (StringUtil.isNotBlank(otherOperatorUserId)) {
				currentUserId = otherOperatorUserId; // 使用被代替人员的id作为回退用户id
			}else{
				result.success = false;
				result.info = "没有被撤回的人信息！";
			}
			// 查询任务下的子任务
			List<TaskParam> taskParams = null;
			Task task = workActionService.findTaskById(taskId);
			if(task != null){
				taskParams = workDoTaskService.findSubTaskByParentTaskId(task.getId());
			}
			if(taskParams != null && taskParams.size() > 0){
				result.success = false;
				result.info = "有未完成的审批任务！";// 当前任务下有子任务没完成！
			}else{
				if (StringUtil.isNotBlank(otherOperatorUserId)) {// 如果代替的人存在
					// The sub-task variant of rollback, reached under the same conditions as in
					// reback.
					workActionService.runRebackSubTaskApprove(workKey, businessKey, variables, currentUserId);
				}
			}
		}
		ResponseUtils.renderJson(response, result);

	}
	
	/**
	 * 加签要求任务，生成子任务接口
	 *    该接口需要传入parentTaskId
	 * @param timeentity
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/authSubTaskByParentTaskId")
	public void authSubTaskByParentTaskId(@RequestBody Map timeentity, HttpServletRequest request,
			HttpServletResponse response) {
		// Passes the parent task id and the body variables to the service, which builds and
		// returns the result.
		String parentTaskId = (String) timeentity.get("parentTaskId");// 父任务ID
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		ResultForJson result = workActionService.runAuthSubTaskByParentTaskId(parentTaskId, variables, userAndOrgDependentService.getCurrentUserId(request));
		ResponseUtils.renderJson(response, result);
	}


	/**
	 * Has no blank checks and no sub-task check; the response carries a result built from the
	 * variables map, which echoes the request body.
	 */
	@RequestMapping(value = "/approveAndEnd")
	public String approveAndEnd(@RequestBody Map timeentity, HttpServletRequest request,
			HttpServletResponse response) {
		String workKey = (String) timeentity.get("workKey");
		String businessKey = (String) timeentity.get("businessKey");
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		// Acts as the logged-in user.
		workActionService.runApproveAndEnd(workKey, businessKey, variables,
				userAndOrgDependentService.getCurrentUserId(request));
		ResultForJson result = new ResultForJson(variables);
		ResponseUtils.renderJson(response, result);
		return null;

	}
	
	
	/** (if workflow goes out) current user get right to replace a exist user to approveAndEnd
	 *   完成并结束（节点完成）
	 * @param timeentity
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = "/replaceApproveAndEnd")
	public void replaceApproveAndEnd(@RequestBody Map timeentity, HttpServletRequest request,
			HttpServletResponse response) {
		// Follows insteadApprove, taking the first current to-do user as the approver, but ends
		// the flow through runReplaceApproveAndEnd.
		String workKey = (String) timeentity.get("workKey");// workKey的key
		String businessKey = (String) timeentity.get("businessKey");// workflow代表
		String taskKey = (String) timeentity.get("taskKey");
		ResultForJson result = new ResultForJson();
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		if (StringUtil.isNotBlank(workKey) && StringUtil.isNotBlank(businessKey)) {
			String currentUserId = userAndOrgDependentService.getCurrentUserId(request);// 当前用户
			List<Map> currentUserList = workDoTaskService.getCurrentUserNew(new String[]{businessKey});// 判断有没有被代录的人
			Map resultMap = new HashMap();
			// Unlike insteadApprove, data is an empty map here, so the to-do list is not returned.
			result.data = resultMap;
			if (currentUserList != null && currentUserList.size() > 0) {
				Map todoCurrentUser = currentUserList.get(0);
				currentUserId = (String)todoCurrentUser.get("USER_ID");// 被代替的人
			}else{
				result.success = false;
				result.info = "没有被代录的人信息！";
			}
			// 查询任务下的子任务
			List<TaskParam> taskParams = null;
			Task task = workActionService.findAndCheckTask(workKey, businessKey, variables, currentUserId);
			if(task != null){
				taskParams = workDoTaskService.findSubTaskByParentTaskId(task.getId());
			}
			if(taskParams != null && taskParams.size() > 0){
				result.success = false;
				result.info = "有未完成的审批任务！";// 当前任务下有子任务没完成！
			}else{
				// Ends the flow only when a replaced user was found, the id is non-blank and no
				// sub-task is open.
				if (currentUserList != null && currentUserList.size() > 0 && StringUtil.isNotBlank(currentUserId)) {// 如果代替的人存在
					workActionService.runReplaceApproveAndEnd(workKey, businessKey, variables, currentUserId);
				}
			}
		}
		ResponseUtils.renderJson(response, result);

	}
	
    /**
     * 退回到上一节点的user task节点
     * @param timeentity
     * @param request
     * @param response
     * @return
     */
	@RequestMapping(value = "/back")
	public String back(@RequestBody Map timeentity, HttpServletRequest request, 
			HttpServletResponse response) {
		// Has no blank checks and no sub-task check; the service call receives the values as sent.
		String workKey = (String) timeentity.get("workKey");
		String businessKey = (String) timeentity.get("businessKey");
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		workActionService.runBack(workKey, businessKey, variables, userAndOrgDependentService.getCurrentUserId(request));
		// Merges nextTodoUserList into the variables after runBack, so the response holds the
		// request fields plus the new to-do list. For example, a body {workKey, businessKey} comes
		// back with a third entry, nextTodoUserList.
		variables.putAll(getNextTodoUserListFromContext());
		ResultForJson result = new ResultForJson(variables);
		ResponseUtils.renderJson(response, result);
		return null;
	}

    /**
     * 方法说明：异常流程回退，被代录人权限
     * @param timeentity
     * @param request
     * @param response
     * @return
     */
	@RequestMapping(value = "/backNew")
	public String backNew(@RequestBody Map timeentity, HttpServletRequest request,
			HttpServletResponse response) {
		String workKey = (String) timeentity.get("workKey");// workKey的key
		String businessKey = (String) timeentity.get("businessKey");// workflow代表
		String otherOperatorUserId = (String) timeentity.get("otherOperatorUserId");// 被代替人员的id

		// A non-blank otherOperatorUserId replaces the logged-in user, so the rollback acts with
		// the replaced user's rights.
		String currentUserId = userAndOrgDependentService.getCurrentUserId(request);// 当前用户
		if (StringUtil.isNotBlank(otherOperatorUserId)) {
			currentUserId = otherOperatorUserId; // 使用被代替人员的id作为回退用户id
		}

		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		workActionService.runBack(workKey, businessKey, variables, currentUserId);
		// Read after runBack, as in back.
		variables.putAll(getNextTodoUserListFromContext());
		ResultForJson result = new ResultForJson(variables);
		ResponseUtils.renderJson(response, result);
		return null;
	}
	
	/**
     * backUpFlow
     * @param timeentity
     * @param request
     * @param response
     * @return
     */
	@RequestMapping(value = "/backUpFlow")
	public String backUpFlow(@RequestBody Map timeentity, HttpServletRequest request,
			HttpServletResponse response) {
		String workKey = (String) timeentity.get("workKey");
		String businessKey = (String) timeentity.get("businessKey");
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		// Acts as the logged-in user; the resulting to-do list is merged into the response
		// afterwards.
		workActionService.runBackUpFlow(workKey, businessKey, variables,
				userAndOrgDependentService.getCurrentUserId(request));
		variables.putAll(getNextTodoUserListFromContext());
		ResultForJson result = new ResultForJson(variables);
		ResponseUtils.renderJson(response, result);
		return null;
	}
	
	/**
	 * freeBackFlow
	 * @param timeentity
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/freeBackFlow")
	public String freeBackFlow(@RequestBody Map timeentity, HttpServletRequest request,
			HttpServletResponse response) {
		String workKey = (String) timeentity.get("workKey");
		String businessKey = (String) timeentity.get("businessKey");
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		// Target activity id for the rollback, passed as its own argument while also remaining in
		// the variables.
		String freeReturnActivityId = (String) timeentity.get("freeReturnActivityId");
		variables.putAll(timeentity);
		workActionService.runFreeBackFlow(workKey, businessKey, freeReturnActivityId, variables,
				userAndOrgDependentService.getCurrentUserId(request));
		// The to-do list after the rollback is merged into the variables before rendering.
		variables.putAll(getNextTodoUserListFromContext());
		ResultForJson result = new ResultForJson(variables);
		ResponseUtils.renderJson(response, result);
		return null;
	}
	
	
	
	/**
	 * Any exception from runRevoke propagates out of the handler instead of being rendered as
	 * JSON; the response carries no to-do list.
	 */
	@RequestMapping(value = "/revoke")
	public String revoke(@RequestBody Map timeentity, HttpServletRequest request, 
			HttpServletResponse response)
			throws Exception {
		String workKey = (String) timeentity.get("workKey");// workKey的key
		String businessKey = (String) timeentity.get("businessKey");// workflow代表
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		workActionService.runRevoke(workKey, businessKey, variables, userAndOrgDependentService.getCurrentUserId(request));
		ResultForJson result = new ResultForJson(variables);
		ResponseUtils.renderJson(response, result);
		return null;
	}

	@RequestMapping(value = "/refuse")
	public String refuse(@RequestBody Map timeentity, HttpServletRequest request, 
			HttpServletResponse response) {
		String workKey = (String) timeentity.get("workKey");// workKey的key
		String businessKey = (String) timeentity.get("businessKey");// workflow代表
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		// Refuses as the logged-in user and then adds the to-do list from the thread context to
		// the response.
		workActionService.runRefuse(workKey, businessKey, variables, userAndOrgDependentService.getCurrentUserId(request));
		variables.putAll(getNextTodoUserListFromContext());
		ResultForJson result = new ResultForJson(variables);
		ResponseUtils.renderJson(response, result);
		return null;

	}

	@RequestMapping(value = "/entrust")
	public String entrust(@RequestBody Map timeentity, HttpServletRequest request,
			HttpServletResponse response) {
		String workKey = (String) timeentity.get("workKey");// workKey的key
		String businessKey = (String) timeentity.get("businessKey");// workflow代表
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		// Id of the user the task is delegated to; it is passed separately and also stays in the
		// variables.
		String userId = (String) timeentity.get("userId"); // 委派的人员的id
		// The logged-in user is passed as the delegating user.
		workActionService.runEntrust(workKey, businessKey, userId, variables,
				userAndOrgDependentService.getCurrentUserId(request));
		ResultForJson result = new ResultForJson(variables);
		ResponseUtils.renderJson(response, result);
		return null;
	}

	@RequestMapping(value = "/turnOther")
	public String turnOther(@RequestBody Map timeentity, HttpServletRequest request, 
			HttpServletResponse response) {
		String workKey = (String) timeentity.get("workKey");// workKey的key
		String businessKey = (String) timeentity.get("businessKey");// workflow代表

		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		// Id of the user the task is transferred to, read from the same userId key used for
		// delegation.
		String userId = (String) timeentity.get("userId"); // 转办的人员的id
		// The logged-in user is passed as the one handing the task over.
		workActionService.runTurnOther(workKey, businessKey, userId, variables,
				userAndOrgDependentService.getCurrentUserId(request));
		ResultForJson result = new ResultForJson(variables);
		ResponseUtils.renderJson(response, result);
		return null;

	}
	
	/**
	 * 方法说明：加签要求任务，生成子任务接口
	 * @param timeentity
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = { "/createSubTask" })
	public void createSubTask(@RequestBody Map timeentity, HttpServletRequest request,
			HttpServletResponse response) {
		// Every field comes from the body; the logged-in user is not consulted here.
		String parentTaskId = (String) timeentity.get("parentTaskId");// 父任务ID
		String userIds = (String) timeentity.get("userIds");// 选中的人员
		String taskKey = (String) timeentity.get("taskKey");// 任务key
		String taskName = (String) timeentity.get("taskName");// 任务名称
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		ResultForJson result = new ResultForJson();
		// A blank userIds list fails without calling the service.
		if(StringUtils.isBlank(userIds)){
			result.success = false;
			result.info = "请指定任务的人员";
		}else{
			// userIds is a comma-separated list split as is, without trimming. For example,
			// "u1,u2" gives ["u1","u2"], while "u1, u2" gives ["u1"," u2"].
			String[] auids = userIds.split(",");
			List<String> luids = Arrays.asList(auids);
			// The service's result replaces the locally built one.
			result = workDoTaskService.createSubTask(parentTaskId, luids, taskKey, taskName, variables);
		}
		ResponseUtils.renderJson(response, result);
	}
	
	/**
	 * 方法说明：加签要求任务，生成子任务接口, 该接口实现选中候选人
	 * @param timeentity
	 * @param request
	 * @param response
	 */
	@RequestMapping(value = { "/createSubTaskCandidateUser" })
	public void createSubTaskCandidateUser(@RequestBody Map timeentity, HttpServletRequest request,
			HttpServletResponse response) {
		String parentTaskId = (String) timeentity.get("parentTaskId");// 父任务ID
		String userIds = (String) timeentity.get("userIds");// 选中的人员
		String taskKey = (String) timeentity.get("taskKey");// 任务key
		String taskName = (String) timeentity.get("taskName");// 任务名称
		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		ResultForJson result = new ResultForJson();
		// Same rule as createSubTask: a blank userIds list fails before any service call.
		if(StringUtils.isBlank(userIds)){
			result.success = false;
			result.info = "请指定任务的人员";
		}else{
			String[] auids = userIds.split(",");
			List<String> luids = Arrays.asList(auids);
			// Same split as createSubTask; the ids are handed to the candidate-user variant.
			result = workDoTaskService.createSubTaskCandidateUser(parentTaskId, luids, taskKey, taskName, variables);
		}
		ResponseUtils.renderJson(response, result);
	}

	/**authOtherTask 
	 * （节点完成）
	 * @param timeentity
	 * @param request
	 * @param response
	 * @return
	 */
	@RequestMapping(value = "/authOtherTask")
	public String authOtherTask(@RequestBody Map timeentity, HttpServletRequest request, 
			HttpServletResponse response) {
		String workKey = (String) timeentity.get("workKey");// workKey的key
		String businessKey = (String) timeentity.get("businessKey");// workflow代表

		Map variables = new HashMap();// 页面填写workflow需要的参数
		variables.putAll(timeentity);
		// Id of the user added to the task, passed separately and also kept in the variables.
		String userId = (String) timeentity.get("userId"); // 加签的人员的id
		// The logged-in user is passed as the acting user; the response echoes the variables
		// without a to-do list.
		workActionService.runAuthOtherTask(workKey, businessKey, userId, variables,
				userAndOrgDependentService.getCurrentUserId(request));
		ResultForJson result = new ResultForJson(variables);
		ResponseUtils.renderJson(response, result);
		return null;

	}


}
