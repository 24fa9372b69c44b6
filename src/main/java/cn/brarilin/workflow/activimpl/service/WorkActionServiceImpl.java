package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.activiti.listener.BaseActivitiTaskEventListener;
import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.common.CacheTranslate;
import cn.brarilin.system.util.ArrayUtils;
import cn.brarilin.system.util.DataUtil;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.LogUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.RequestContext;
import cn.brarilin.workflow.activimpl.dao.WorkDoTaskDao;
import cn.brarilin.workflow.activimpl.param.TaskParam;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.activimpl.utils.WorkUtils;
import cn.brarilin.workflow.activimpl.utils.WorkVariable;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkBusinessVariableService;
import cn.brarilin.workflow.common.service.WorkCommentService;
import cn.brarilin.workflow.common.service.WorkDoTaskService;
import cn.brarilin.workflow.common.service.WorkProcessCoreService;
import cn.brarilin.workflow.common.service.WorkRoleService;
import cn.brarilin.workflow.common.service.WorkSendMessageService;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.ActivitiObjectNotFoundException;
import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.event.ActivitiEventType;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.history.HistoricTaskInstanceQuery;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.bpmn.behavior.CancelEndEventActivityBehavior;
import org.activiti.engine.impl.bpmn.behavior.ErrorEndEventActivityBehavior;
import org.activiti.engine.impl.bpmn.behavior.NoneEndEventActivityBehavior;
import org.activiti.engine.impl.bpmn.behavior.NoneStartEventActivityBehavior;
import org.activiti.engine.impl.bpmn.behavior.ParallelMultiInstanceBehavior;
import org.activiti.engine.impl.bpmn.behavior.SequentialMultiInstanceBehavior;
import org.activiti.engine.impl.bpmn.behavior.TerminateEndEventActivityBehavior;
import org.activiti.engine.impl.bpmn.behavior.UserTaskActivityBehavior;
import org.activiti.engine.impl.javax.el.ExpressionFactory;
import org.activiti.engine.impl.javax.el.PropertyNotFoundException;
import org.activiti.engine.impl.javax.el.ValueExpression;
import org.activiti.engine.impl.juel.ExpressionFactoryImpl;
import org.activiti.engine.impl.juel.SimpleContext;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.persistence.entity.SuspensionState;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.PvmTransition;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.process.ProcessDefinitionImpl;
import org.activiti.engine.impl.task.TaskDefinition;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.repository.ProcessDefinitionQuery;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.DelegationState;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Business implementation of WorkAction
 *
 */
@Service
public class WorkActionServiceImpl implements WorkActionService {

	private final Logger log = LoggerFactory.getLogger(this.getClass());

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
	private WorkProcessCoreService workProcessCoreService;
	@Autowired
	private WorkCommentService workCommentService;
	@Autowired
	private WorkDoTaskService workDoTaskService;
	@Autowired
	private WorkRoleService workRoleService;
	@Autowired
	private WorkSendMessageService workSendMessageService;
	@Autowired
	private WorkBusinessVariableService workBusinessVariableService;
	@Autowired
	private UserAndOrgDependentService userAndOrgDependentService;
	@Autowired
	private WorkDoTaskDao workDoTaskDao;

	/**
	 * Listener set through addEventListener; while it is non-null, runStart and
	 * runRestartFromEndToActivityId register it on the runtime service for TASK_COMPLETED each
	 * time they start a new process instance. The service is a Spring singleton, so the value is
	 * shared by every caller.
	 */
	BaseActivitiTaskEventListener eventListener;

