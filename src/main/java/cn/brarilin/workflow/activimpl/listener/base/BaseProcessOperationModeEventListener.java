/*
 * Receives Activiti engine events and turns them into calls on workflow operation hooks. onEvent
 * sends added-signature subtasks to doWhenSubTaskEvent. Otherwise, task completion dispatches on
 * the action variable to the deal methods, task creation calls execute, and process completion
 * calls dealLastApprove. Before dispatching, onEvent stores the task, activity id, variables,
 * candidates and withEnd flag in a static per-thread map that the getters read back, so all
 * subclasses on one thread share and overwrite the same entries. judgeLastApprove handles the
 * final approval at task completion when isSetProcessComplete is false, and the PROCESS_COMPLETED
 * branch handles it otherwise.
 */
package cn.brarilin.workflow.activimpl.listener.base;

import cn.brarilin.system.util.ArrayUtils;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkBusinessVariableService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.event.ActivitiEntityEvent;
import org.activiti.engine.delegate.event.ActivitiEntityWithVariablesEvent;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.activiti.engine.delegate.event.ActivitiEventType;
import org.activiti.engine.impl.javax.el.ExpressionFactory;
import org.activiti.engine.impl.javax.el.ValueExpression;
import org.activiti.engine.impl.juel.ExpressionFactoryImpl;
import org.activiti.engine.impl.juel.SimpleContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.task.IdentityLink;

/**
 * This class is the basic encapsulation class used in the OperationMode 
 * interface method
 */
public abstract class BaseProcessOperationModeEventListener implements ActivitiEventListener {

	/**
	 * These service fields are refilled from the Spring context on each getter call rather than
	 * injected.
	 */
	private WorkBusinessVariableService businessVariableService;
	private TaskService taskService;
	private WorkActionService activitiActionService;
	// Set to true so that if an exception occurs, an exception will be thrown in
	// the execution of this Listener and no more listeners will be executed.
	private boolean isException = true;
	// Define a ThreadLocal variable for caching, which is convenient for downstream
	// listeners to use
	private static ThreadLocal<Map> contextThreadLocal = new ThreadLocal<>();

	/**
	 * Passed to the notification hooks as processProcess; it stays main unless a caller sets
	 * another value.
	 */
	private String executionContextKey = "main";

	public String getExecutionContextKey() {
		return executionContextKey;
	}

	public void setExecutionContextKey(String executionContextKey) {
		this.executionContextKey = executionContextKey;
	}