	@Override
	public void addEventListener(BaseActivitiTaskEventListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Starts the process for businessKey, or, when a running instance already exists for this
	 * workKey and businessKey, re-submits its current task through runSubmitAgain and returns that
	 * existing instance. It throws notFoundProcessDefinition when WorkCache has no definition for
	 * the key and tenant. RequestContext must hold an active request, because the activitiUser
	 * parameter is read from it.
	 */
	@Override
	public ProcessInstance runStart(final String workKey, final String tenantId, final String businessKey, Map variables, final boolean isBreakFirstStep,
			final String currentUserId) {
		if (variables == null) {
			variables = new HashMap();
		}

		// The org id stored as CorpOrgId on a new instance comes from actProxyUser when the
		// variables carry one; otherwise it comes from the current user.
		String copOrgId = "";
		if (variables.get("actProxyUser") != null) {
			String proxyUser = (String) variables.get("actProxyUser");
			copOrgId = userAndOrgDependentService.getUserOrgIDById(proxyUser);
		} else {
			copOrgId = userAndOrgDependentService.getUserOrgIDById(currentUserId);
		}

		ProcessInstance processInstance;
		if (!WorkCache.isWorkFlowExists(workKey, tenantId)) {
			throw new BaseRuningTimeException("activiti.action.notFoundProcessDefinition", new String[] { workKey });
		}
		processInstance = findProcessInstanceByBusinessKey(workKey, businessKey);

		// Only the first value of the activitiUser request parameter is parsed as a JSON array. A
		// parse that yields null leaves any activitiUser already in the variables untouched.
		Map reqMap = RequestContext.getContext().getRequest().getParameterMap();
		if (reqMap.get("activitiUser") != null) {
			String[] userList = (String[]) reqMap.get("activitiUser");
			// 解析结果有可能为空
			List activityUser = JsonUtil.getListByJsonArray(userList[0]);
			if (activityUser != null) {
				variables.put("activitiUser", activityUser);
			}
		}

		// An existing instance is re-submitted instead of being started again, so the variables
		// seeded below are not reset on that path.
		if (processInstance != null) {
			runSubmitAgain(workKey, businessKey, variables, currentUserId);
		} else {
			// Seeds the baseline variables that later steps read back. jointlyAgreeCount and
			// jointlyRejectCount start at 0.0, passRate at -1.0 and jointlyBack at "FALSE".
			// runApproveWithParam and checkJointlyCondition parse these through String.valueOf, so
			// the counters must exist before the first jointly step is reached.
			variables.put("action", "apply");
			variables.put("businessKey", businessKey);
			variables.put("workKey", workKey);
			variables.put("CorpOrgId", copOrgId);
			variables.put("applyUser", currentUserId);
			variables.put("APPLY_USER", userAndOrgDependentService.getUserShowNameById(currentUserId));
			variables.put("tenantId", tenantId);
			variables.put("jointlyAgreeCount", 0D);
			variables.put("jointlyRejectCount", 0D);
			variables.put("passRate", -1D);
			variables.put("jointlyBack", "FALSE");
			// IdentityService keeps the authenticated user per thread, and Activiti records it as
			// the start user of the instance created next.
			identityService.setAuthenticatedUserId(currentUserId);
			if (eventListener != null) {
				runtimeService.addEventListener(eventListener, ActivitiEventType.TASK_COMPLETED);
			}
			// A non-empty tenant starts that tenant's definition; an empty tenant starts the
			// definition by key alone.
			if (StringUtil.isNotEmpty(tenantId)) {
				processInstance = runtimeService.startProcessInstanceByKeyAndTenantId(workKey, businessKey, variables, tenantId);
			} else {
				processInstance = runtimeService.startProcessInstanceByKey(workKey, businessKey, variables);
			}
			putCurrentUserIdListToThreadContext(businessKey);
		}
		return processInstance;
	}

	/**
	 * Starts a new instance for userId without checking for a running one and without reading the
	 * request. The tenant is the user's org when WorkCache holds the workflow for it, and "-1"
	 * otherwise. For example, org "A" with the key cached for "A" gives tenant "A"; with no such
	 * entry it gives "-1". It throws when the resolved tenant has no definition either, and it
	 * always starts tenant-scoped, even for "-1".
	 */
	@Override
	public void runStartNewFlow(String userId, String workKey, String businessKey, Map variables) {
		String tenantId = "-1";
		String corpOrgId = userAndOrgDependentService.getUserOrgIDById(userId);
		if (WorkCache.isWorkFlowExists(workKey, corpOrgId)) {
			tenantId = corpOrgId;
		}
		if (!WorkCache.isWorkFlowExists(workKey, tenantId)) {
			throw new BaseRuningTimeException("activiti.action.notFoundProcessDefinition", new String[] { workKey });
		}
		if(variables == null) {
			variables = new HashMap<>();
		}
		variables.put("action", "apply");
		variables.put("businessKey", businessKey);
		variables.put("workKey", workKey);
		variables.put("CorpOrgId", userAndOrgDependentService.getUserOrgIDById(userId));
		variables.put("applyUser", userId);
		variables.put("APPLY_USER", userAndOrgDependentService.getUserShowNameById(userId));
		variables.put("tenantId", tenantId);
		variables.put("jointlyAgreeCount", 0D);
		variables.put("jointlyRejectCount", 0D);
		variables.put("passRate", -1D);
		variables.put("jointlyBack", "FALSE");
		identityService.setAuthenticatedUserId(userId);
		runtimeService.startProcessInstanceByKeyAndTenantId(workKey, businessKey, variables, tenantId);
	}

	/**
	 * Makes sure a running instance exists for the business key, starting one with the usual
	 * seeded variables if none is found. It then jumps the first active task to activityId,
	 * recording the move as a "reback". A blank workKey, businessKey or activityId, an unknown
	 * target, or the target "apply" all raise notFoundBackActivitiId.
	 */
	@Override
	public void runRestartFromEndToActivityId(final String workKey, final String businessKey, final String activityId, Map variables, final String currentUserId) {
		if (StringUtils.isBlank(workKey) || StringUtils.isBlank(businessKey) || StringUtils.isBlank(activityId)) {
			throw new BaseRuningTimeException("activiti.action.notFoundBackActivitiId");
		}
		if (variables == null) {
			variables = new HashMap();
		}

		String copOrgId = "";
		// Forces isBreakFirstStep to "false" in the variables, whatever the caller passed.
		variables.put("isBreakFirstStep", "false");
		if (variables.get("actProxyUser") != null) {
			String proxyUser = (String) variables.get("actProxyUser");
			copOrgId = userAndOrgDependentService.getUserOrgIDById(proxyUser);
		} else {
			copOrgId = userAndOrgDependentService.getUserOrgIDById(currentUserId);
		}
		// The tenant falls back to "-1" when no definition is cached for the org, the same rule
		// findWorkTenantId applies everywhere in this class.
		String tenantId = findWorkTenantId(workKey, copOrgId);
		ProcessInstance processInstance;
		if (!WorkCache.isWorkFlowExists(workKey, tenantId)) {
			throw new BaseRuningTimeException("activiti.action.notFoundProcessDefinition", new String[] { workKey });
		}
		processInstance = findProcessInstanceByBusinessKey(workKey, businessKey);
		Map reqMap = RequestContext.getContext().getRequest().getParameterMap();
		if (reqMap.get("activitiUser") != null) {
			String[] userList = (String[]) reqMap.get("activitiUser");
			// 解析结果有可能为空
			List activityUser = JsonUtil.getListByJsonArray(userList[0]);
			if (activityUser != null) {
				variables.put("activitiUser", activityUser);
			}
		}

		if (processInstance == null) {
			variables.put("action", "apply");
			variables.put("businessKey", businessKey);
			variables.put("workKey", workKey);
			variables.put("CorpOrgId", copOrgId);
			variables.put("applyUser", currentUserId);
			variables.put("APPLY_USER", userAndOrgDependentService.getUserShowNameById(currentUserId));
			variables.put("tenantId", tenantId);
			variables.put("jointlyAgreeCount", 0D);
			variables.put("jointlyRejectCount", 0D);
			variables.put("passRate", -1D);
			variables.put("jointlyBack", "FALSE");
			identityService.setAuthenticatedUserId(currentUserId);
			if (eventListener != null) {
				runtimeService.addEventListener(eventListener, ActivitiEventType.TASK_COMPLETED);
			}
			if (StringUtil.isNotEmpty(tenantId)) {
				processInstance = runtimeService.startProcessInstanceByKeyAndTenantId(workKey, businessKey, variables, tenantId);
			} else {
				processInstance = runtimeService.startProcessInstanceByKey(workKey, businessKey, variables);
			}
		}

		// Only the first task returned for the business key is moved. If the instance has no
		// active task, the method stops after the start step.
		Task task = null;
		List<Task> tasks = findTaskByBusinessKey(workKey, businessKey);
		if (tasks != null && tasks.size() > 0) {
			task = tasks.get(0);
		}
		if (task != null) {
			setVariables(variables, task.getExecutionId());
			String action = "reback";
			// A variable keyed by the task's own id carries the type name of the action taken on
			// that task, the same pattern every action method follows.
			variables.put(task.getId(), WorkVariable.getTypeName(action));
			variables.put("taskId", task.getId());
			variables.put("action", action);
			variables.put("businessKey", businessKey);
			ActivityImpl goalActivity = null;

			final String taskId = task.getId();
			// Any lookup failure is turned into notFoundBackActivitiId, so callers see one error
			// code whether the id is unknown or the lookup itself throws.
			try {
				goalActivity = workProcessCoreService.findActivitiImpl(taskId, activityId);
			} catch (Exception e) {
				throw new BaseRuningTimeException("activiti.action.notFoundBackActivitiId");
			}
			if (goalActivity == null) {
				throw new BaseRuningTimeException("activiti.action.notFoundBackActivitiId");
			}
			final String backActivityId = goalActivity.getId();
			if ("apply".equals(backActivityId)) {
				throw new BaseRuningTimeException("activiti.action.notFoundBackActivitiId");
			}
			final String comment = (String) variables.get("comment");
			// The comment is saved with the plain action "reback" and the flag "TRUE" in the
			// isAdmin position, not with a value taken from the variables.
			workCommentService.saveComment(workKey, businessKey, comment, action, getTaskDefKey(variables), "TRUE", currentUserId);
			workProcessCoreService.backProcess(task.getId(), activityId, variables);
			putCurrentUserIdListToThreadContext(businessKey);
		}
	}

	/**
	 * Returns copUnitId when WorkCache holds workKey for that unit, and the shared default tenant
	 * "-1" otherwise.
	 */
	private String findWorkTenantId(String workKey, String copUnitId) {
		if (WorkCache.isWorkFlowExists(workKey, copUnitId)) {
			return copUnitId;
		}
		return "-1";
	}

	/**
	 * Checks the repository directly instead of WorkCache, so any deployed version counts. The
	 * tenant filter applies only when tenantId is non-empty; otherwise a definition under any
	 * tenant matches.
	 */
	@Override
	public boolean checkWorkExists(final String workKey, final String tenantId) {
		long size = 0;

		final ProcessDefinitionQuery query = this.repositoryService.createProcessDefinitionQuery();
		query.processDefinitionKey(workKey);
		if (StringUtil.isNotEmpty(tenantId)) {
			query.processDefinitionTenantId(tenantId);
		}
		size = query.count();
		return size > 0;
	}

	/**
	 * Approval that lets the flow continue normally; end=false.
	 */
	@Override
	public void runApprove(final String workKey, final String businessKey, final Map variables, final String currentUserId) {
		runApproveWithParam(workKey, businessKey, variables, false, currentUserId);
	}

	/**
	 * Approval on behalf of the assignee; the end flag passed is always false here.
	 */
	@Override
	public void runInsteadApprove(final String workKey, final String businessKey, final Map variables, final String currentUserId) {
		runInsteadApproveWithParam(workKey, businessKey, variables, false, currentUserId);
	}

	/**
	 * Approval that also ends the whole process: the remaining parallel tasks are deleted and the
	 * token jumps to an end event.
	 */
	@Override
	public void runApproveAndEnd(final String workKey, final String businessKey, final Map variables, final String currentUserId) {
		runApproveWithParam(workKey, businessKey, variables, true, currentUserId);
	}

	/**
	 * Replace-approval with end=true, so the process is finished after this step.
	 */
	@Override
	public void runReplaceApproveAndEnd(String workKey, String businessKey, Map variables, String currentUserId) {
		runReplaceApproveWithParamAndEnd(workKey, businessKey, variables, true, currentUserId);
	}

	/**
	 * Approves the caller's current task. A delegated task is only resolved back to its owner.
	 * Otherwise the method saves the comment, updates the jointly counters when the step is
	 * multi-instance, and prepares jointlyUsers for a following multi-instance step. It then
	 * either completes the task, or, when end is true, clears the other active tasks and jumps to
	 * an end activity.
	 */
	public void runApproveWithParam(final String workKey, final String businessKey, Map variables, final boolean end, final String currentUserId) {
		if (variables == null) {
			variables = new HashMap();
		}
		// findAndCheckTask throws instead of returning null when no instance is running or the
		// caller has no matching task, so task is usable from here on.
		final Task task = findAndCheckTask(workKey, businessKey, variables, currentUserId);
		// Fills keys the caller did not send from the execution's variables. This is how
		// jointlyAgreeCount, nrOfInstances and similar values reach the code below.
		setVariables(variables, task.getExecutionId());
		variables.put("action", "approve");
		if (end) {
			variables.put("withEnd", "true");
		} else {
			variables.put("withEnd", "false");
		}
		variables.put("businessKey", businessKey);
		variables.put(task.getId(), WorkVariable.getTypeName("approve"));
		variables.put("taskId", task.getId());
		final String comment = (String) variables.get("comment");
		// PENDING marks a task delegated through runEntrust. resolveTask hands it back to the
		// owner without completing it, so the process does not advance on this branch; the owner
		// then gets a message and the comment is typed ENTRUST_APPROVE.
		if (task.getDelegationState() == DelegationState.PENDING) {
			final String nowUser = currentUserId;
			workSendMessageService.setVariables(variables);
			workSendMessageService.approveMessageAdd(workKey, task.getOwner(), nowUser);
			workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), "ENTRUST_APPROVE"), getTaskDefKey(variables),
					getIsAdmin(variables), currentUserId);
			taskService.resolveTask(task.getId(), variables);
		} else {

			workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), "approve"), getTaskDefKey(variables),
					getIsAdmin(variables), currentUserId);

			// 当前任务会签
			if ("TRUE".equals(WorkCache.isJointly(task.getProcessDefinitionId(), task.getTaskDefinitionKey()))) {
				// Counts this vote in the jointly step. nrOfInstances and nrOfCompletedInstances
				// are the engine's multi-instance variables, and nrOfInstances must be present or
				// parseLong fails on "null". For example, with 3 instances, 1 completed and an
				// agree count of 1.0, agreeCount becomes 2.0 and passRate 2/3. When nothing has
				// completed yet, this is the first vote of a new round, so the counters restart at
				// agree 1 and reject 0.
				double agreeCount = Double.parseDouble(String.valueOf(variables.get("jointlyAgreeCount"))) + 1;
				Object jointlyCompleted = variables.get("nrOfCompletedInstances");
				long completedCount = 0;
				if (null != jointlyCompleted) {
					completedCount = Long.parseLong(String.valueOf(jointlyCompleted));
				}
				long taskSum = Long.parseLong(String.valueOf(variables.get("nrOfInstances")));
				if (completedCount == 0) {
					agreeCount = 1;
					variables.put("jointlyRejectCount", 0D);
					variables.put("jointlyBack", "FALSE");
				}
				variables.put("jointlyAgreeCount", agreeCount);
				variables.put("passRate", (double) agreeCount / taskSum);
				// Works on a copy of the variables, so the map later passed to complete is not
				// changed by this evaluation. A condition that fails to evaluate still propagates
				// its exception.
				checkJointlyCondition(task, variables);
			}

			final ActivityImpl activityImpl = findActivityImpl(task.getProcessDefinitionId(), task.getTaskDefinitionKey());

			// The next user task is chosen by the outgoing conditions evaluated against the merged
			// variables. jointlyUsers is rebuilt only when that next task is itself
			// multi-instance.
			ActivityImpl nextActivityImpl = findNextUserTask(activityImpl, variables);
			if (nextActivityImpl != null && "TRUE"
					.equalsIgnoreCase(WorkCache.isJointly(nextActivityImpl.getProcessDefinition().getId(), nextActivityImpl.getId()))) {
				// The users picked for the next activity come from activitiUser. They are unioned
				// with any existing jointlyUsers through a HashSet, which removes duplicates but
				// does not keep order. For example, picked u1 and u2 plus existing u2 and u3 give
				// three distinct users.
				List userList = WorkUtils.getUserByActivity((List) variables.get("activitiUser"), nextActivityImpl.getId());

				if (userList != null && userList.size() > 0) {
					Set jointlyUsersSet = new HashSet();
					jointlyUsersSet.addAll(userList);
					List jointlyUsers = (List) variables.get("jointlyUsers");
					if (jointlyUsers != null) {
						jointlyUsersSet.addAll(jointlyUsers);
					}
					ArrayList vlist = new ArrayList(jointlyUsersSet);
					int size = vlist.size();
					final String[] suser = new String[size];
					for (int i = 0; i < size; i++) {
						// Each user entry must be a String here, or the cast throws
						// ClassCastException.
						suser[i] = (String) vlist.get(i);
					}
					variables.put("jointlyUsers", suser);
				}
			}

			// Normalises jointlyUsers to a List: a String array is wrapped as a list and a single
			// String becomes a one-element list, so the value handed to the engine is a
			// collection.
			if (variables.get("jointlyUsers") != null) {
				Object users = variables.get("jointlyUsers");
				if (users instanceof String[]) {
					final List<String> lvList = Arrays.asList((String[]) users);
					variables.put("jointlyUsers", lvList);
				} else if (users instanceof String) {
					variables.put("jointlyUsers", Arrays.asList(users));
				}
			}

			// To end the process, every other active task of the business key is first detached
			// from its execution and saved, then deleted together with its history. The engine
			// refuses to delete a task that still belongs to a running execution.
			if (end) {
				final List<Task> tasks = findTaskByBusinessKey(workKey, businessKey);
				if (tasks.size() > 1) {
					for (final Task tk : tasks) {
						if (tk.getId().equals(task.getId())) {
							continue;
						}
						final TaskEntity taskEntity = (TaskEntity) tk;
						taskEntity.setExecutionId(null);
						taskService.saveTask(taskEntity);
						taskService.deleteTask(tk.getId(), true);
					}
				}
				final ActivityImpl endActivity = findEndActivityByProcessDefineId(task.getProcessDefinitionId());
				workProcessCoreService.turnTransition(task.getId(), endActivity.getId(), variables);
			} else {
				// Normal completion; the engine follows the outgoing conditions using the
				// variables prepared above.
				taskService.complete(task.getId(), variables);
				putCurrentUserIdListToThreadContext(businessKey);
			}
		}
	}

	/**
	 * 替换审批数据并同意
	 */
	public void runReplaceApproveWithParamAndEnd(String workKey, String businessKey, Map variables, boolean end, String currentUserId) {
		// Same flow as a plain approval, but with the action replaceApprove, which the admin
		// mapping turns into admin_replaceApprove. It does no jointly counting and no jointlyUsers
		// preparation. withEnd records the end flag in the variables so that the flag also travels
		// into the engine.
		if(variables == null) {
			variables = new HashMap();
		}
		Task task = findAndCheckTask(workKey, businessKey, variables, currentUserId);
		setVariables(variables, task.getExecutionId());
		variables.put("action", "replaceApprove");
		variables.put("businessKey", businessKey);
		if (end) {
			variables.put("withEnd", "true");
		} else {
			variables.put("withEnd", "false");
		}
		variables.put(task.getId(), WorkVariable.getTypeName("replaceApprove"));
		variables.put("taskId", task.getId());
		String comment = (String) variables.get("comment");
		if (task.getDelegationState() == DelegationState.PENDING) {
			final String nowUser = currentUserId;
			workSendMessageService.setVariables(variables);
			workSendMessageService.approveMessageAdd(workKey, task.getOwner(), nowUser);
			workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), "replaceApprove"), getTaskDefKey(variables),
					getIsAdmin(variables), currentUserId);
			taskService.resolveTask(task.getId(), variables);
		} else {
			// 保存意见框
			workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), "replaceApprove"), getTaskDefKey(variables),
					getIsAdmin(variables), currentUserId);
			if (end) {
				final List<Task> tasks = findTaskByBusinessKey(workKey, businessKey);
				if (tasks.size() > 1) {
					for (final Task tk : tasks) {
						if (tk.getId().equals(task.getId())) {
							continue;
						}
						final TaskEntity taskEntity = (TaskEntity) tk;
						taskEntity.setExecutionId(null);
						taskService.saveTask(taskEntity);
						taskService.deleteTask(tk.getId(), true);
					}
				}
				final ActivityImpl endActivity = findEndActivityByProcessDefineId(task.getProcessDefinitionId());
				workProcessCoreService.turnTransition(task.getId(), endActivity.getId(), variables);
			} else {
				taskService.complete(task.getId(), variables);
				putCurrentUserIdListToThreadContext(businessKey);
			}
		}
	}

	/**
	 * Completes the caller's task with the action insteadApprove. Unlike the replace variant, it
	 * sets no withEnd variable. A delegated task is resolved back to its owner with a message, as
	 * in the other approvals.
	 */
	public void runInsteadApproveWithParam(String workKey, String businessKey, Map variables, boolean end, String currentUserId) {
		if (variables == null) {
			variables = new HashMap();
		}
		final Task task = findAndCheckTask(workKey, businessKey, variables, currentUserId);
		setVariables(variables, task.getExecutionId());
		variables.put("action", "insteadApprove");
		variables.put("businessKey", businessKey);
		variables.put(task.getId(), WorkVariable.getTypeName("insteadApprove"));
		variables.put("taskId", task.getId());
		final String comment = (String) variables.get("comment");
		if (task.getDelegationState() == DelegationState.PENDING) {
			final String nowUser = currentUserId;
			workSendMessageService.setVariables(variables);
			workSendMessageService.approveMessageAdd(workKey, task.getOwner(), nowUser);
			workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), "insteadApprove"), getTaskDefKey(variables),
					getIsAdmin(variables), currentUserId);
			taskService.resolveTask(task.getId(), variables);
		} else {
			// 保存意见框
			workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), "insteadApprove"), getTaskDefKey(variables),
					getIsAdmin(variables), currentUserId);
			// The end branch mirrors runApproveWithParam: it detaches and deletes the sibling
			// tasks, then jumps to the end activity.
			if (end) {
				final List<Task> tasks = findTaskByBusinessKey(workKey, businessKey);
				if (tasks.size() > 1) {
					for (final Task tk : tasks) {
						if (tk.getId().equals(task.getId())) {
							continue;
						}
						final TaskEntity taskEntity = (TaskEntity) tk;
						taskEntity.setExecutionId(null);
						taskService.saveTask(taskEntity);
						taskService.deleteTask(tk.getId(), true);
					}
				}
				final ActivityImpl endActivity = findEndActivityByProcessDefineId(task.getProcessDefinitionId());
				workProcessCoreService.turnTransition(task.getId(), endActivity.getId(), variables);
			} else {
				taskService.complete(task.getId(), variables);
				putCurrentUserIdListToThreadContext(businessKey);
			}
		}
	}

	/**
	 * Rejects ("reback") the caller's current task. Tasks of category custom.add.user.subtask are
	 * finished on their own without touching the process. Every other task follows the usual path:
	 * a delegated task is resolved back to its owner, and any other task is completed, or ended
	 * when end is set.
	 */
	@SuppressWarnings("unused")
	public void runRebackApproveWithParam(String workKey, String businessKey, Map variables, boolean end, String currentUserId) {
		if (variables == null) {
			variables = new HashMap();
		}
		Task task = findAndCheckTask(workKey, businessKey, variables, currentUserId);

		// 动态添加人员的子任务直接办结
		if (task != null && "custom.add.user.subtask".equalsIgnoreCase(task.getCategory())) {
			TaskEntity te = (TaskEntity) task;
			String comment = (String) MapUtils.getString(variables, "comment");

			// The description of an added subtask is expected to hold a JSON array of objects.
			// Each object is stamped with the reback action, the task id and the instance id, and
			// then written back so the saved task carries them.
			List<JSONObject> jao = JSONObject.parseArray(task.getDescription(), JSONObject.class);
			if (jao != null && jao.size() > 0) {
				for (JSONObject jo : jao) {
					jo.put("action", "reback");
					jo.put("actionReback", "reback");
					jo.put("taskId", task.getId());
					jo.put("processInstanceId", task.getProcessInstanceId());
				}
				task.setDescription(jao.toString());
			}
			workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), "reback"), getTaskDefKey(variables),
					getIsAdmin(variables), currentUserId);
			// 清空执行id，重新保存任务
			te.setExecutionId(null);
			// Clearing the instance id as well leaves the saved task with no execution, so
			// complete finishes only this subtask and has nothing to signal in the process.
			te.setProcessInstanceId(null);
			taskService.saveTask(te);
			taskService.complete(task.getId(), variables);
			putCurrentUserIdListToThreadContext(businessKey);

			return;
		}

		// Only regular tasks reach this point; merging the execution variables happens after the
		// subtask branch has returned.
		setVariables(variables, task.getExecutionId());
		variables.put("action", "reback");
		variables.put("businessKey", businessKey);
		variables.put(task.getId(), WorkVariable.getTypeName("reback"));
		variables.put("taskId", task.getId());
		final String comment = (String) variables.get("comment");
		if (task.getDelegationState() == DelegationState.PENDING) {
			final String nowUser = currentUserId;
			workSendMessageService.setVariables(variables);
			workSendMessageService.approveMessageAdd(workKey, task.getOwner(), nowUser);
			workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), "reback"), getTaskDefKey(variables),
					getIsAdmin(variables), currentUserId);
			taskService.resolveTask(task.getId(), variables);
		} else {
			workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), "reback"), getTaskDefKey(variables),
					getIsAdmin(variables), currentUserId);
			// The end branch detaches and deletes the sibling tasks and jumps to an end activity;
			// otherwise the task completes with the action reback.
			if (end) {
				final List<Task> tasks = findTaskByBusinessKey(workKey, businessKey);
				if (tasks.size() > 1) {
					for (final Task tk : tasks) {
						if (tk.getId().equals(task.getId())) {
							continue;
						}
						final TaskEntity taskEntity = (TaskEntity) tk;
						taskEntity.setExecutionId(null);
						taskService.saveTask(taskEntity);
						taskService.deleteTask(tk.getId(), true);
					}
				}
				final ActivityImpl endActivity = findEndActivityByProcessDefineId(task.getProcessDefinitionId());
				workProcessCoreService.turnTransition(task.getId(), endActivity.getId(), variables);
			} else {
				taskService.complete(task.getId(), variables);
				putCurrentUserIdListToThreadContext(businessKey);

			}
		}
	}

	/**
	 * 
	 * 添加任务接口-检测任务存在，执行驳回操作
	 */
	@SuppressWarnings("unused")
	@Override
	public void runRebackSubTaskApprove(String workKey, String businessKey, Map variables, final String currentUserId) {
		// 动态添加人员的子任务直接办结
		if (variables == null) {
			variables = new HashMap();
		}
		// Acts only when the variables name a taskId whose task has category
		// custom.add.user.subtask. A blank id, an unknown id or any other category returns without
		// doing anything, and no user check is made on the task.
		String taskId = (String) variables.get("taskId");
		if (StringUtil.isNotBlank(taskId)) {
			Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
			if (task != null && "custom.add.user.subtask".equalsIgnoreCase(task.getCategory())) {
				TaskEntity te = (TaskEntity) task;
				String comment = (String) MapUtils.getString(variables, "comment");
				List<JSONObject> jao = JSONObject.parseArray(task.getDescription(), JSONObject.class);
				if (jao != null && jao.size() > 0) {
					for (JSONObject jo : jao) {
						jo.put("action", "reback");
						jo.put("actionReback", "reback");
						jo.put("taskId", task.getId());
						jo.put("processInstanceId", task.getProcessInstanceId());
					}
					task.setDescription(jao.toString());
				}
				// The comment is saved under the workKey and businessKey passed in, not under
				// values read from the task.
				workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), "reback"), getTaskDefKey(variables),
						getIsAdmin(variables), currentUserId);
				// 清空执行id，重新保存任务
				te.setExecutionId(null);
				te.setProcessInstanceId(null);
				taskService.saveTask(te);
				taskService.complete(task.getId(), variables);
				putCurrentUserIdListToThreadContext(businessKey);

				return;
			}
		}
	}

	private void putCurrentUserIdListToThreadContext(String businessKey) {

		Map paramMap = RequestContext.getThreadContext().getParamMap();
		List<Map> currentUserList = workDoTaskService.getCurrentUserNew(new String[] { businessKey });
		paramMap.put("workflow.current.task.todo.user.list.param", currentUserList);
		// The map is set back on the thread context after the new key is added.
		RequestContext.getThreadContext().setParamMap(paramMap);
	}

	/**
	 * Completes a task by id for its assignee only. A missing task, a null user or a caller who is
	 * not the assignee returns success=false with a message instead of throwing. The variables
	 * name the workflow as processKey and the record as businessId. AUDIT_OPINION chooses the
	 * comment action, and defaults to "approve" when blank.
	 */
	@Override
	public ResultForJson runAuthSubTask(String taskId, Map variables, String currentUserId) {
		ResultForJson result = new ResultForJson();
		List<Task> queryList = taskService.createTaskQuery().taskId(taskId).list();
		Task task = null;
		if (queryList.size() > 0) {
			task = queryList.get(0);
		}
		if (task == null) {
			result.success = false;
			result.info = "任务不存在或者已经结束";
			return result;
		}
		if (currentUserId == null) {
			result.success = false;
			result.info = "请传入要执行任务的userId";
			return result;
		}
		String assignee = task.getAssignee();
		if (!currentUserId.equals(assignee)) {
			result.success = false;
			result.info = "当前用户无权执行此任务";
			return result;
		}
		try {
			// The task is detached from its execution and instance before completion, so only this
			// task finishes and the process does not move.
			TaskEntity te = (TaskEntity) task;
			String workKey = (String) MapUtils.getString(variables, "processKey");
			String businessKey = (String) MapUtils.getString(variables, "businessId");
			String comment = (String) MapUtils.getString(variables, "comment");
			String actionType = (String) MapUtils.getString(variables, "AUDIT_OPINION");
			if (StringUtils.isBlank(actionType)) {
				actionType = "approve";
			}
			workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), actionType), getTaskDefKey(variables),
					getIsAdmin(variables), currentUserId);
			// 清空执行id，重新保存任务
			te.setExecutionId(null);
			te.setProcessInstanceId(null);
			taskService.saveTask(te);
			taskService.complete(taskId, variables);
			putCurrentUserIdListToThreadContext(businessKey);

		} catch (ActivitiObjectNotFoundException e) {
			// A task removed between the query and complete is reported like a missing task.
			result.success = false;
			result.info = "任务不存在或者已经结束";
			return result;
		}
		return result;
	}

	/**
	 * Same detached completion as runAuthSubTask, but without the assignee check, so any non-null
	 * user may complete the task. The comment action is always approve, or admin_approve for
	 * admins.
	 */
	@Override
	public ResultForJson runAuthSubTaskByCandidateUser(String taskId, Map variables, String currentUserId) {
		ResultForJson result = new ResultForJson();
		List<Task> queryList = this.taskService.createTaskQuery().taskId(taskId).list();
		Task task = null;
		if (queryList.size() > 0) {
			task = (Task) queryList.get(0);
		}
		if (task == null) {
			result.success = false;
			result.info = "任务不存在或者已经结束";
			return result;
		}
		if (currentUserId == null) {
			result.success = false;
			result.info = "请传入要执行任务的userId";
			return result;
		}
		try {
			TaskEntity te = (TaskEntity) task;
			String workKey = (String) MapUtils.getString(variables, "processKey");
			String businessKey = (String) MapUtils.getString(variables, "businessId");
			String comment = (String) MapUtils.getString(variables, "comment");
			workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), "approve"), getTaskDefKey(variables),
					getIsAdmin(variables), currentUserId);
			// 清空执行id，重新保存任务
			te.setExecutionId(null);
			te.setProcessInstanceId(null);
			this.taskService.saveTask(te);
			this.taskService.complete(taskId, variables);
			putCurrentUserIdListToThreadContext(businessKey);
		} catch (ActivitiObjectNotFoundException e) {
			result.success = false;
			result.info = "任务不存在或者已经结束";
			return result;
		}
		return result;
	}

	/**
	 * Reback on the caller's current task without ending the process.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void runRebackApprove(final String workKey, final String businessKey, Map variables, final String currentUserId) {
		runRebackApproveWithParam(workKey, businessKey, variables, false, currentUserId);
	}

	public void runEnd(final String workKey, final String businessKey, final Map variables) {

	}

	/**
	 * Re-submits the applicant's current task, for example after a return to the apply step.
	 * Unlike the other actions, it does not merge the execution variables first, so only the
	 * caller's variables and the stamped keys go into complete. The comment is saved through the
	 * task-based overload with the submit_again type name.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public void runSubmitAgain(final String workKey, final String businessKey, Map variables, final String currentUserId) {
		if (variables == null) {
			variables = new HashMap();
		}
		Task task = findAndCheckTask(workKey, businessKey, variables, currentUserId);

		if (task == null) {
			throw new BaseRuningTimeException("activiti.action.taskNotFound");
		}
		variables.put("action", "submit_again");
		variables.put("businessKey", businessKey);
		variables.put(task.getId(), WorkVariable.getTypeName("submit_again"));
		variables.put("taskId", task.getId());
		workCommentService.saveComment(task, businessKey, currentUserId, WorkVariable.getTypeName("submit_again"), "submit_again");

		// jointlyUsers is normalised to a List so the next multi-instance step receives a
		// collection.
		if (variables.get("jointlyUsers") != null) {
			Object users = variables.get("jointlyUsers");
			if (users instanceof String[]) {
				variables.put("jointlyUsers", Arrays.asList((String[]) users));
			} else if (users instanceof String) {
				variables.put("jointlyUsers", Arrays.asList(users));
			}
		}

		taskService.complete(task.getId(), variables);
		putCurrentUserIdListToThreadContext(businessKey);
	}

	/**
	 * Returns the flow to the "apply" step. The type name defaults to "back" unless typeNameCaiGou
	 * supplies another one. A delegated task is resolved back to its owner first, and then the
	 * messages and the ENTRUST_BACK comment follow. A multi-instance step records a reject vote
	 * and returns the flow only once passing has become impossible. Any other step deletes its
	 * sibling tasks and jumps back to "apply".
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void runBack(final String workKey, final String businessKey, Map variables, final String currentUserId) {
		if (variables == null) {
			variables = new HashMap();
		}
		final Task task = findAndCheckTask(workKey, businessKey, variables, currentUserId);
		setVariables(variables, task.getExecutionId());
		String typeName = variables.get("typeNameCaiGou") == null ? "back" : (String) variables.get("typeNameCaiGou");
		variables.put(task.getId(), WorkVariable.getTypeName(typeName));
		variables.put("taskId", task.getId());
		variables.put("businessKey", businessKey);
		final String comment = (String) variables.get("comment");
		if (task.getDelegationState() == DelegationState.PENDING) {
			// Here the task is resolved before the messages are sent, the reverse of the approval
			// methods' order.
			taskService.resolveTask(task.getId(), variables);
			final String nowUser = currentUserId;
			workSendMessageService.approveMessageMin(workKey, getSrcHandler(workKey, businessKey, variables, currentUserId));
			workSendMessageService.setVariables(variables);
			workSendMessageService.approveMessageAdd(workKey, task.getOwner(), nowUser);
			workCommentService.saveComment(task, businessKey, currentUserId, comment, getActionType(getIsAdmin(variables), "ENTRUST_BACK"));
		} else {

			if ("TRUE".equals(WorkCache.isJointly(task.getProcessDefinitionId(), task.getTaskDefinitionKey()))) {
				variables.put("action", "JOINTLY_BACK");
				// Counts a reject vote. nrOfCompletedInstances must be present, because
				// Integer.parseInt fails on "null". For example, with 2 completed and a reject
				// count of 1.0, the count becomes 2.0. When nothing has completed yet, the round
				// restarts with reject 1 and agree 0.
				Double rejectCount = Double.parseDouble(String.valueOf(variables.get("jointlyRejectCount"))) + 1;
				int completedCount = Integer.parseInt(String.valueOf(variables.get("nrOfCompletedInstances")));
				if (completedCount == 0) {
					rejectCount = 1D;
					variables.put("jointlyAgreeCount", 0D);
					variables.put("jointlyBack", "FALSE");

				}
				variables.put("jointlyRejectCount", rejectCount);

				// False means the rejections already rule out meeting the completion condition, so
				// the whole step is sent back. True lets this instance complete like a normal
				// vote.
				boolean jointlyBoolean = checkJointlyCondition(task, variables);
				if (!jointlyBoolean) {
					jointlyBack(task, variables, currentUserId);
				} else {
					taskService.complete(task.getId(), variables);
					putCurrentUserIdListToThreadContext(businessKey);
				}

			} else {
				variables.put("action", "back");
				// Sibling tasks are detached and deleted before the jump, so no parallel branch
				// stays open once the flow is back at "apply".
				final List<Task> tasks = findTaskByBusinessKey(workKey, businessKey);
				if (tasks.size() > 1) {
					for (final Task tk : tasks) {
						if (tk.getId().equals(task.getId())) {
							continue;
						}
						final TaskEntity taskEntity = (TaskEntity) tk;
						taskEntity.setExecutionId(null);
						taskService.saveTask(taskEntity);
						taskService.deleteTask(tk.getId(), true);
					}
				}

				workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), typeName), getTaskDefKey(variables),
						getIsAdmin(variables), currentUserId);
				// Jumps the current task back to the activity with id "apply", the applicant's
				// step that the other methods also refuse as a target.
				workProcessCoreService.backProcess(task.getId(), "apply", variables);
				putCurrentUserIdListToThreadContext(businessKey);

			}
		}

	}

	/**
	 * 退回到上一个审批环节
	 */
	@Override
	public void runBackUpFlow(final String workKey, final String businessKey, Map variables, final String currentUserId) {
		// Steps back to the previous approval activity. The action is back_up, and the comment is
		// always saved with the "TRUE" flag.
		if (variables == null) {
			variables = new HashMap();
		}
		final Task task = findAndCheckTask(workKey, businessKey, variables, currentUserId);
		setVariables(variables, task.getExecutionId());
		variables.put(task.getId(), WorkVariable.getTypeName("back_up"));
		variables.put("taskId", task.getId());
		variables.put("action", "back_up");
		variables.put("businessKey", businessKey);
		final List activitys = workProcessCoreService.findBackAvtivity(task.getId());
		if (activitys.size() == 0) {
			throw new BaseRuningTimeException("activiti.action.notFoundBackActivitiId");
		}
		if ("apply".equals(((ActivityImpl) activitys.get(activitys.size() - 1)).getId())) {
			throw new BaseRuningTimeException("activiti.action.backupflowtoapplyid");
		}
		final String comment = (String) variables.get("comment");
		workCommentService.saveComment(workKey, businessKey, comment, "back_up", getTaskDefKey(variables), "TRUE", currentUserId);
		workProcessCoreService.backProcess(task.getId(), ((ActivityImpl) activitys.get(activitys.size() - 1)).getId(), variables);
	}

	/**
	 * 自由流动撤回功能
	 */
	@Override
	public void runFreeBackFlow(final String workKey, final String businessKey, final String freeReturnActivityId, Map variables, final String currentUserId) {
		// Moves the flow back to any chosen activity except "apply". All three keys are required,
		// and a blank one raises notFoundBackActivitiId.
		if (StringUtils.isBlank(workKey) || StringUtils.isBlank(businessKey) || StringUtils.isBlank(freeReturnActivityId)) {
			throw new BaseRuningTimeException("activiti.action.notFoundBackActivitiId");
		}
		if (variables == null) {
			variables = new HashMap();
		}
		Task task = null;
		// An explicit taskId in the variables is looked up directly, skipping findAndCheckTask and
		// its assignee or candidate filter. If that id matches no task, the method does nothing.
		String taskIdFromVariables = (String) variables.get("taskId");
		if (StringUtil.isNotBlank(taskIdFromVariables)) {
			task = findTaskById(taskIdFromVariables);
		} else {
			task = findAndCheckTask(workKey, businessKey, variables, currentUserId);
		}
		if (task != null) {
			setVariables(variables, task.getExecutionId());
			String action = "free_back";
			variables.put(task.getId(), WorkVariable.getTypeName(action));
			variables.put("taskId", task.getId());
			variables.put("action", action);
			variables.put("businessKey", businessKey);
			ActivityImpl goalActivity = null;

			final String taskId = task.getId();
			// Both a failing lookup and a null result become notFoundBackActivitiId. The id is
			// then re-read from the activity found, and "apply" is refused.
			try {
				goalActivity = workProcessCoreService.findActivitiImpl(taskId, freeReturnActivityId);
			} catch (Exception e) {
				throw new BaseRuningTimeException("activiti.action.notFoundBackActivitiId");
			}
			if (goalActivity == null) {
				throw new BaseRuningTimeException("activiti.action.notFoundBackActivitiId");
			}
			final String activityId = goalActivity.getId();
			if ("apply".equals(activityId)) {
				throw new BaseRuningTimeException("activiti.action.notFoundBackActivitiId");
			}
			final String comment = (String) variables.get("comment");
			workCommentService.saveComment(workKey, businessKey, comment, action, getTaskDefKey(variables), "TRUE", currentUserId);
			workProcessCoreService.backProcess(task.getId(), activityId, variables);
			putCurrentUserIdListToThreadContext(businessKey);
		}
	}

	/**
	 * 撤销流程
	 *
	 */
	@Override
	public void runRevoke(final String workKey, final String businessKey, Map variables, final String currentUserId) {
		// Revokes the whole process for the business key. If no task is active, nothing happens.
		if (variables == null) {
			variables = new HashMap();
		}
		// Only the first active task supplies the instance, definition and execution used below.
		final List tasks = findTaskByBusinessKey(workKey, businessKey);
		if (tasks.size() > 0) {
			Task task = (Task) tasks.get(0);
			String processInstanceId = task.getProcessInstanceId();
			final TaskEntity entity = (TaskEntity) task;
			// A suspended instance is activated first, because the engine refuses to complete
			// tasks while their instance is suspended.
			if (entity.getSuspensionState() == SuspensionState.SUSPENDED.getStateCode()) {
				activateProcess(task.getProcessInstanceId());
			}
			setVariables(variables, task.getExecutionId());
			// BEFORE_ACTION keeps the action that was current before this revoke, taken from the
			// caller's variables or else the process variables.
			String beforeAction = (String) variables.get("action");
			variables.put("BEFORE_ACTION", beforeAction);
			variables.put("action", "revoke");
			variables.put("businessKey", businessKey);
			// Marks a multi-instance step with jointlyBack TRUE, as jointlyBack and jointlyReject
			// do.
			if ("TRUE".equals(WorkCache.isJointly(task.getProcessDefinitionId(), task.getTaskDefinitionKey()))) {
				variables.put("jointlyBack", "TRUE");
			}
			// A temporary task stands in for the revoke. It carries the comment and is the one
			// completed, which finishes a task without moving the real token. The real task's
			// assignee is then cleared and the instance is deleted with the reason "completed".
			Task tempTask = createTempTask(task, variables, "revoke");
			workCommentService.saveComment(tempTask, businessKey, currentUserId, WorkVariable.getTypeName("revoke"), "revoke");
			taskService.complete(tempTask.getId(), variables);
			taskService.setAssignee(task.getId(), "");
			runtimeService.deleteProcessInstance(processInstanceId, "completed");

		}
	}

	@Override
	public void runDelete(final String workKey, final String businessKey, Map variables, final String currentUserId) {
		if (variables == null) {
			variables = new HashMap();
		}
		final List tasks = findTaskByBusinessKey(workKey, businessKey);
		if (tasks.size() > 0) {
			Task task = (Task) tasks.get(0);
			String processInstanceId = task.getProcessInstanceId();
			final TaskEntity entity = (TaskEntity) task;
			if (entity.getSuspensionState() == SuspensionState.SUSPENDED.getStateCode()) {
				activateProcess(task.getProcessInstanceId());
			}
			setVariables(variables, task.getExecutionId());
			String beforeAction = (String) variables.get("action");
			variables.put("BEFORE_ACTION", beforeAction);
			variables.put("action", "delete");
			variables.put("businessKey", businessKey);
			if ("TRUE".equals(WorkCache.isJointly(task.getProcessDefinitionId(), task.getTaskDefinitionKey()))) {
				variables.put("jointlyBack", "TRUE");
			}
			Task tempTask = createTempTask(task, variables, "delete");
			workCommentService.saveComment(tempTask, businessKey, currentUserId, WorkVariable.getTypeName("delete"), "delete");
			taskService.complete(tempTask.getId(), variables);
			taskService.setAssignee(task.getId(), "");
			runtimeService.deleteProcessInstance(processInstanceId, "completed");
		}
	}

	@Override
	public void runRefuse(final String workKey, final String businessKey, Map variables, final String currentUserId) {
		// Refuses the request and ends the process. A delegated task is resolved back to its owner
		// with messages and an ENTRUST_REFUSE comment. A multi-instance step is sent through
		// jointlyReject. Any other step deletes its siblings and jumps to an end activity.
		if (variables == null) {
			variables = new HashMap();
		}

		Task task = findAndCheckTask(workKey, businessKey, variables, currentUserId);

		// is_check_approver is removed only after findAndCheckTask has used it through
		// skipApprover, so the caller's flag is not passed on into the refusal variables.
		if (variables.get("is_check_approver") != null) {
			variables.remove("is_check_approver");
		}
		setVariables(variables, task.getExecutionId());
		variables.put(task.getId(), WorkVariable.getTypeName("refuse"));
		variables.put("taskId", task.getId());
		final String comment = (String) variables.get("comment");
		if (task.getDelegationState() == DelegationState.PENDING) {
			taskService.resolveTask(task.getId(), variables);
			final String nowUser = currentUserId;
			workSendMessageService.approveMessageMin(workKey, getSrcHandler(workKey, businessKey, variables, currentUserId));
			workSendMessageService.setVariables(variables);
			workSendMessageService.approveMessageAdd(workKey, task.getOwner(), nowUser);
			workCommentService.saveComment(task, businessKey, currentUserId, comment, getActionType(getIsAdmin(variables), "ENTRUST_REFUSE"));
		} else {

			if ("TRUE".equals(WorkCache.isJointly(task.getProcessDefinitionId(), task.getTaskDefinitionKey()))) {
				jointlyReject(task, variables, currentUserId);
			} else {

				final List<Task> tasks = findTaskByBusinessKey(workKey, businessKey);
				if (tasks.size() > 1) {
					for (final Task tk : tasks) {
						if (tk.getId().equals(task.getId())) {
							continue;
						}
						final TaskEntity taskEntity = (TaskEntity) tk;
						taskEntity.setExecutionId(null);
						taskService.saveTask(taskEntity);
						taskService.deleteTask(tk.getId(), true);
					}
				}
				// The action and businessKey are set just before the comment and the jump, since
				// no completion on this branch reads them earlier.
				variables.put("businessKey", businessKey);
				variables.put("action", "refuse");
				workCommentService.saveComment(task, businessKey, currentUserId, comment, getActionType(getIsAdmin(variables), "refuse"));
				final ActivityImpl endActivity = findEndActivityByProcessDefineId(task.getProcessDefinitionId());
				workProcessCoreService.turnTransition(task.getId(), endActivity.getId(), variables);
			}
		}

	}

	@Override
	public void runEntrust(final String workKey, final String businessKey, final String userId, Map variables, final String currentUserId) {
		if (variables == null) {
			variables = new HashMap();
		}

		Task task = findAndCheckTask(workKey, businessKey, variables, currentUserId);

		setVariables(variables, task.getExecutionId());
		variables.put("businessKey", businessKey);
		variables.put("action", "entrust");
		variables.put(task.getId(), WorkVariable.getTypeName("entrust"));
		variables.put("taskId", task.getId());
		// entrustHandlerUsers keeps the handlers who were current before the delegation, since the
		// lookup runs before delegateTask.
		variables.put("entrustHandlerUsers", findNowUser(workKey, businessKey));
		final String comment = (String) variables.get("comment");
		taskService.delegateTask(task.getId(), userId);

		Task tempTask = createTempTask(task, variables, "entrust");
		workCommentService.saveComment(tempTask, businessKey, currentUserId, comment, getActionType(getIsAdmin(variables), "entrust"));
		variables.put("ACT_OWNER", userId);
		tempTask.setAssignee(currentUserId);
		taskService.complete(tempTask.getId(), variables);
	}

	@Override
	public void runTurnOther(final String workKey, final String businessKey, final String userId, Map variables, final String currentUserId) {
		if (variables == null) {
			variables = new HashMap();
		}

		Task task = findAndCheckTask(workKey, businessKey, variables, currentUserId);

		setVariables(variables, task.getExecutionId());
		variables.put("businessKey", businessKey);
		variables.put("action", "turnOther");
		variables.put(task.getId(), WorkVariable.getTypeName("turnOther"));
		variables.put("taskId", task.getId());
		final String comment = (String) variables.get("comment");
		variables.put("turnOtherHandlerUsers", findNowUser(workKey, businessKey));
		taskService.setAssignee(task.getId(), userId);

		Task tempTask = createTempTask(task, variables, "turnOther");
		workCommentService.saveComment(tempTask, businessKey, currentUserId, comment, getActionType(getIsAdmin(variables), "turnOther"));
		variables.put("ACT_OWNER", userId);
		tempTask.setAssignee(currentUserId);
		taskService.complete(tempTask.getId(), variables);
		putCurrentUserIdListToThreadContext(businessKey);

	}

	@Override
	public void suspendProcess(final String processInstanceId) {
		runtimeService.suspendProcessInstanceById(processInstanceId);
	}

	@Override
	public void activateProcess(final String processInstanceId) {
		runtimeService.activateProcessInstanceById(processInstanceId);
	}

	@Override
	public Task findTaskById(final String taskId) {
		return taskService.createTaskQuery().taskId(taskId).singleResult();
	}

	/**
	 * Returns the first active task of the instance. Unless skipApprover is "TRUE", the query is
	 * narrowed to the given task definition key (when one is set) and to tasks where the user is
	 * the assignee or a candidate. If nothing matches, it returns null.
	 */
	@Override
	public Task findTaskByProcessInstanceId(final String processInstanceId, final String taskDefinitionKey, final String skipApprover, final String currentUserId) {
		TaskQuery taskQuery = taskService.createTaskQuery();
		taskQuery = taskService.createTaskQuery();
		taskQuery.processInstanceId(processInstanceId);
		taskQuery.active();
		if (!"TRUE".equals(skipApprover)) {
			if (StringUtil.isNotEmpty(taskDefinitionKey)) {
				taskQuery.taskDefinitionKey(taskDefinitionKey);
			}
			taskQuery.taskCandidateOrAssigned(currentUserId);
		}
		if (taskQuery.list().size() > 0) {
			return (Task) taskQuery.list().get(0);
		} else {
			return null;
		}
	}

	/**
	 * Lists every active task of the business key regardless of user; parallel branches and
	 * multi-instance steps give several entries.
	 */
	@Override
	public List<Task> findTaskByBusinessKey(final String workKey, final String businessKey) {
		final TaskQuery taskQuery = taskService.createTaskQuery();
		taskQuery.processInstanceBusinessKey(businessKey);
		taskQuery.processDefinitionKey(workKey);
		return taskQuery.list();
	}

	@Override
	public List<HistoricTaskInstance> findHisTask(final String workKey, final String businessKey) {
		final HistoricTaskInstanceQuery query = historyService.createHistoricTaskInstanceQuery();
		query.processDefinitionKey(workKey);
		query.processInstanceBusinessKey(businessKey);
		// Historic tasks of the business key, with the latest end time first.
		query.orderByHistoricTaskInstanceEndTime().desc();
		return query.list();
	}

	@Override
	public ProcessInstance findProcessInstanceById(final String processInstanceId) {
		return runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).singleResult();
	}

	/**
	 * Looks up a running instance by business key and definition key; singleResult throws if more
	 * than one running instance matches.
	 */
	@Override
	public ProcessInstance findProcessInstanceByBusinessKey(final String workKey, final String businessKey) {
		return runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(businessKey, workKey).singleResult();
	}

	@Override
	public List<HistoricProcessInstance> findHistoricProcessInstanceByBusinessKey(String workKey, String businessKey) {
		return historyService.createHistoricProcessInstanceQuery().processDefinitionKey(workKey).processInstanceBusinessKey(businessKey).list();
	}

	@Override
	public ProcessDefinition findProcessDefinitionById(final String processDefinitionId) {
		return repositoryService.createProcessDefinitionQuery().processDefinitionId(processDefinitionId).singleResult();
	}

	/**
	 * The latest deployed version of the key within one tenant.
	 */
	@Override
	public ProcessDefinition findProcessDefinitionByWorkKey(String workKey, String tenantId) {
		final ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery();
		query.processDefinitionKey(workKey);
		query.processDefinitionTenantId(tenantId);
		query.latestVersion();
		return query.singleResult();
	}

	/**
	 * Prefers the exact definition of a running instance matched by whichever filters are
	 * non-empty. With no running match, it falls back to the latest version by key and tenant.
	 * When all three filters are empty, the first running instance of any process decides.
	 */
	@Override
	public ProcessDefinition findProcessDefinitionByWkAndBK(String workKey, String businessKey, String tenantId) {
		final ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery();
		ProcessInstanceQuery processQuery = runtimeService.createProcessInstanceQuery();
		List plist = new ArrayList();
		if (StringUtil.isNotEmpty(workKey)) {
			processQuery.processDefinitionKey(workKey);
		}
		if (StringUtil.isNotEmpty(businessKey)) {
			processQuery.processInstanceBusinessKey(businessKey);
		}
		if (StringUtil.isNotEmpty(tenantId)) {
			processQuery.processInstanceTenantId(tenantId);
		}
		plist = processQuery.list();
		if (plist.size() > 0) {
			query.processDefinitionId(((ProcessInstance) plist.get(0)).getProcessDefinitionId());
		} else {
			query.processDefinitionKey(workKey);
			query.processDefinitionTenantId(tenantId);
			query.latestVersion();
		}
		return query.singleResult();
	}

	/**
	 * Activities of the latest version of the key, read from the deployed definition entity. The
	 * tenant filter applies only when the tenant is non-empty, and an empty list is returned when
	 * no definition exists.
	 */
	@Override
	public List<ActivityImpl> activityImplAllByKey(final String workKey, final String tenantId) {
		final ProcessDefinitionQuery query = repositoryService.createProcessDefinitionQuery();
		query.processDefinitionKey(workKey);
		query.latestVersion();
		if (StringUtil.isNotEmpty(tenantId)) {
			query.processDefinitionTenantId(tenantId);
		}
		final ProcessDefinition processDefinition = query.singleResult();
		if(processDefinition == null) {
			return Collections.EMPTY_LIST;
		}
		// The cast to RepositoryServiceImpl gives access to the deployed entity with its activity
		// graph, which the public API does not expose.
		final ProcessDefinitionEntity processDefinitionEntity = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(processDefinition.getId());
		return processDefinitionEntity.getActivities();
	}

	/**
	 * The first activity whose behavior is a none start event, or null when the definition has
	 * none or cannot be found.
	 */
	private ActivityImpl findStartActivityByKey(final String workKey, final String tenantId) {
		ActivityImpl activityImplTemp = null;
		for (ActivityImpl activityImpl : this.activityImplAllByKey(workKey, tenantId)) {
			if (activityImpl.getActivityBehavior() instanceof NoneStartEventActivityBehavior) {
				activityImplTemp = activityImpl;
				break;
			}
		}
		return activityImplTemp;
	}

	/**
	 * Picks the first activity in the definition's list whose behavior is a none, cancel, error or
	 * terminate end event. If none is found, it falls back to the first activity without outgoing
	 * transitions, and returns null when neither exists.
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public ActivityImpl findEndActivityByProcessDefineId(final String processDefineId) {
		final ProcessDefinitionEntity processDefinitionEntity = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService).getDeployedProcessDefinition(processDefineId);
		final List<ActivityImpl> activityImpls = processDefinitionEntity.getActivities();
		ActivityImpl activityImplTemp = null;
		for (final ActivityImpl activityImpl : activityImpls) {
			Object activityType = activityImpl.getActivityBehavior();
			if (activityType == null) {
				continue;
			}
			if (activityType instanceof NoneEndEventActivityBehavior) {
				activityImplTemp = activityImpl;
				break;
			}
			if (activityType instanceof CancelEndEventActivityBehavior) {
				activityImplTemp = activityImpl;
				break;
			}
			if (activityType instanceof ErrorEndEventActivityBehavior) {
				activityImplTemp = activityImpl;
				break;
			}
			if (activityType instanceof TerminateEndEventActivityBehavior) {
				activityImplTemp = activityImpl;
				break;
			}
		}
		if (activityImplTemp == null) {
			for (final ActivityImpl activityImpl : activityImpls) {
				if (activityImpl.getOutgoingTransitions().size() == 0) {
					activityImplTemp = activityImpl;
					break;
				}
			}
		}
		return activityImplTemp;
	}

	/**
	 * Finds the activity with the given id in the deployed definition, returning null for an
	 * unknown id.
	 */
	@Override
	public ActivityImpl findActivityImpl(final String processDefintionId, final String activityId) {
		final ProcessDefinition processDefinition = repositoryService.getProcessDefinition(processDefintionId);
		final ActivityImpl activity = ((ProcessDefinitionImpl) processDefinition).findActivity(activityId);
		return activity;
	}

	/**
	 * Returns the user task definition of an activity, or null when the activity type is not
	 * userTask. Parallel and sequential multi-instance wrappers are unwrapped to their inner
	 * user-task behavior.
	 */
	@Override
	public TaskDefinition getTaskDefinition(final ActivityImpl activity) {
		if (!"userTask".equals(activity.getProperty("type"))) {
			return null;
		}
		TaskDefinition taskDefinition = null;
		if (activity.getActivityBehavior() instanceof UserTaskActivityBehavior) {
			taskDefinition = ((UserTaskActivityBehavior) activity.getActivityBehavior()).getTaskDefinition();
		} else if (activity.getActivityBehavior() instanceof ParallelMultiInstanceBehavior) {
			taskDefinition = ((UserTaskActivityBehavior) ((ParallelMultiInstanceBehavior) activity.getActivityBehavior()).getInnerActivityBehavior()).getTaskDefinition();
		} else if (activity.getActivityBehavior() instanceof SequentialMultiInstanceBehavior) {
			taskDefinition = ((UserTaskActivityBehavior) ((SequentialMultiInstanceBehavior) activity.getActivityBehavior()).getInnerActivityBehavior())
					.getTaskDefinition();
		}
		return taskDefinition;
	}

	/**
	 * Walks the incoming transitions backwards through non-user-task nodes such as gateways and
	 * collects the user tasks reached. Each task id maps to the condition text of the transition
	 * leaving it, or "" when there is none. For example, with A → gateway → B, calling this on B
	 * yields A with the condition of the A → gateway transition. A repeated id keeps the last
	 * value found.
	 */
	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map onOneUserTasks(final ActivityImpl activity) {
		if (activity == null) {
			return Collections.EMPTY_MAP;
		}
		final List<PvmTransition> pvmTransitionList = activity.getIncomingTransitions();

		Map activityTemps = new HashMap();
		for (PvmTransition pvmTransition : pvmTransitionList) {
			ActivityImpl activityTemp = (ActivityImpl) pvmTransition.getSource();
			if ("userTask".equals(activityTemp.getProperty("type"))) {
				String conditionText = (String) pvmTransition.getProperty("conditionText");
				activityTemps.put(activityTemp.getId(), StringUtil.isEmpty(conditionText) ? "" : conditionText);
			} else {
				activityTemps.putAll(onOneUserTasks(activityTemp));
			}
		}
		return activityTemps;
	}

	/**
	 * Follows the outgoing transitions in order. A transition with a condition is skipped when its
	 * JUEL condition evaluates false or throws during evaluation. With null variables, conditions
	 * are ignored. A user-task destination is returned at once. A non-user destination is searched
	 * recursively and its result returned directly, even if null, without trying the remaining
	 * transitions. For example, conditions "${days>3}" → X and "${days<=3}" → Y with days=5 return
	 * X.
	 */
	@Override
	@SuppressWarnings({ "rawtypes" })
	public ActivityImpl findNextUserTask(ActivityImpl activity, Map variables) {
		if (activity == null) {
			return null;
		}
		ActivityImpl activityTemp = null;
		final List<PvmTransition> pvmTransitionList = activity.getOutgoingTransitions();
		for (final PvmTransition pvmTransition : pvmTransitionList) {
			PvmActivity pvmActivity = pvmTransition.getDestination();

			String conditionText = (String) pvmTransition.getProperty("conditionText");
			// 线路是否有条件,若有,满足该测执行条件
			if (StringUtil.isNotEmpty(conditionText) && variables != null) {
				ExpressionFactory factory = new ExpressionFactoryImpl();
				SimpleContext context = getSimpleContext(variables);
				// A condition that cannot even be parsed fails in createValueExpression, outside
				// the try, so that exception reaches the caller.
				ValueExpression e = factory.createValueExpression(context, conditionText, boolean.class);
				try {
					Boolean bv = (Boolean) e.getValue(context);
					if (!bv) {
						continue;
					}
				} catch (Exception ex) {
					continue;
				}
			}
			// 目标节点不是UserTask时继续向后查找
			if (!"userTask".equals(pvmActivity.getProperty("type"))) {
				return findNextUserTask((ActivityImpl) pvmActivity, variables);
			} else {
				activityTemp = (ActivityImpl) pvmActivity;
				break;
			}
		}
		return activityTemp;
	}

	/**
	 * Binds each variable as a literal value expression typed by its Java class. Long, Integer,
	 * String, Double and Boolean keep their type. Any other value, null included, is bound as
	 * String, so expressions see it coerced to text; under EL rules, null coerces to "". Every key
	 * must be a String.
	 */
	@SuppressWarnings({ "rawtypes" })
	private SimpleContext getSimpleContext(Map variables) {
		ExpressionFactory factory = new ExpressionFactoryImpl();
		SimpleContext context = new SimpleContext();
		for (final Iterator it = variables.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			Object value = variables.get(key);
			if (value instanceof Long) {
				context.setVariable((String) key, factory.createValueExpression(value, long.class));
			} else if (value instanceof Integer) {
				context.setVariable((String) key, factory.createValueExpression(value, int.class));
			} else if (value instanceof String) {
				context.setVariable((String) key, factory.createValueExpression(value, String.class));
			} else if (value instanceof Double) {
				context.setVariable((String) key, factory.createValueExpression(value, double.class));
			} else if (value instanceof Boolean) {
				context.setVariable((String) key, factory.createValueExpression(value, boolean.class));
			} else {
				context.setVariable((String) key, factory.createValueExpression(value, String.class));
			}
		}
		return context;
	}

	/**
	 * Evaluates an EL string against form data and coerces the result to String. Null entries are
	 * not bound, and each value is bound with its own runtime class.
	 */
	@SuppressWarnings({ "unused", "rawtypes" })
	public Object getStringByELAndFormData(String el, Map formData) {
		ExpressionFactory factory = new ExpressionFactoryImpl();
		SimpleContext context = new SimpleContext();
		for (Object k : formData.keySet()) {
			if (formData.get(k) != null) {
				context.setVariable(k.toString(), factory.createValueExpression(formData.get(k), formData.get(k).getClass()));
			}
		}
		ValueExpression e = factory.createValueExpression(context, el, String.class);
		return e.getValue(context);
	}

	/**
	 * Fills the map with the next step's details for a user-selection dialog. activityId and
	 * activityName name the step, and userListMap holds one entry per candidate role or
	 * apply-select step. chooseType "1" marks an org picker with a rootOrgId, and "2" marks a list
	 * of users. The map's own chooseType stays "3", and a delegated task returns right away with
	 * only that set.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Map findNextUser(final Map map, final String currentUserId, String orgId) {
		final String workKey = (String) map.get("workKey");
		final String businessKey = (String) map.get("businessKey");
		map.put("chooseType", "3");
		map.put("rootOrgId", "");
		map.put("userListMap", "");

		String userId = "";
		if (map.get("userId") == null) {
			userId = currentUserId;
		} else {
			userId = (String) map.get("userId");
		}
		ActivityImpl activity = null;
		boolean isRunTask = false;
		List userlistmap = new ArrayList();

		String tenantId = (String) map.get("tenantId");
		if (StringUtil.isNotEmpty(businessKey)) {

			// With a business key, the caller's current task is the starting point. The next step
			// is computed from the task's variables overlaid by the map, so values in the map win.
			final Task task = findAndCheckTask(workKey, businessKey, map, userId);
			if (task.getDelegationState() == DelegationState.PENDING) {
				map.put("chooseType", "3");
				return map;
			}
			activity = findActivityImpl(task.getProcessDefinitionId(), task.getTaskDefinitionKey());
			if (activity == null) {
				return map;
			}
			Map queryMap = new HashMap();
			queryMap.putAll(getTaskVariable(task.getId()));
			queryMap.putAll(map);
			activity = findNextUserTask(activity, queryMap);
			isRunTask = true;
		} else {
			if (StringUtil.isEmpty(tenantId)) {
				tenantId = findWorkTenantId(workKey, orgId);
			}
			// With no business key, the search starts at the start event of the tenant's latest
			// definition.
			activity = findStartActivityByKey(workKey, tenantId);
			if (activity == null) {
				throw new BaseRuningTimeException("activiti.action.notFoundProcessDefinition", new String[] { workKey });
			}

			// The first call moves from the start event to the applicant's first user task,
			// ignoring conditions. The second call goes one step further using the map's values.
			// For example, start → apply → approveA returns approveA.
			activity = findNextUserTask(activity, null);// 第一次找下个节点,不校验连线条件

			try {

				activity = findNextUserTask(activity, map);
			} catch (Exception e) {
				// If evaluating the conditions throws, the step is chosen again from the
				// applicant's task with conditions ignored.
				LogUtil.logException(e);

				// 连线条件出错时不校验条件重新查找
				activity = findNextUserTask(activity, null);
			}
		}
		if (activity != null) {
			final TaskDefinition taskDefinition = getTaskDefinition(activity);
			final String activityName = taskDefinition.getNameExpression().getExpressionText();
			map.put("activityId", activity.getId());
			map.put("activityName", taskDefinition.getNameExpression().getExpressionText());
			// On a running task, an activity marked for applicant selection is skipped here,
			// because its users were chosen when the flow started.
			if (!isRunTask || !WorkCache.isApplySelectActivity(activity.getProcessDefinition().getId(), activity.getId())) {
				final List<String> roleCodes = getCandidateGroups(taskDefinition);
				for (final String roleCode : roleCodes) {
					// The three org-option roles each yield an org-picker entry. DEPT_OPTION and
					// INSTITUTE_OPTION are rooted at the user's org, and ACADAMY_OPTION at "-1".
					if ("DEPT_OPTION".equals(roleCode)) {
						final Map taskMap = new HashMap();
						taskMap.put("activityId", activity.getId());
						taskMap.put("activityName", activityName);
						taskMap.put("chooseType", "1");
						taskMap.put("rootOrgId", userAndOrgDependentService.getUserOrgIDById(userId));
						taskMap.put("userList", new ArrayList());
						userlistmap.add(taskMap);
					} else if ("INSTITUTE_OPTION".equals(roleCode)) {
						final Map taskMap = new HashMap();
						taskMap.put("activityId", activity.getId());
						taskMap.put("activityName", activityName);
						taskMap.put("chooseType", "1");
						taskMap.put("rootOrgId", userAndOrgDependentService.getUserOrgIDById(userId));
						taskMap.put("userList", new ArrayList());
						userlistmap.add(taskMap);
					} else if ("ACADAMY_OPTION".equals(roleCode)) {
						final Map taskMap = new HashMap();
						taskMap.put("activityId", activity.getId());
						taskMap.put("activityName", activityName);
						taskMap.put("chooseType", "1");
						taskMap.put("rootOrgId", "-1");
						taskMap.put("userList", new ArrayList());
						userlistmap.add(taskMap);
					} else if ("TRUE".equals(WorkCache.isChoose(activity.getProcessDefinition().getId(), activity.getId()))) {
						Map variables = new HashMap();
						String startUser = currentUserId;
						if (StringUtil.isNotEmpty(businessKey)) {
							// On a running flow, the stored business variables overwrite map
							// entries, and their applyUser becomes the start user excluded below.
							variables = workBusinessVariableService.findTaskVariables(businessKey);
							if (variables.get("applyUser") != null) {
								startUser = (String) variables.get("applyUser");
							}
							map.putAll(variables);
						}
						String corpId = (String) map.get("CorpOrgId");
						if (StringUtil.isEmpty(corpId)) {
							corpId = orgId;
						}
						List queryUserList = workRoleService.queryUserForNextUser(corpId, roleCode, map);
						String isSelfUnAuth = WorkCache.isSelfUnAuth(activity.getProcessDefinition().getId(), activity.getId());
						// When self-approval is disabled for the activity, the first entry whose
						// USER_ID equals the start user is removed. An empty result throws with
						// the role's display name.
						if ("TRUE".equals(isSelfUnAuth)) {
							for (int i = 0; i < queryUserList.size(); i++) {
								Map usermap = (Map) queryUserList.get(i);
								if (startUser.equals(usermap.get("USER_ID"))) {
									queryUserList.remove(i);
									break;
								}
							}
						}
						if (queryUserList.size() > 0) {

							final Map taskMap = new HashMap();
							taskMap.put("activityId", activity.getId());
							taskMap.put("activityName", activityName);
							taskMap.put("chooseType", "2");
							taskMap.put("userList", queryUserList);
							userlistmap.add(taskMap);
						} else {

							final String notFindUserMessage = WorkCache.getActivitiRoleName(roleCode);
							throw new BaseRuningTimeException("activiti.findUser.notFound", new String[] { notFindUserMessage });
						}
					}
				}
			}
		}
		// Only at application time, the apply-select steps defined for the latest definition are
		// added. An entry whose non-blank condition evaluates false is dropped. An unknown
		// variable in that condition also drops the entry, while other evaluation errors
		// propagate.
		if (!isRunTask) {
			String corpId = tenantId;
			String processDefId = findProcessDefinitionByWorkKey(workKey, corpId).getId();
			if (WorkCache.getApplySelectActivity(processDefId).size() > 0) {

				List<Map> listmap = getApplySelectInfo(processDefId, userId, corpId, map);
				for (Map lmap : listmap) {
					if (lmap.get("condition") != null) {
						String condition = (String) lmap.get("condition");
						if (StringUtil.isNotBlank(condition)) {
							ExpressionFactory factory = new ExpressionFactoryImpl();
							SimpleContext context = getSimpleContext(map);
							ValueExpression ve = factory.createValueExpression(context, condition, boolean.class);
							boolean ispass = false;
							try {
								ispass = (boolean) ve.getValue(context);
							} catch (PropertyNotFoundException e) {
								log.debug(e.getMessage());
								ispass = false;
							}
							if (!ispass) {
								continue;
							}
						}
					}

					userlistmap.add(lmap);
				}
			}
		}
		map.put("userListMap", userlistmap);
		return map;
	}

	// 得到指定任务节点的assignee属性
	@SuppressWarnings("unused")
	private String getTaskAssignee(final TaskDefinition taskDefinition) {
		// Raw assignee expression text, for example "${x}" unevaluated, or "" when there is none.
		String assignee = "";
		if (taskDefinition.getAssigneeExpression() != null) {
			assignee = taskDefinition.getAssigneeExpression().getExpressionText();
		}
		return assignee;
	}

	// 得到指定任务节点的得到所有candidateUser属性(候选人列表)
	@SuppressWarnings({ "rawtypes", "unused" })
	private List<String> getCandidateUsers(final TaskDefinition taskDefinition) {
		// Raw expression texts of the candidate users, or an empty list.
		final Set candidateUsers = taskDefinition.getCandidateUserIdExpressions();
		if (!candidateUsers.isEmpty()) {
			final List userList = new ArrayList();
			for (final Iterator it = candidateUsers.iterator(); it.hasNext();) {
				final Object obj = it.next();
				final String user = ((Expression) obj).getExpressionText();
				userList.add(user);
			}
			return (List<String>) userList;
		}
		return Collections.EMPTY_LIST;
	}

	// 得到指定任务节点的得到所有candidateGroup属性(候选组)
	@SuppressWarnings({ "rawtypes" })
	private List<String> getCandidateGroups(final TaskDefinition taskDefinition) {
		// Raw expression texts of the candidate groups, which this class treats as role codes such
		// as DEPT_OPTION.
		final Set candidateGroups = taskDefinition.getCandidateGroupIdExpressions();
		if (!candidateGroups.isEmpty()) {
			final List roleList = new ArrayList();
			for (final Iterator it = candidateGroups.iterator(); it.hasNext();) {
				final Object obj = it.next();
				final String roleCode = ((Expression) obj).getExpressionText();
				roleList.add(roleCode);
			}
			return (List<String>) roleList;
		}
		return Collections.EMPTY_LIST;
	}

	@SuppressWarnings({ "rawtypes" })
	@Override
	public List findNowUser(final String workKey, final String businessKey) {
		final List map = workDoTaskService.getCurrentUser(new String[] { businessKey });
		final String[] users = ArrayUtils.toArray(map, "USER_ID");
		if (users.length > 0) {
			return Arrays.asList(users);
		} else {
			return Collections.EMPTY_LIST;
		}

	}

	@Override
	@SuppressWarnings({ "unused", "rawtypes" })
	public List<Map> findTaskUser(final String workKey, final String businessKey) {
		final List<Map> userMap = workDoTaskService.getCurrentUser(new String[] { businessKey });
		final List listMap = new ArrayList();
		for (final Map obj : userMap) {
			final Map map = new HashMap();
			map.put(obj.get("TASK_DEF_KEY_"), obj.get("USER_ID"));
			listMap.add(map);
		}
		return listMap;
	}

	private Task createTempTask(final Task beginTask, Map variables, final String action) {
		// 生成中间件任务
		final TaskEntity task = new TaskEntity(DataUtil.generateID());
		task.setTaskDefinitionKey(beginTask.getTaskDefinitionKey() + "-createTempTask");
		task.setName(beginTask.getName());
		task.setProcessDefinitionId(beginTask.getProcessDefinitionId());
		task.setProcessInstanceId(beginTask.getProcessInstanceId());
		task.setDescription(beginTask.getDescription());
		task.setTenantId(beginTask.getTenantId());
		task.setFormKey(beginTask.getFormKey());
		taskService.saveTask(task);
		return task;
	}

	/**
	 * Normalises activitiUser from JSON text to a list, then copies in every execution variable
	 * whose caller value is absent or null. The caller's other values win.
	 */
	@SuppressWarnings({ "rawtypes", "unused" })
	private void setVariables(Map variables, String executionId) {

		if (variables.get("activitiUser") != null) {
			List selectmap = new ArrayList();
			if (variables.get("activitiUser") instanceof String) {
				selectmap = JsonUtil.getListByJsonArray((String) variables.get("activitiUser"));
			} else {
				selectmap = (List) variables.get("activitiUser");
			}

			variables.put("activitiUser", selectmap);
		}
		final Map map = runtimeService.getVariables(executionId);
		for (final Iterator it = map.keySet().iterator(); it.hasNext();) {
			final Object obj = it.next();
			if (variables.get(obj) == null) {
				variables.put(obj, map.get(obj));
				continue;
			}
			// When both sides hold activitiUser, the stored list is followed by the caller's list,
			// and duplicates are kept. For example, stored [{a}] plus caller [{b}] gives
			// [{a},{b}].
			if ("activitiUser".equals(obj) && variables.get("activitiUser") != null && map.get("activitiUser") != null) {
				final List<Map> listmap = (List) map.get("activitiUser");
				List<Map> selectmap = new ArrayList();
				final List newmap = new ArrayList();
				if (variables.get("activitiUser") instanceof String) {
					selectmap = JsonUtil.getListByJsonArray((String) variables.get("activitiUser"));
				} else {
					selectmap = (List) variables.get("activitiUser");
				}

				for (final Map lamp : listmap) {
					newmap.add(lamp);
				}

				for (final Map samp : selectmap) {
					newmap.add(samp);
				}
				variables.put("activitiUser", newmap);
			}
		}
	}

	/**
	 * The execution variables of a task, or an empty map when the id matches no active task.
	 */
	@Override
	public Map getTaskVariable(String taskId) {
		final Task task = taskService.createTaskQuery().taskId(taskId).singleResult();
		if (task != null) {
			return runtimeService.getVariables(task.getExecutionId());
		} else {
			return new HashMap();
		}

	}

	/**
	 * Tests whether a jointly step can still meet its completion condition after this instance
	 * completes. A copy of the variables gets the active and completed counts and loopCounter each
	 * raised by one, and all of these must be present. passRate is first the agree ratio, and if
	 * that fails, one minus the reject ratio, the best rate still reachable. For example,
	 * "${passRate >= 0.5}" with 4 instances, 1 agree and 2 rejects: 0.25 fails, 0.5 passes, so
	 * true; with 3 rejects, 0.25 fails both times, so false. No condition means true.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean checkJointlyCondition(final Task task, final Map variables) {
		Map variablesMap = new HashMap();
		variablesMap.putAll(variables);
		int activeCount = Integer.parseInt(String.valueOf(variablesMap.get("nrOfActiveInstances"))) + 1;
		int completedCount = Integer.parseInt(String.valueOf(variablesMap.get("nrOfCompletedInstances"))) + 1;
		int loopCounter = Integer.parseInt(String.valueOf(variablesMap.get("loopCounter"))) + 1;

		double agreeCounter = Double.parseDouble(String.valueOf(variablesMap.get("jointlyAgreeCount")));
		double rejectCounter = Double.parseDouble(String.valueOf(variablesMap.get("jointlyRejectCount")));
		int allCounter = Integer.parseInt(String.valueOf(variablesMap.get("nrOfInstances")));

		double passRate = 0D;
		variablesMap.put("nrOfActiveInstances", activeCount);
		variablesMap.put("nrOfCompletedInstances", completedCount);
		variablesMap.put("loopCounter", loopCounter);
		variablesMap.put("passRate", passRate);
		ActivityImpl activity = findActivityImpl(task.getProcessDefinitionId(), task.getTaskDefinitionKey());
		boolean jointlyBoolean = true;
		String conditionText = "";
		if (activity.getActivityBehavior() instanceof SequentialMultiInstanceBehavior) {
			SequentialMultiInstanceBehavior smb = (SequentialMultiInstanceBehavior) activity.getActivityBehavior();
			if (smb.getCompletionConditionExpression() != null) {
				conditionText = smb.getCompletionConditionExpression().getExpressionText();
			}

		} else if (activity.getActivityBehavior() instanceof ParallelMultiInstanceBehavior) {
			ParallelMultiInstanceBehavior pmb = (ParallelMultiInstanceBehavior) activity.getActivityBehavior();
			if (pmb.getCompletionConditionExpression() != null) {
				conditionText = pmb.getCompletionConditionExpression().getExpressionText();
			}

		}
		if (StringUtil.isNotEmpty(conditionText)) {

			ExpressionFactory factory = new ExpressionFactoryImpl();
			SimpleContext context = new SimpleContext();
			ValueExpression ve = null;
			if (variablesMap != null) {
				passRate = agreeCounter / allCounter;
				variablesMap.put("passRate", passRate);
				context = getSimpleContext(variablesMap);
				ve = factory.createValueExpression(context, conditionText, boolean.class);
				jointlyBoolean = (boolean) ve.getValue(context);
				if (!jointlyBoolean) {
					passRate = 1D - rejectCounter / allCounter;
					variablesMap.put("passRate", passRate);
					context = getSimpleContext(variablesMap);
					ve = factory.createValueExpression(context, conditionText, boolean.class);
					jointlyBoolean = (boolean) ve.getValue(context);
				}
			}
		}
		return jointlyBoolean;
	}

	/**
	 * Sends a whole jointly step back to "apply". jointlyBack becomes TRUE and the action back,
	 * and the comment is saved against the current task.
	 */
	@SuppressWarnings({ "rawtypes" })
	private void jointlyBack(Task task, Map variables, String currentUserId) {

		final String businessKey = (String) variables.get("businessKey");
		ActivityImpl activity = findActivityImpl(task.getProcessDefinitionId(), task.getTaskDefinitionKey());
		variables.put("jointlyBack", "TRUE");

		if (activity.getActivityBehavior() instanceof ParallelMultiInstanceBehavior) {
		}

		variables.put("action", "back");
		workCommentService.saveComment(task, businessKey, currentUserId, (String) variables.get("comment"), "back");
		workProcessCoreService.turnTransition(task.getId(), "apply", variables);
	}

	/**
	 * Ends the process from a jointly step: it sets jointlyBack TRUE and the action refuse, then
	 * jumps to the definition's end activity.
	 */
	@SuppressWarnings({ "rawtypes" })
	private void jointlyReject(Task task, Map variables, String currentUserId) {

		final String businessKey = (String) variables.get("businessKey");
		ActivityImpl activity = findActivityImpl(task.getProcessDefinitionId(), task.getTaskDefinitionKey());
		variables.put("jointlyBack", "TRUE");

		if (activity.getActivityBehavior() instanceof ParallelMultiInstanceBehavior) {
		}

		variables.put("action", "refuse");
		workCommentService.saveComment(task, businessKey, currentUserId, (String) variables.get("comment"), "refuse");
		final ActivityImpl endActivity = findEndActivityByProcessDefineId(task.getProcessDefinitionId());
		workProcessCoreService.turnTransition(task.getId(), endActivity.getId(), variables);

	}

	/**
	 * The IS_ADMIN variable, or "FALSE" when it is missing.
	 */
	private String getIsAdmin(Map variables) {
		String isAdmin = "FALSE";
		if (variables.get(WorkVariable.IS_ADMIN) != null) {
			isAdmin = (String) variables.get(WorkVariable.IS_ADMIN);
		}
		return isAdmin;
	}

	/**
	 * is_check_approver, when present, overrides IS_ADMIN. The value "TRUE" lets
	 * findTaskByProcessInstanceId ignore both the task key and the user filter.
	 */
	private String skipApprover(Map variables) {
		String skip = getIsAdmin(variables);
		if (variables.get("is_check_approver") != null) {
			skip = (String) variables.get("is_check_approver");
		}
		return skip;
	}

	private List<String> getSrcHandler(String workKey, String businessKey, Map variables, String currentUserId) {
		List list = new ArrayList();
		if (variables.get(WorkVariable.IS_ADMIN) != null && "TRUE".equals(variables.get(WorkVariable.IS_ADMIN))) {
			list = findNowUser(workKey, businessKey);
		} else {
			String nowUser = currentUserId;
			list.add(nowUser);
		}
		return list;
	}

	/**
	 * With isAdmin "TRUE", known actions map to their admin codes. ("TRUE","approve") gives
	 * admin_approve and ENTRUST_BACK gives ENTRUST_ADMIN_BACK. Unknown actions such as free_back,
	 * and every action for non-admins, pass through unchanged.
	 */
	private String getActionType(String isAdmin, String actionType) {
		if ("TRUE".equals(isAdmin)) {
			if ("reback".equals(actionType)) {
				return "admin_reback";
			} else if ("insteadApprove".equals(actionType)) {
				return "admin_insteadApprove";
			} else if ("replaceApprove".equals(actionType)) {
				return "admin_replaceApprove";
			} else if ("approve".equals(actionType)) {
				return "admin_approve";
			} else if ("back".equals(actionType)) {
				return "admin_back";
			} else if ("refuse".equals(actionType)) {
				return "admin_refuse";
			} else if ("entrust".equals(actionType)) {
				return "admin_entrust";
			} else if ("ENTRUST_APPROVE".equals(actionType)) {
				return "ENTRUST_ADMIN_APPROVE";
			} else if ("ENTRUST_BACK".equals(actionType)) {
				return "ENTRUST_ADMIN_BACK";
			} else if ("ENTRUST_REFUSE".equals(actionType)) {
				return "ENTRUST_ADMIN_REFUSE";
			} else if ("turnOther".equals(actionType)) {
				return "admin_turnOther";
			}
		}
		return actionType;
	}

	/**
	 * Locates the task the caller may act on in the business key's running instance. It throws
	 * taskHaveFinish when no instance is running. When no task is visible to the caller, it throws
	 * taskHaveHandle naming the assignee of the most recently finished historic task, translated
	 * through CacheTranslate, or an empty name when there is no history.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Task findAndCheckTask(String workKey, String businessKey, Map variables, String currentUserId) {
		Task task;
		ProcessInstance proInstance = findProcessInstanceByBusinessKey(workKey, businessKey);
		if (proInstance == null) {
			throw new BaseRuningTimeException("activiti.action.taskHaveFinish");
		}
		task = findTaskByProcessInstanceId(proInstance.getId(), getTaskDefKey(variables), skipApprover(variables), currentUserId);
		if (task == null) {
			// This history query filters by business key only, not by workflow key.
			final List hiList = historyService.createHistoricTaskInstanceQuery().processInstanceBusinessKey(businessKey).finished()
					.orderByHistoricTaskInstanceEndTime().desc().list();
			if (hiList.size() > 0) {
				String ass = ((HistoricTaskInstance) hiList.get(0)).getAssignee();
				throw new BaseRuningTimeException("activiti.action.taskHaveHandle", new String[] { CacheTranslate.getTranslateCache("HR_STAFF_INFO", ass) });
			} else {
				throw new BaseRuningTimeException("activiti.action.taskHaveHandle", new String[] { "" });
			}
		}
		return task;
	}

	/**
	 * Builds one summary per waiting task of the role: workKey, the applicant, the create time,
	 * the form URL, and the quick-menu detail URL, title and name. When no quick menu is cached,
	 * the URLs and title are empty and the name falls back to workKey.
	 */
	@Override
	public List<Map> queryPendingByRole(String roleCode) {
		List<Map> resultList = new ArrayList<Map>();
		List<TaskParam> waitingTask = WorkUtils.changeToTask(workDoTaskDao.queryWaitingTaskPage(roleCode));
		for (TaskParam param : waitingTask) {
			WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(param.getWorkKey());
			String description = param.getDescription();
			if (StringUtil.isEmpty(description)) {
				description = "[{}]";
			}
			// The description is expected to be a one-element JSON array. Stripping the first and
			// last characters leaves the object, so "[{\"applyUser\":\"u1\"}]" yields applyUser
			// u1, and an empty description becomes "{}".
			Map variables = JsonUtil.getMapByJsonString(description.substring(1, description.length() - 1));
			Map pm = new HashMap();
			pm.put("workKey", param.getWorkKey());
			pm.put("startUser", variables.get("applyUser"));
			pm.put("time", param.getCreateTime());
			pm.put("formKey", WorkUtils.getFormKey(WorkUtils.replaceParam(param.getFormKey(), variables)));
			pm.put("detailUrl",
					menu == null ? "" : WorkUtils.getFormKey(WorkUtils.replaceParam((String) menu.getDetail().get("url"), variables)));
			pm.put("html", menu == null ? "" : WorkUtils.replaceParam(menu.getTitle(), variables));
			pm.put("name", menu == null ? param.getWorkKey() : menu.getName());
			resultList.add(pm);
		}
		return resultList;
	}

	/**
	 * Like checkJointlyCondition but with the agree ratio only and no incremented counts. A
	 * missing jointlyAgreeCount counts as 0. For example, 2 agrees of 3 against "${passRate >=
	 * 0.6}" gives 0.667, so true.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public boolean chenkConditionComplete(Task task, Map variables) {
		Map variablesMap = new HashMap();
		variablesMap.putAll(variables);
		double agreeCounter = 0;
		if (variablesMap.get("jointlyAgreeCount") != null) {
			agreeCounter = Double.parseDouble(String.valueOf(variablesMap.get("jointlyAgreeCount")));
		}
		int allCounter = Integer.parseInt(String.valueOf(variablesMap.get("nrOfInstances")));
		double passRate = 0D;
		ActivityImpl activity = findActivityImpl(task.getProcessDefinitionId(), task.getTaskDefinitionKey());
		boolean jointlyBoolean = true;
		String conditionText = "";
		if (activity.getActivityBehavior() instanceof SequentialMultiInstanceBehavior) {
			SequentialMultiInstanceBehavior smb = (SequentialMultiInstanceBehavior) activity.getActivityBehavior();
			if (smb.getCompletionConditionExpression() != null) {
				conditionText = smb.getCompletionConditionExpression().getExpressionText();
			}

		} else if (activity.getActivityBehavior() instanceof ParallelMultiInstanceBehavior) {
			ParallelMultiInstanceBehavior pmb = (ParallelMultiInstanceBehavior) activity.getActivityBehavior();
			if (pmb.getCompletionConditionExpression() != null) {
				conditionText = pmb.getCompletionConditionExpression().getExpressionText();
			}

		}
		if (StringUtil.isNotEmpty(conditionText)) {

			ExpressionFactory factory = new ExpressionFactoryImpl();
			SimpleContext context = new SimpleContext();
			ValueExpression ve = null;
			if (variablesMap != null) {
				passRate = agreeCounter / allCounter;
				variablesMap.put("passRate", passRate);
				context = getSimpleContext(variablesMap);
				ve = factory.createValueExpression(context, conditionText, boolean.class);
				jointlyBoolean = (boolean) ve.getValue(context);
			}
		}
		return jointlyBoolean;
	}

	/**
	 * TASK_DEF_KEY from the variables, or "" when absent or empty. It narrows the task lookup and
	 * is stored with comments.
	 */
	private String getTaskDefKey(Map variables) {
		String taskDefKey = "";
		if (StringUtil.isNotEmpty((String) variables.get("TASK_DEF_KEY"))) {
			taskDefKey = (String) variables.get("TASK_DEF_KEY");
		}
		return taskDefKey;
	}

	/**
	 * Candidate-group role codes of the named task in the first running instance of the key pair,
	 * or an empty list when none is running.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List<String> getFlowRoleCode(String taskdefKey, String workKey, String businessKey) {
		List roleCodes = new ArrayList();
		ProcessInstanceQuery processInstanceQuery = runtimeService.createProcessInstanceQuery();
		processInstanceQuery.processDefinitionKey(workKey);
		processInstanceQuery.processInstanceBusinessKey(businessKey);
		List processInstance = processInstanceQuery.list();
		if (processInstance != null && processInstance.size() > 0) {
			ActivityImpl activityImpl = findActivityImpl(((ProcessInstance) processInstance.get(0)).getProcessDefinitionId(), taskdefKey);
			TaskDefinition taskDefinition = getTaskDefinition(activityImpl);
			roleCodes = getCandidateGroups(taskDefinition);
		}

		return roleCodes;
	}

	@Override
	public BpmnModel getBpmnModeByProDefId(String proDefId) {
		return repositoryService.getBpmnModel(proDefId);
	}

	/**
	 * Turns the cached apply-select rows of a definition into one map per activity. applyerSelect
	 * rows add activityName and, per candidate group, an org picker (chooseType "1") or the role's
	 * users (chooseType "2"). applyerSelectText rows add their STATE value as a condition. The
	 * keys TAKS_DEF_KEY, ACTION and STATE are read as spelled.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List<Map> getApplySelectInfo(String proDefId, String startUserId, String corpId, Map variables) {
		ProcessDefinitionEntity processDefinitionEntity = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService)
				.getDeployedProcessDefinition(proDefId);
		List<Map> applySelectList = WorkCache.getApplySelectActivity(proDefId);
		List listmap = new ArrayList();
		for (Map applySelectMap : applySelectList) {
			String activityId = (String) applySelectMap.get("TAKS_DEF_KEY");
			String action = (String) applySelectMap.get("ACTION");
			String value = (String) applySelectMap.get("STATE");
			String role = "";
			String startUser = "";
			if ("applyerSelect".equals(action)) {
				TaskDefinition taskDefinition = getTaskDefinition(processDefinitionEntity.findActivity(activityId));
				List list = new ArrayList();
				String activityName = taskDefinition.getNameExpression().getExpressionText();
				addTaskAtt(listmap, activityId, "activityName", activityName);
				String assignee = getTaskAssignee(taskDefinition);
				if (StringUtil.isNotEmpty(assignee)) {
					Map map = new HashMap();
					map.put("USER_ID", assignee);
					list.add(map);
				} else {
					List candlist = getCandidateUsers(taskDefinition);
					for (int i = 0; i < candlist.size(); i++) {
						Map map = new HashMap();
						map.put("USER_ID", candlist.get(i));
						list.add(map);
					}
					List<String> candGroup = getCandidateGroups(taskDefinition);
					role = "";
					if (candGroup.size() > 0) {
						for (String rolecode : candGroup) {
							role = rolecode;
							// When several groups apply, every group writes into the same entry,
							// so the last group decides chooseType. The user list is shared, so
							// users from successive roles accumulate.
							if ("DEPT_OPTION".equals(rolecode)) {// 选择部门额情况，需特殊处理
								addTaskAtt(listmap, activityId, "chooseType", "1");
								addTaskAtt(listmap, activityId, "rootOrgId", userAndOrgDependentService.getUserOrgIDById(startUserId));
								addTaskAtt(listmap, activityId, "userList", new ArrayList());
							} else if ("INSTITUTE_OPTION".equals(rolecode)) {// 选择部门额情况，需特殊处理
								addTaskAtt(listmap, activityId, "chooseType", "1");
								addTaskAtt(listmap, activityId, "rootOrgId", userAndOrgDependentService.getUserOrgIDById(startUserId));
								addTaskAtt(listmap, activityId, "userList", new ArrayList());
							} else if ("ACADAMY_OPTION".equals(rolecode)) {// 选择部门额情况，需特殊处理
								addTaskAtt(listmap, activityId, "chooseType", "1");
								addTaskAtt(listmap, activityId, "rootOrgId", "-1");
								addTaskAtt(listmap, activityId, "userList", new ArrayList());
							} else {
								// A role with no users in the org fails the whole lookup with the
								// activity's name.
								List user = workRoleService.queryUser(corpId, rolecode, variables);
								if (user.size() == 0) {
									String taskname = taskDefinition.getNameExpression().getExpressionText();
									throw new BaseRuningTimeException("activiti.deploy.activityIdIsNotUser", new String[] { taskname });
								}
								for (int i = 0; i < user.size(); i++) {
									Map map = new HashMap();
									map.put("USER_ID", user.get(i));
									list.add(map);
								}
								addTaskAtt(listmap, activityId, "chooseType", "2");
								addTaskAtt(listmap, activityId, "userList", list);
							}
						}
					}

				}
			} else if ("applyerSelectText".equals(action)) {
				addTaskAtt(listmap, activityId, "condition", value);
			}
		}

		return listmap;
	}

	/**
	 * Updates the entry whose activityId matches, or appends a new entry when none does. For
	 * example, (t1, chooseType, "2") on an empty list creates {activityId:t1, chooseType:2}; a
	 * later (t1, userList, L) adds to that map; (t2, …) appends a second map.
	 */
	private static void addTaskAtt(List<Map> listmap, String activityId, String key, Object value) {
		if (listmap.size() == 0) {
			Map map = new HashMap();
			map.put("activityId", activityId);
			map.put(key, value);
			listmap.add(map);
			return;
		} else {
			for (Map map : listmap) {
				String actid = (String) map.get("activityId");
				if (activityId.equals(actid)) {
					map.put(key, value);
					return;
				}
			}

			Map map = new HashMap();
			map.put("activityId", activityId);
			map.put(key, value);
			listmap.add(map);
			return;
		}
	}

	@Override
	public void runAuthOtherTask(String workKey, String businessKey, String userId, Map variables, String currentUserId) {
		if (variables == null) {
			variables = new HashMap();
		}
		findTaskByBusinessKey(workKey, businessKey);
	}

	/**
	 * Completes one subtask of a parent task, detached from the process. With signType 1, a
	 * subtask assigned to otherOperatorUserId qualifies, and in every case one assigned to the
	 * caller qualifies. The first qualifying subtask in iteration order wins, so with signType 1,
	 * operator u2, caller u1 and subtasks for u1 then u2, u1's subtask is taken.
	 */
	@Override
	public ResultForJson runAuthSubTaskByParentTaskId(String parentTaskId, Map variables, String currentUserId) {
		ResultForJson result = new ResultForJson();
		Integer signType = MapUtils.getInteger(variables, "signType");
		String otherOperatorUserId = (String) MapUtils.getString(variables, "otherOperatorUserId");
		if (signType == null) {
			signType = 0;
		}
		List<Task> queryList = taskService.getSubTasks(parentTaskId);
		Task task = null;
		if (queryList != null && queryList.size() > 0) {
			Iterator iterator = queryList.iterator();
			while (iterator.hasNext()) {
				Task subTask = (Task) iterator.next();
				String assignee = subTask.getAssignee();

				if (signType == 1 && StringUtil.isNotBlank(otherOperatorUserId) && otherOperatorUserId.equals(assignee)) {
					task = subTask;
					break;
				}
				if (currentUserId != null && currentUserId.equals(assignee)) {
					task = subTask;
					break;
				}
			}

		}

		if (task == null) {
			result.success = false;
			result.info = "任务不存在或者已经结束";
			return result;
		}

		// && binds before ||. The check fails for a null caller when signType is not 1, or for a
		// blank operator when it is 1.
		if (signType != 1 && currentUserId == null || (signType == 1 && StringUtil.isBlank(otherOperatorUserId))) {
			result.success = false;
			result.info = "请传入要执行任务的userId";
			return result;
		}
		try {
			TaskEntity te = (TaskEntity) task;
			String taskId = te.getId();
			String workKey = (String) MapUtils.getString(variables, "processKey");
			String businessKey = (String) MapUtils.getString(variables, "businessId");
			String comment = (String) MapUtils.getString(variables, "comment");
			// The comment is saved under currentUserId even when the subtask belongs to the other
			// operator.
			workCommentService.saveComment(workKey, businessKey, comment, getActionType(getIsAdmin(variables), "approve"), getTaskDefKey(variables),
					getIsAdmin(variables), currentUserId);
			// 清空执行id，重新保存任务
			te.setExecutionId(null);
			te.setProcessInstanceId(null);
			taskService.saveTask(te);
			taskService.complete(taskId, variables);
			putCurrentUserIdListToThreadContext(businessKey);
		} catch (ActivitiObjectNotFoundException e) {
			result.success = false;
			result.info = "任务不存在或者已经结束";
			return result;
		}
		return result;
	}

}