	/**
	 * On sending an event
	 */
	@Override
	public final void onEvent(ActivitiEvent event) {
		// Subtasks created for an added signer, or any task with no definition key, go only to
		// doWhenSubTaskEvent and skip all other dispatch, whatever the event type.
		if (event instanceof ActivitiEntityEvent) {
			ActivitiEntityEvent entityEvent = (ActivitiEntityEvent) event;
			Object etobjObject = entityEvent.getEntity();
			if (etobjObject instanceof TaskEntity) {
				// 通过 taskCompleted 无法获取 subtask 的事件。
				TaskEntity task = (TaskEntity) etobjObject;
				String taskKey = task.getTaskDefinitionKey();
				String category = task.getCategory();
				if ("custom.add.user.subtask".equals(category) || taskKey == null) { //处理加签事件
					doWhenSubTaskEvent(event);
					return;
				}
			}
		}

		// When the TASK_COMPLETED event type is matched
		if (event.getType().equals(ActivitiEventType.TASK_COMPLETED)) {
			// When the event carries no variables, this map stays empty, so action is null and
			// nothing is dispatched, while the context keeps whatever variables an earlier event
			// on this thread stored.
			Map variables = new HashMap();
			if (event instanceof ActivitiEntityWithVariablesEvent) {
				ActivitiEntityWithVariablesEvent variablesEvent = (ActivitiEntityWithVariablesEvent) event;
				variables = variablesEvent.getVariables();
				this.putVariablesInLocalContext(variables);
			}
			TaskEntity task = null;
			String activityId = null;
			if (event instanceof ActivitiEntityEvent) {
				ActivitiEntityEvent entityEvent = (ActivitiEntityEvent) event;
				// The cast assumes a task entity; any other entity type raises ClassCastException.
				task = (TaskEntity) entityEvent.getEntity();
				this.putTaskInLocalContext(task);
				activityId = task.getTaskDefinitionKey();
				this.putActivityIdInLocalContext(activityId);
				// Each identity link adds its user id to the candidate user list and its group id
				// to the role list, skipping empty ids; the new lists replace those of any earlier
				// event on this thread.
				Set<IdentityLink> IdentityLinks = task.getCandidates();
				Iterator<IdentityLink> it = IdentityLinks.iterator();
				List<String> defaultUserList = new ArrayList<>();
				List<String> defaultRoleList = new ArrayList<>();
				while (it.hasNext()) {
					IdentityLink identityLink = (IdentityLink) it.next();
					if (StringUtil.isNotEmpty(identityLink.getUserId())) {
						defaultUserList.add(identityLink.getUserId());
					}
					if (StringUtil.isNotEmpty(identityLink.getGroupId())) {
						defaultRoleList.add(identityLink.getGroupId());
					}
				}
				this.putDefaultRoleListInLocalContext(defaultRoleList);
				this.putDefaultUserListInLocalContext(defaultUserList);
			}
			// On a message node every subclass stops here, so no operation hook runs when a
			// message task completes.
			boolean isMsgActivity = "TRUE"
					.equals(WorkCache.isMsgActivity(getTask().getProcessDefinitionId(), getTask().getTaskDefinitionKey()));
			// If it is a message node
			if (isMsgActivity == true) {
				return;
			}

			/** Get operation mode */
			String action = (String) variables.get("action");
			/** get byKey */
			String businessKey = (String) variables.get("businessKey");

			/** Get the isWithEnd value in map */
			String withEnd = (String) variables.get("withEnd");
			/** isWithEnd */
			if ("true".equalsIgnoreCase(withEnd)) {
				this.putApproveAndEndInLocalContext(true);
			} else {
				this.putApproveAndEndInLocalContext(false);
			}
			// A null action becomes the empty string and falls to default, because switching on a
			// null String throws NullPointerException.
			switch (action == null ? "" : action) {
			case "reback":
				this.dealRebackApprove(businessKey);
				break;
			case "insteadApprove":
				this.dealInsteadApprove(businessKey);
				break;
			// Only approve, submit_again, apply and auto_approve check for a final approval at
			// task completion; back, refuse and the other modes never do.
			case "approve":
				this.dealApprove(businessKey);
				// Judge whether this is the last approval
				this.judgeLastApprove();
				break;
			case "back":
				this.dealBack(businessKey);
				break;
			case "refuse":
				this.dealRefuse(businessKey);
				break;
			case "revoke":
				this.dealRevoke(businessKey);
				break;
			case "delete":
				this.delete(businessKey);
				break;
			case "submit_again":
				this.submitAgain(businessKey);
				this.judgeLastApprove();
				break;
			case "apply":
				this.judgeLastApprove();
				break;
			case "auto_approve":
				this.autoApprove(businessKey);
				this.judgeLastApprove();
				break;
			case "entrust":
				this.entrust(businessKey);
				break;
			case "turnOther":
				this.turnOther(businessKey);
				break;
			case "back_up":
				this.backUpFlow(businessKey);
				break;
			default:
				break;
			}
		} else {
			// when the event type is TASK_CREATED matches
			if (event.getType().equals(ActivitiEventType.TASK_CREATED)) {
				Map variables = new HashMap();
				TaskEntity task = null;
				String activityId = null;
				if (event instanceof ActivitiEntityEvent) {
					ActivitiEntityEvent entityEvent = (ActivitiEntityEvent) event;
					// The task and activity id are stored before the temp-task check, so even
					// skipped tasks update the context that later listeners on this thread read.
					task = (TaskEntity) entityEvent.getEntity();
					this.putTaskInLocalContext(task);
					activityId = task.getTaskDefinitionKey();
					this.putActivityIdInLocalContext(activityId);
					// Tasks whose activity id ends with -createTempTask return before any
					// variables or candidates are stored and before execute is called.
					if (StringUtil.isNotEmpty(activityId) && activityId.endsWith("-createTempTask")) {
						return;
					}
					// Here the variables are read from the task itself, not from the event.
					variables = task.getVariables();
					this.putVariablesInLocalContext(variables);
					Set IdentityLinks = task.getCandidates();
					Iterator it = IdentityLinks.iterator();
					List<String> defaultUserList = new ArrayList<>();
					List<String> defaultRoleList = new ArrayList<>();
					while (it.hasNext()) {
						IdentityLink identityLink = (IdentityLink) it.next();
						if (StringUtil.isNotEmpty(identityLink.getUserId())) {
							defaultUserList.add(identityLink.getUserId());
						}
						if (StringUtil.isNotEmpty(identityLink.getGroupId())) {
							defaultRoleList.add(identityLink.getGroupId());
						}
					}
					this.putDefaultRoleListInLocalContext(defaultRoleList);
					this.putDefaultUserListInLocalContext(defaultUserList);
				}
				boolean isMsgActivity = "TRUE"
						.equals(WorkCache.isMsgActivity(task.getProcessDefinitionId(), task.getTaskDefinitionKey()));
				/** If it is a message node, jump out and do not handle subsequent operations */
				boolean isMsgGlobalListener = this.getClass().getName()
						.equals("cn.brarilin.workflow.activimpl.listener.MsgActivityGlobalListener");
				// GLOBAL listener cannot be terminated
				boolean isUserhandleListener = this.getClass().getName()
						.equals("cn.brarilin.workflow.activimpl.listener.SetUserHandleTaskGlobalListener");
				// FindUserGloabalEventListener
				boolean isFindUserListener = this.getClass().getName()
						.equals("cn.brarilin.workflow.activimpl.listener.FindUserGloabalEventListener");
				// On a message node only the three global listeners matched by exact class name
				// keep going; every other subclass returns, and a class renamed or moved to
				// another package would lose this exemption.
				if (isMsgActivity && !isMsgGlobalListener && !isUserhandleListener && !isFindUserListener) {
					return;
				}
				// Default event methods
				this.execute((String) this.getVariables().get("action"), (String) this.getVariables().get("businessKey"));
			} else {
				// When the PROCESS_COMPLETED event type is matched
				if (event.getType().equals(ActivitiEventType.PROCESS_COMPLETED)) {
					/** processDefId */
					String processDefId = "";
					Map variables = new HashMap();
					String activityId = null;
					if (event instanceof ActivitiEntityEvent) {
						ActivitiEntityEvent entityEvent = (ActivitiEntityEvent) event;
						// The entity is cast to ExecutionEntity, and its current activity id
						// replaces the one in the context, while the stored task is left as it
						// was.
						ExecutionEntity entity = (ExecutionEntity) entityEvent.getEntity();
						variables = entity.getVariables();
						this.putVariablesInLocalContext(variables);
						activityId = entity.getActivityId();
						this.putActivityIdInLocalContext(activityId);
						processDefId = entity.getProcessDefinitionId();
					}
					/** get byKey */
					String businessKey = (String) variables.get("businessKey");
					/** Get operation mode */
					String action = (String) variables.get("action");
					// When the definition is not set to complete at process end, the final
					// approval is left to judgeLastApprove at task completion, so nothing more is
					// done here.
					boolean isSetCompleted = WorkCache.isSetProcessComplete(processDefId);
					if (isSetCompleted == false) {
						return;
					}
					// For the four completing actions, the context variables are replaced by their
					// merge with the stored business values before dealLastApprove, so hooks
					// reading getVariables see both; other actions end without a hook.
					switch (action == null ? "" : action) {
					case "approve":
						variables = this.getActivitiVariables();
						this.putVariablesInLocalContext(variables);
						this.dealLastApprove(businessKey);
						break;
					case "submit_again":
						variables = this.getActivitiVariables();
						this.putVariablesInLocalContext(variables);
						this.dealLastApprove(businessKey);
						break;
					case "apply":
						variables = this.getActivitiVariables();
						this.putVariablesInLocalContext(variables);
						this.dealLastApprove(businessKey);
						break;
					case "auto_approve":
						variables = this.getActivitiVariables();
						this.putVariablesInLocalContext(variables);
						this.dealLastApprove(businessKey);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Whether it is the last node of the process
	 * 
	 * @return
	 */
	public boolean isApproveAndEnd() {
		// Defaults to false when no event on this thread has stored the flag yet.
		boolean isWithEnd = false;
		// get isWithEnd
		Object withEnd = this.getContextThreadLocalMapObject("isWithEnd");
		if (withEnd != null) {
			isWithEnd = (Boolean) withEnd;
		}
		return isWithEnd;
	}

	/**
	 * Store isWithEnd in the context
	 */
	public void putApproveAndEndInLocalContext(boolean isWithEnd) {
		this.putContextThreadLocalMapObject("isWithEnd", isWithEnd);
	}

	/**
	 * Whether the countersign of the current node is complete
	 */
	private boolean checkJointlyEnd(String activityId) {
		// Only countersign nodes need the completion condition checked.
		if ("TRUE"
				.equals(WorkCache.isJointly(getTask().getProcessDefinitionId(), getTask().getTaskDefinitionKey()))) {
			// A countersign node finishes only when the action service reports its completion
			// condition met for this task and the context variables; any other node counts as
			// complete at once.
			boolean jointlyBoolean = getActivitiActionService().chenkConditionComplete(getTask(), getVariables());
			return jointlyBoolean;
		}
		return true;
	}

	/**
	 * Deal the last approval when the current node is a last user task
	 */
	private void judgeLastApprove() {
		/** curActivityId */
		String curActivityId = this.getActivityId();
		// When the countersign is completed.
		if (this.checkJointlyEnd(curActivityId) == true) {
			/** Get byKey */
			String businessKey = (String) this.getVariables().get("businessKey");
			/** task */
			TaskEntity task = this.getTask();
			/** lastMap */
			Map lastMap = getLastUserTaskId(task, businessKey);
			/** lastId */
			List lastId = ArrayUtils.getKeyByMap(lastMap);
			// lastMap maps activity ids to condition text, as the later lookup
			// lastMap.get(curActivityId) reads it; nothing happens unless the completed node is
			// one of those ids.
			if (lastId.size() > 0 && lastId.contains(curActivityId)) {
				/** Get process id */
				String processDefinitionId = this.getTask().getProcessDefinitionId();
				/** isSetCompleted */
				boolean isSetCompleted = WorkCache.isSetProcessComplete(processDefinitionId);
				/** Get the condition */
				String conditionText = (String) lastMap.get(curActivityId);
				// When process-completion handling is enabled, the PROCESS_COMPLETED branch calls
				// dealLastApprove instead, so this path stays silent.
				if (isSetCompleted == false) {
					// A non-empty condition is evaluated against the context variables: ${amount >
					// 1000} with amount 1500 stored as an Integer is true and triggers
					// dealLastApprove, while amount 800 sends nothing. An empty condition always
					// counts as met.
					if (StringUtil.isNotEmpty(conditionText)) {
						ExpressionFactory factory = new ExpressionFactoryImpl();
						SimpleContext context = this.getSimpleContext(this.getVariables());
						/** Execute expression */
						ValueExpression e = factory.createValueExpression(context, conditionText, boolean.class);
						boolean conditionMet = (Boolean) e.getValue(context);
						if (conditionMet == true) {
							this.dealLastApprove(businessKey);
						}
					} else {
						this.dealLastApprove(businessKey);
					}
				}

			}
		}
	}

	public void dealInsteadApprove(String businessKey) {
	}

	public void dealRebackApprove(String businessKey) {
	}

	public abstract void dealApprove(String businessKey);

	public abstract void dealBack(String businessKey);

	public void backUpFlow(String businessKey) {
	}

	public abstract void dealRevoke(String businessKey);

	public abstract void dealRefuse(String businessKey);

	public abstract void dealLastApprove(String businessKey);

	public void submitAgain(String businessKey) {
	}

	public void autoApprove(String businessKey) {
	}

	public void entrust(String businessKey) {
	}

	public void turnOther(String businessKey) {
	}

	public void delete(String businessKey) {
	}

	public void execute(String actionType, String businessKey) {
	}

	/**
	 * Whether an exception in this listener fails the operation
	 */
	public boolean isFailOnException() {
		return isException;
	}

	/**
	 * Set executor
	 * 
	 * @param userId
	 */
	public void setAssignee(String userId) {
		// These task helpers act on the task stored for this thread; before onEvent stores one,
		// getTask returns null and the calls throw NullPointerException.
		TaskEntity task = this.getTask();
		task.setAssignee(userId);
	}

	/**
	 * Get executor
	 * 
	 * @return
	 */
	public String getAssignee() {
		// For a stored task this never returns null: a missing assignee becomes the empty string,
		// which callers test with isEmpty.
		String user = "";
		TaskEntity task = this.getTask();
		if (task.getAssignee() != null) {
			user = task.getAssignee();
		}
		return user;
	}

	/**
	 * Set processor
	 * 
	 * @param users
	 */
	public void setCandidateUsers(List<String> users) {
		TaskEntity task = this.getTask();
		task.addCandidateUsers(users);
	}

	/**
	 * Delete candidate group
	 * 
	 * @param roleCode
	 */
	public void delCandidateGroupId(String roleCode) {
		TaskEntity task = this.getTask();
		task.deleteCandidateGroup(roleCode);
	}

	/**
	 * Get the variables stored in the context
	 * 
	 * @return
	 */
	public Map getVariables() {
		// Missing variables yield a fresh empty map that is not stored, so writes to it are lost.
		Map variables = (Map) this.getContextThreadLocalMapObject("variables");
		if (variables == null) {
			variables = new HashMap();
		}
		if (variables.containsKey(null)) {
			System.out.println("here");
		}
		return variables;
	}

	/**
	 * Store variables in context
	 */
	public void putVariablesInLocalContext(Map variables) {
		this.putContextThreadLocalMapObject("variables", variables);
	}

	/**
	 * Get activitiVariables
	 * 
	 * @return
	 */
	public Map getActivitiVariables() {
		// Stored business values are loaded first and the context variables are put on top, so on
		// equal keys the context wins: a stored amount of 100 with a context amount of 200 gives
		// 200. The result is a new map, so changing it leaves the context map untouched.
		Map map = new HashMap();
		/** variables */
		Map variables = this.getVariables();
		/** flowKey */
		String workKey = (String) variables.get("workKey");
		/** BUSINESS_KEY */
		String businessKey = (String) variables.get("businessKey");
		Map businessMap = this.getBusinessVariableService().queryBusKeyAndValue(businessKey, workKey);
		map.putAll(businessMap);
		// 优先级 variables里的覆盖数据库中保存的值
		map.putAll(variables);
		return map;
	}

	/**
	 * Get defaultUserList
	 */
	public List<String> getDefaultUserList() {
		// Returns null if no task event on this thread has stored a list yet.
		List<String> defaultUserList = (List<String>) this.getContextThreadLocalMapObject("defaultUserList");
		return defaultUserList;
	}

	/**
	 * Set defaultUserList
	 * 
	 * @param defaultUserList
	 */
	public void putDefaultUserListInLocalContext(List<String> defaultUserList) {
		this.putContextThreadLocalMapObject("defaultUserList", defaultUserList);
	}

	/**
	 * Get defaultRoleList
	 * 
	 * @return
	 */
	public List<String> getDefaultRoleList() {
		List<String> defaultRoleList = (List<String>) this.getContextThreadLocalMapObject("defaultRoleList");
		return defaultRoleList;
	}

	/**
	 * Store defaultRoleList in the calling thread
	 * 
	 * @param defaultRoleList
	 */
	public void putDefaultRoleListInLocalContext(List<String> defaultRoleList) {
		this.putContextThreadLocalMapObject("defaultRoleList", defaultRoleList);
	}

	/**
	 * Get activityId
	 * 
	 * @return
	 */
	public String getActivityId() {
		String activityId = (String) this.getContextThreadLocalMapObject("activityId");
		return activityId;
	}

	/**
	 * Store activityId into context
	 * 
	 * @param activityId
	 */
	public void putActivityIdInLocalContext(String activityId) {
		this.putContextThreadLocalMapObject("activityId", activityId);
	}

	/**
	 * Build the SimpleContext used to evaluate the condition expression
	 * 
	 * @param variables
	 * @return
	 */
	private SimpleContext getSimpleContext(Map variables) {
		// Only Long, Integer, String, Double and Boolean values become expression variables; null
		// values and other types are left out of the context. Keys are cast to String, so a map
		// with another key type throws ClassCastException.
		ExpressionFactory factory = new ExpressionFactoryImpl();
		SimpleContext context = new SimpleContext();
		Iterator it = variables.keySet().iterator();
		while (it.hasNext()) {
			Object key = it.next();
			Object value = variables.get(key);
			if (value instanceof Long) {
				context.setVariable((String) key, factory.createValueExpression(value, long.class));
			} else {
				if (value instanceof Integer) {
					context.setVariable((String) key, factory.createValueExpression(value, int.class));
				} else {
					if (value instanceof String) {
						context.setVariable((String) key, factory.createValueExpression(value, String.class));
					} else {
						if (value instanceof Double) {
							context.setVariable((String) key, factory.createValueExpression(value, double.class));
						} else {
							if (value instanceof Boolean) {
								context.setVariable((String) key, factory.createValueExpression(value, boolean.class));
							}
						}
					}
				}
			}
		}
		return context;
	}

	/**
	 * Get task
	 * 
	 * @return
	 */
	public TaskEntity getTask() {
		// Holds the task from the latest task event on this thread; PROCESS_COMPLETED does not
		// replace it.
		TaskEntity task = (TaskEntity) this.getContextThreadLocalMapObject("task");
		return task;
	}

	/**
	 * Store the task event into the context
	 * 
	 * @param task
	 */
	public void putTaskInLocalContext(TaskEntity task) {
		this.putContextThreadLocalMapObject("task", task);
	}

	/** Get activitiBusinessVariableService */
	public WorkBusinessVariableService getBusinessVariableService() {
		this.businessVariableService = SpringContextListenerForWorkflowUtil.getBean(WorkBusinessVariableService.class);
		return businessVariableService;
	}

	/** Get taskService */
	public TaskService getTaskService() {
		this.taskService = SpringContextListenerForWorkflowUtil.getBean(TaskService.class);
		return taskService;
	}

	/** Get activitiActionService */
	public WorkActionService getActivitiActionService() {
		this.activitiActionService = SpringContextListenerForWorkflowUtil.getBean(WorkActionService.class);
		return activitiActionService;
	}

	/**
	 * Get the local context of the thread
	 * 
	 * @return
	 */
	public synchronized static Map getContextThreadLocal() {
		// The map is created once per thread and reused for every later event on that thread;
		// apart from the cache keys removed in getLastUserTaskId, nothing in this class clears it.
		if (contextThreadLocal.get() == null) {
			contextThreadLocal.set(new HashMap());
		}
		return contextThreadLocal.get();
	}

	/**
	 * Save kv values in the local context of the thread
	 * 
	 * @param key
	 * @param value
	 */
	public static void putContextThreadLocalMapObject(String key, Object value) {
		Map map = getContextThreadLocal();
		// A null key is ignored rather than stored.
		if (map != null && key != null) {
			map.put(key, value);
		}
	}

	/**
	 * Get the value from the local context of the thread according to the key
	 * 
	 * @param key
	 * @return
	 */
	public static Object getContextThreadLocalMapObject(String key) {
		Map map = getContextThreadLocal();
		Object object = null;
		if (map != null) {
			object = map.get(key);
		}
		return object;
	}

	/**
	 * Get the ID collection of the last usertask in process
	 * 
	 * @param task
	 * @param businessKey
	 * @return
	 */
	public static Map getLastUserTaskId(TaskEntity task, String businessKey) {
		Map userActivity = new HashMap();
		/** processDefineId */
		String processDefineId = task.getProcessDefinitionId();
		String taskId = task.getId();
		String processInstanceId = task.getProcessInstanceId();
		String tenantId = task.getTenantId();
		// The cache key joins the tenant, process instance, task and business key: tenant t1,
		// instance 5001, task 5010 and business B7 give t1:5001:5010:B7:ACTIVITI_LAST_USERTASKS_,
		// and a null part appears as the text null.
		String dataKey = tenantId + ":" + processInstanceId + ":" + taskId + ":" + businessKey
				+ ":ACTIVITI_LAST_USERTASKS_";
		Object userTaskData = getContextThreadLocalMapObject(dataKey);
		WorkActionService actionService = SpringContextListenerForWorkflowUtil.getBean(WorkActionService.class);
		/** Not empty and the type is a map */
		if (userTaskData != null && userTaskData instanceof Map) {
			userActivity = (Map) userTaskData;
			return userActivity;
		} else {
			// On a miss, the map is derived by the action service from the end activity of the
			// process definition.
			ActivityImpl endActivity = actionService.findEndActivityByProcessDefineId(processDefineId);
			userActivity = actionService.onOneUserTasks(endActivity);
			if (userActivity != null) {
				// Older entries with the same suffix are dropped before the new one is stored, so
				// at most one task's map is cached per thread; a null result is returned without
				// touching the cache.
				Iterator keys = getContextThreadLocal().keySet().iterator();
				while (keys.hasNext()) {
					Object key = keys.next();
					if (key instanceof String && ((String) key).endsWith(":ACTIVITI_LAST_USERTASKS_")) {
						keys.remove();
					}
				}
				putContextThreadLocalMapObject(dataKey, userActivity);
				return userActivity;
			} else {
				return userActivity;
			}
		}
	}

	/**
	 * Empty by default; subclasses override it to handle added-signature subtasks, which skip all
	 * other dispatch in onEvent.
	 */
	protected void doWhenSubTaskEvent(ActivitiEvent event) {
	}

}
