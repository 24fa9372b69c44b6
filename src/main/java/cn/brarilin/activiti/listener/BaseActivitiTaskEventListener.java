package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.service.ActivitiActionService;
import cn.brarilin.activiti.service.BusinessVariableService;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.system.util.ArrayUtils;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringInit;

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
import org.activiti.engine.task.Task;

/***
 * Listener abstract base
 * @Description
 *
 */
public abstract class BaseActivitiTaskEventListener implements ActivitiEventListener {

    /**
     * Each service getter below fetches its bean from Spring on every call. These fields only hold
     * the most recent lookup and are read nowhere else in this class.
     */
    private BusinessVariableService businessVariableService;
    private TaskService taskService;
    private ActivitiActionService activitiActionService;

    /***
     * whether activiti throws exception, the default is true
     */
    private boolean isException = true;

    /***
     * @Description store data
     */
    private static ThreadLocal<Map> contextThreadLocal = new ThreadLocal<Map>();

    /**
     * Sub-task events are handled first and return at once. For any other event, the three type
     * checks below each run on their own against the same event. Subclasses see all state through
     * a per-thread map, so getters return what the latest event on this thread stored. Nothing
     * here clears that map, so a key this event does not rewrite keeps its earlier value.
     */
    @Override
    public final void onEvent(ActivitiEvent event) {

        // sub-task operation monitoring
        if (event instanceof ActivitiEntityEvent) {
            ActivitiEntityEvent entityEvent = (ActivitiEntityEvent) event;
            Object etobjObject = entityEvent.getEntity();
            // A task counts as a sub-task when its category equals custom.add.user.subtask or it
            // has no definition key. Because of the return below, such events never reach the
            // completion or creation handling.
            if (etobjObject instanceof TaskEntity) {
                TaskEntity task = (TaskEntity) etobjObject;
                // task key
                String taskKey = task.getTaskDefinitionKey();
                // task category
                String category = task.getCategory();
                // Sub-task operations: the task has no key, or its category is custom.add.user.subtask
                if ("custom.add.user.subtask".equals(category) || taskKey == null) {
                    if (event instanceof ActivitiEntityWithVariablesEvent) {
                        ActivitiEntityWithVariablesEvent variablesEvent = (ActivitiEntityWithVariablesEvent) event;
                        Map variablesParentTask = new HashMap();
                        Map variables = new HashMap();
                        variables = variablesEvent.getVariables();
                        // get parent task ID
                        String parentTaskId = task.getParentTaskId();
                        // The event's variables are put over the parent task's variables, so on a
                        // duplicate key the sub-task's value wins. Without a parent id, only the
                        // event's own variables are stored.
                        if (StringUtil.isNotBlank(parentTaskId)) {
                            // get parent task
                            List<Task> taskList = getTaskService().createTaskQuery().taskId(parentTaskId).list();
                            // The query is by task id, so only the first result is used.
                            if (taskList != null && taskList.size() > 0) {
                                // Parent task variable
                                variablesParentTask = ((TaskEntity) taskList.get(0)).getVariables();
                            }
                        }
                        // Put all variables into a map, including variables on the current task and variables on the parent task
                        variablesParentTask.putAll(variables);
                        // Push variables into local variables for later use
                        putVariablesInLocalContext(variablesParentTask);
                    }
                    // Process sub-task listener
                    doWhenProcessSubTaskEvent(event);
                    // This return also stops sub-task events whose type is TASK_COMPLETED or
                    // TASK_CREATED.
                    return;
                }
            }
        }

        // Task completion event
        if (event.getType().equals(ActivitiEventType.TASK_COMPLETED)) {
            // Define variable, construct variable
            Map variables = new HashMap();

            // get task variable
            if (event instanceof ActivitiEntityWithVariablesEvent) {
                // Only with-variables events refresh the stored variables. For other events, the
                // action and business key below are read from the empty local map.
                ActivitiEntityWithVariablesEvent variablesEvent = (ActivitiEntityWithVariablesEvent) event;
                variables = variablesEvent.getVariables();
                // Push variables into local variables for later use
                putVariablesInLocalContext(variables);
            }

            // get task object
            TaskEntity task = null;

            // current task key
            String activityId = null;

            // task, activity id, default users and default roles
            if (event instanceof ActivitiEntityEvent) {
                ActivitiEntityEvent entityEvent = (ActivitiEntityEvent) event;
                // TASK_COMPLETED events are expected to carry a TaskEntity. The cast throws
                // ClassCastException for any other entity.
                task = (TaskEntity) entityEvent.getEntity();
                // Push task into local variables
                putTaskInLocalContext(task);
                // get activity id
                activityId = task.getTaskDefinitionKey();
                // Put the current task id into local variables, which can be used later
                putActivityIdInLocalContext(activityId);
                // default user list and default role list of the task
                Set<IdentityLink> identityLinks = task.getCandidates();
                // Candidate links are split into user ids and group ids. A link carrying both ids
                // adds to both lists.
                Iterator<IdentityLink> it = identityLinks.iterator();
                List<String> defaultUserList = new ArrayList<>();
                List<String> defaultRoleList = new ArrayList<>();
                while (it.hasNext()) {
                    IdentityLink identityLink = it.next();
                    if (StringUtil.isNotEmpty(identityLink.getUserId())) {
                        defaultUserList.add(identityLink.getUserId());
                    }
                    if (StringUtil.isNotEmpty(identityLink.getGroupId())) {
                        defaultRoleList.add(identityLink.getGroupId());
                    }
                }
                // Put all default roles into local variables with later use
                putDefaultRoleListInLocalContext(defaultRoleList);
                // Put all default users into local variables with later use
                putDefaultUserListInLocalContext(defaultUserList);
            }

            // whether the node is configured as a message node
            boolean isMsgActivity = "TRUE".equals(CacheActiviti.isMsgActivity(getTask().getProcessDefinitionId(), getTask().getTaskDefinitionKey()));
            // The message-node check reads the task from the thread context, so it relies on the
            // entity branch above having stored it. Message nodes return before the withEnd flag
            // is written, so isApproveAndEnd keeps its earlier value for them.
            if (isMsgActivity) {
                // Message nodes are not handled here
                return;
            }

            // action type
            String action = (String) variables.get("action");
            // business key
            String businessKey = (String) variables.get("businessKey");

            // whether the approval ends the process
            String withEnd = (String) variables.get("withEnd");
            // The match on "true" ignores case. A missing or other value stores false, so the flag
            // is rewritten on every dispatched completion and never carries over.
            if ("true".equalsIgnoreCase(withEnd)) {
                putApproveAndEndInLocalContext(true);
            } else {
                putApproveAndEndInLocalContext(false);
            }

            // dispatch by action
            switch (action == null ? "" : action) {
                // A completion event without an action variable is treated as an empty action.
                // Unknown and empty actions fall to default and
                // do nothing.
                case "reback":
                    this.rebackApprove(businessKey);
                    break;
                case "insteadApprove":
                    this.insteadApprove(businessKey);
                    break;
                // pass
                case "approve":
                    // For approve, submit_again, apply and auto_approve, judgeLastApprove may call
                    // lastApprove on the same event, after the action handler has run.
                    this.approve(businessKey);
                    // After the approval, determine whether this is the last node
                    judgeLastApprove();
                    break;
                // Back
                case "back":
                    this.back(businessKey);
                    break;
                // refuse
                case "refuse":
                    this.refuse(businessKey);
                    break;
                // revoke
                case "revoke":
                    this.revoke(businessKey);
                    break;
                case "delete":
                    this.delete(businessKey);
                    break;
                case "submit_again":
                    this.submitAgain(businessKey);
                    // judge if it is the last node
                    judgeLastApprove();
                    break;
                // complete apply node
                case "apply":
                    // judge if it is the last node
                    judgeLastApprove();
                    break;
                case "auto_approve":
                    this.autoApprove(businessKey);
                    // After the approval, determine whether this is the last node
                    judgeLastApprove();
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
                case "free_back":
                    this.freebackUpFlow(businessKey);
                    break;
                default:
                    break;
            }
        }

        // Task creation event
        if (event.getType().equals(ActivitiEventType.TASK_CREATED)) {
            // Define variable, construct variable
            Map variables = new HashMap();

            // get task object
            TaskEntity task = null;
            // current task key
            String activityId = null;

            if (event instanceof ActivitiEntityEvent) {
                ActivitiEntityEvent entityEvent = (ActivitiEntityEvent) event;
                task = (TaskEntity) entityEvent.getEntity();
                // Push task into local variable, and where to use it
                putTaskInLocalContext(task);
                // get activity id
                activityId = task.getTaskDefinitionKey();
                // Push the current task id into local variables, which can be used later
                putActivityIdInLocalContext(activityId);

                // temporary nodes are skipped
                if (StringUtil.isNotEmpty(activityId) && activityId.endsWith("-createTempTask")) {
                    // This returns before variables and candidate lists are stored. For
                    // -createTempTask nodes the context keeps the variables and lists of an
                    // earlier event, while the task and activity id are already the new ones.
                    return;
                }

                // Acquire task variables
                variables = task.getVariables();
                // Push variables into local variables for later use
                putVariablesInLocalContext(variables);
                // Default user list and default role list of the task
                Set identityLinks = task.getCandidates();
                Iterator it = identityLinks.iterator();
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
                // Put all default roles into local variables with later use
                putDefaultRoleListInLocalContext(defaultRoleList);
                // Put all default users into local variables with later use
                putDefaultUserListInLocalContext(defaultUserList);
            }

            // whether the node is configured as a message node
            boolean isMsgActivity = "TRUE".equals(CacheActiviti.isMsgActivity(task.getProcessDefinitionId(), task.getTaskDefinitionKey()));
            // Listeners are identified by their fully qualified class name as a string. Renaming
            // or moving any of these three classes makes it skip message nodes like every other
            // listener.
            boolean isMsgGlobalListener = this.getClass().getName().equals("cn.brarilin.activiti.listener.MsgActivityGlobalListener");
            boolean isUserhandleListener = this.getClass().getName().equals("cn.brarilin.activiti.listener.SetUserHandleTaskGlobalListener");
            boolean isFindUserListener = this.getClass().getName().equals("cn.brarilin.activiti.listener.FindUserGloabalEventListener");
            // on message nodes only these listeners run
            if (isMsgActivity && !isMsgGlobalListener && !isUserhandleListener && !isFindUserListener) {
                return;
            }
            // The action and business key come from the creation-time task variables stored above.
            this.execute((String) this.getVariables().get("action"), (String) this.getVariables().get("businessKey"));
        }

        // Process complete event
        if (event.getType().equals(ActivitiEventType.PROCESS_COMPLETED)) {
            // define process definition id
            String processDefId = "";
            // define variable
            Map variables = new HashMap();
            // get task id
            String activityId = null;
            // get execution object
            if (event instanceof ActivitiEntityEvent) {
                ActivitiEntityEvent entityEvent = (ActivitiEntityEvent) event;
                // PROCESS_COMPLETED events are read as carrying an ExecutionEntity. The task in
                // the context is not refreshed here, so getTask() still returns the task of an
                // earlier event.
                ExecutionEntity entity = (ExecutionEntity) entityEvent.getEntity();
                // get variable
                variables = entity.getVariables();
                // Push variables into local variables for later use
                putVariablesInLocalContext(variables);
                // get current task Id
                activityId = entity.getActivityId();
                // Put the current task id into local variables, which can be used later
                putActivityIdInLocalContext(activityId);
                // get process definition id
                processDefId = entity.getProcessDefinitionId();
            }
            // business key and action type
            String businessKey = (String) variables.get("businessKey");
            String action = (String) variables.get("action");

            // whether handling after process completion is configured
            boolean isSetCompleted = CacheActiviti.isSetProcessComplete(processDefId);
            // If it is not configured, no processing
            if (!isSetCompleted) {
                // Definitions not configured for completion handling return here. For those,
                // judgeLastApprove calls lastApprove on task completion instead, so the two paths
                // run under opposite settings.
                return;
            }

            // pass
            switch (action == null ? "" : action) {
                // agency approval
                case "insteadApprove":
                    // Before each handler, the context variables are replaced by business plus
                    // process variables, so subclass code reading getVariables() also sees
                    // business values. This case calls insteadApprove, while the other cases call
                    // lastApprove.
                    variables = this.getActivitiVariables();
                    // Push variables into local variables for later use
                    putVariablesInLocalContext(variables);
                    this.insteadApprove(businessKey);
                    break;
                // final pass
                case "approve":
                    variables = this.getActivitiVariables();
                    // Push variables into local variables for later use
                    putVariablesInLocalContext(variables);
                    // final pass
                    this.lastApprove(businessKey);
                    break;
                case "submit_again":
                    variables = this.getActivitiVariables();
                    // Push variables into local variables for later use
                    putVariablesInLocalContext(variables);
                    this.lastApprove(businessKey);
                    break;
                case "apply":
                    variables = this.getActivitiVariables();
                    // Push variables into local variables for later use
                    putVariablesInLocalContext(variables);
                    // final pass
                    this.lastApprove(businessKey);
                    break;
                case "auto_approve":
                    variables = this.getActivitiVariables();
                    // Push variables into local variables for later use
                    putVariablesInLocalContext(variables);
                    // final pass
                    this.lastApprove(businessKey);
                    break;
                default:
                    break;
            }


        }

    }

    /***
     * @Description handles events of sub-tasks
     *
     * @param	event The sub-task event
     *
     */
    protected void doWhenProcessSubTaskEvent(ActivitiEvent event) {
        // Specific business logic is done in subclasses
    }

    /***
     * @Description whether the approval ends the process
     *
     * @return boolean
     *
     */
    public boolean isApproveAndEnd() {
        // Defaults to false when nothing has been stored on this thread.
        boolean isWithEnd = false;
        Object withEnd = getContextThreadLocalMapObject("isWithEnd");
        if (withEnd != null) {
            isWithEnd = (boolean) withEnd;
        }
        return isWithEnd;
    }

    /***
     * @Description set whether the approval ends the process
     *
     * @param isWithEnd whether the approval ends the process
     *
     */
    public void putApproveAndEndInLocalContext(boolean isWithEnd) {
        putContextThreadLocalMapObject("isWithEnd", isWithEnd);
    }

    /***
     * @Description checks whether a jointly approved node is complete
     *
     * @param activityId the current process key
     *
     */
    private boolean checkJointlyEnd(String activityId) {

        // Step 1: Determine whether the current node is configured for joint approval
        if ("TRUE".equals(CacheActiviti.isJointly(getTask().getProcessDefinitionId(), getTask().getTaskDefinitionKey()))) {

            // Step 2: check the completion condition
            boolean jointlyBoolean = this.getActivitiActionService().chenkConditionComplete(getTask(), getVariables());

            // The result decides whether judgeLastApprove goes on to the last-node check.
            return jointlyBoolean;
        }

        // Nodes not configured for joint approval count as finished after a single completion.
        return true;
    }

    /***
     * @Description judge if it is the last node
     *
     */
    private void judgeLastApprove() {
        // current process key
        String curActivityId = getActivityId();
        // check if all joint tasks complete
        if (this.checkJointlyEnd(curActivityId)) {
            // Reached only once the joint-approval condition holds.
            String businessKey = (String) this.getVariables().get("businessKey");
            TaskEntity task = this.getTask();
            // get the last user task ids and jump condition information, map structure
            Map lastMap = this.getLastUserTaskId(task, businessKey);
            // the activity ids of the last user tasks
            List lastId = ArrayUtils.getKeyByMap(lastMap);
            // judge if it is the last approve node
            if (lastId.size() > 0 && lastId.contains(curActivityId)) {
                // The Process definition ID of the current process example
                String processDefinitionId = this.getTask().getProcessDefinitionId();
                // whether processing is required after the process ends
                boolean isSetCompleted = CacheActiviti.isSetProcessComplete(processDefinitionId);

                // Jump condition
                String conditionText = (String) lastMap.get(curActivityId);
                // If the handling after the end has been configured, it should not be processed by the final approval
                if (!isSetCompleted) {
                    // Reached only when PROCESS_COMPLETED handling is off for this definition.
                    // With a condition, lastApprove runs only if the condition evaluates true. An
                    // empty condition means lastApprove runs unconditionally.
                    if (StringUtil.isNotEmpty(conditionText)) {
                        ExpressionFactory factory = new ExpressionFactoryImpl();
                        // Only Long, Integer, String, Double and Boolean variables are visible to
                        // the expression. Values of other types are left out of the context.
                        SimpleContext context = getSimpleContext(getVariables());
                        // The expected type makes EL coerce the result to boolean, so the cast
                        // below unboxes a Boolean.
                        ValueExpression e = factory.createValueExpression(context, conditionText, boolean.class);
                        // judge conditional expression evaluation results
                        if ((boolean) e.getValue(context)) {
                            this.lastApprove(businessKey);
                        }
                    } else {
                        // direct pass
                        this.lastApprove(businessKey);
                    }
                }
            }

        }
    }

    /***
     * @Description agency approval
     *
     * @param 	businessKey Business key
     *
     */
    public void insteadApprove(String businessKey) {

    }

    /***
     * @Description reback approval
     *
     * @param 	businessKey Business key
     *
     */
    public void rebackApprove(String businessKey) {

    }

    /***
     * @Description freely back to the process
     *
     * @param 	businessKey Business key
     *
     */
    public void freebackUpFlow(String businessKey) {

    }

    /***
     * @Description approval and pass
     *
     * @param 	businessKey Business key
     *
     */
    public abstract void approve(String businessKey);

    /***
     * @Description back
     *
     * @param 	businessKey Business key
     *
     */
    public abstract void back(String businessKey);

    /***
     * @Description back up the flow
     *
     * @param 	businessKey Business key
     *
     */
    public void backUpFlow(String businessKey) {

    }

    /***
     * @Description revoke
     *
     * @param 	businessKey Business key
     *
     */
    public abstract void revoke(String businessKey);

    /***
     * @Description Reject
     *
     * @param 	businessKey Business key
     *
     */
    public abstract void refuse(String businessKey);

    /***
     * @Description final approval
     *
     * @param 	businessKey Business key
     *
     */
    public abstract void lastApprove(String businessKey);

    /***
     * @Description submit again
     *
     * @param 	businessKey Business key
     *
     */
    public void submitAgain(String businessKey) {

    }

    /***
     * @Description automatic approval
     *
     * @param 	businessKey Business key
     *
     */
    public void autoApprove(String businessKey) {

    }

    /***
     * @Description delegate
     *
     * @param 	businessKey Business key
     *
     */
    public void entrust(String businessKey) {

    }

    /***
     * @Description transfer to another user
     *
     * @param 	businessKey Business key
     *
     */
    public void turnOther(String businessKey) {

    }

    /***
     * @Description delete
     *
     * @param 	businessKey Business key
     *
     */
    public void delete(String businessKey) {

    }


    /***
     * @Description business action
     *
     * @param 	action      Audit type
     * @param 	businessKey Business key
     *
     */
    public void execute(String action, String businessKey) {

    }

    /***
     * @Description whether an exception in the listener fails the operation
     *
     * @return              the configured flag, true by default
     *
     */
    public boolean isFailOnException() {
        // Always true: the field is private and never reassigned, so an exception in this listener
        // fails the Activiti operation.
        return this.isException;
    }

    /***
     * @Description set the task assignee
     *
     * @param 	userId user id
     *
     */
    public void setAssignee(String userId) {
        TaskEntity task = this.getTask();
        // Acts on the task in the thread context, i.e. the task of the latest task event on this
        // thread.
        task.setAssignee(userId);
    }

    /***
     * @Description get the task assignee
     *
     * @return      assignee user id, empty if there is none
     */
    public String getAssignee() {
        // Returns an empty string, never null, when the task has no assignee.
        String user = "";
        TaskEntity task = getTask();
        if (task.getAssignee() != null) {
            user = task.getAssignee();
        }
        return user;
    }

    /***
     * @Description activity adds candidate users
     *
     * @param 	users user ids
     *
     */
    public void setCandidateUsers(List<String> users) {
        TaskEntity task = this.getTask();
        // Adds to the task's existing candidates without removing any.
        task.addCandidateUsers(users);
    }

    /***
     * @Description activity deletion candidate
     *
     * @param 	roleCode role code
     *
     */
    public void delCandidateGroupId(String roleCode) {
        TaskEntity task = this.getTask();
        task.deleteCandidateGroup(roleCode);
    }

    /***
     * @Description Obtain process variables
     *
     * @return java.util.Map
     *
     */
    public Map getVariables() {
        // When nothing is stored, a fresh empty map is returned. Writes to that map are not kept
        // in the context.
        Map variables = (Map) getContextThreadLocalMapObject("variables");
        if (variables == null) {
            variables = new HashMap();
        }
        return variables;
    }

    /***
     * @Description Put variables into local variables for use in descendant classes.
     *
     * @param  variables Process variables
     */
    public void putVariablesInLocalContext(Map variables) {
        putContextThreadLocalMapObject("variables", variables);
    }

    /***
     * @Description Consolidated data, including process variables and business variables
     *
     * @return java.util.Map
     *
     */
    public Map getActivitiVariables() {
        // Define variable, construct variable
        Map map = new HashMap();
        // Extract data from variables and return
        Map variables = this.getVariables();
        // Example: business {a=1, b=2} and process {b=3} merge to {a=1, b=3}.
        String workKey = (String) variables.get("workKey");
        String businessKey = (String) variables.get("businessKey");
        Map businessMap = this.getBusinessVariableService().queryBusKeyAndValue(businessKey, workKey);
        // Summarize business variables and process variables
        map.putAll(businessMap);
        // On duplicate keys, process variables take priority
        map.putAll(variables);
        return map;
    }

    /***
     * @Description Obtain the list of default users originally configured for the task
     *
     * @return java.util.List
     *
     */
    public List<String> getDefaultUserList() {
        // null until a task event on this thread has stored the list.
        List<String> defaultUserList = (List<String>) getContextThreadLocalMapObject("defaultUserList");
        return defaultUserList;
    }

    /***
     * @Description Put the list of default users originally configured for the task into local variables
     *
     * @param defaultUserList Default user list
     */
    public void putDefaultUserListInLocalContext(List<String> defaultUserList) {
        putContextThreadLocalMapObject("defaultUserList", defaultUserList);
    }

    /***
     * @Description Obtain the list of default roles originally configured for the task
     *
     * @return 		List<String>	Role list
     *
     */
    public List<String> getDefaultRoleList() {
        List<String> defaultRoleList = (List<String>) getContextThreadLocalMapObject("defaultRoleList");
        return defaultRoleList;
    }

    /***
     * @Description putDefaultRoleListInLocalContext
     *
     * @param defaultRoleList Default role list
     */
    public void putDefaultRoleListInLocalContext(List<String> defaultRoleList) {
        putContextThreadLocalMapObject("defaultRoleList", defaultRoleList);
    }

    /***
     * @Description Obtain the id of the current node
     *
     * @return java.lang.String
     *
     */
    public String getActivityId() {
        String activityId = (String) getContextThreadLocalMapObject("activityId");
        return activityId;
    }

    /***
     * @Description Put the current node id into local variables and use them by business
     *
     * @param activityId task id
     */
    public void putActivityIdInLocalContext(String activityId) {
        putContextThreadLocalMapObject("activityId", activityId);
    }

    /***
     * @Description builds a JUEL context from the variables of type long, int, String, double and boolean
     *
     * @return org.activiti.engine.impl.juel.SimpleContext
     *
     */
    private SimpleContext getSimpleContext(Map variables) {
        ExpressionFactory factory = new ExpressionFactoryImpl();
        SimpleContext context = new SimpleContext();
        // Keys are cast to String.
        Iterator it = variables.keySet().iterator();
        while (it.hasNext()) {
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
            }
        }

        return context;
    }

    /***
     * @Description get the task object from local variables
     *
     * @return org.activiti.engine.impl.persistence.entity.TaskEntity
     *
     */
    public TaskEntity getTask() {
        // null until a task event has stored a task on this thread.
        TaskEntity task = (TaskEntity) getContextThreadLocalMapObject("task");
        return task;
    }

    /***
     * @Description Put the task object into local variables
     *
     * @param task
     */
    public void putTaskInLocalContext(TaskEntity task) {
        putContextThreadLocalMapObject("task", task);
    }

    /***
     * @Description service initialization
     *
     * @return cn.brarilin.activiti.service.BusinessVariableService
     *
     */
    public BusinessVariableService getBusinessVariableService() {
        businessVariableService = SpringInit.getBean(BusinessVariableService.class);
        return businessVariableService;
    }

    /***
     * @Description taskService initialization
     *
     * @return org.activiti.engine.TaskService
     *
     */
    public TaskService getTaskService() {
        taskService = SpringInit.getBean(TaskService.class);
        return taskService;
    }

    /***
     * @Description activiti action service
     *
     * @return cn.brarilin.activiti.service.ActivitiActionService
     *
     */
    public ActivitiActionService getActivitiActionService() {
        activitiActionService = SpringInit.getBean(ActivitiActionService.class);
        return activitiActionService;
    }

    /***
     * @Description data storage
     *
     * @return java.util.Map
     *
     */
    public static synchronized Map getContextThreadLocal() {
        // Synchronized on the class, but each thread gets its own map. The map is created on first
        // use and never removed, so it lives as long as the thread.
        if (contextThreadLocal.get() == null) {
            contextThreadLocal.set(new HashMap());
        }
        return contextThreadLocal.get();
    }

    /***
     * @Description put into context map
     *
     * @param key   unique identifier of the attribute
     * @param value value of the attribute
     */
    public static void putContextThreadLocalMapObject(String key, Object value) {
        Map map = getContextThreadLocal();
        // A null key is dropped without notice. Null values are stored.
        if (map != null && key != null) {
            map.put(key, value);
        }
    }

    /***
     * @Description Pull data from map
     *
     * @param key unique identifier of attribute
     *
     */
    public static Object getContextThreadLocalMapObject(String key) {
        Map map = getContextThreadLocal();
        Object object = null;
        if (map != null) {
            object = map.get(key);
        }
        return object;
    }

    /***
     * @Description Obtain the last user node ids and jump condition information of the process
     *
     * @param 	task        Current task
     * @param 	businessKey Business key
     * @return 				Map of last user task id to jump condition, cached in local variables
     *
     */
    public static Map getLastUserTaskId(TaskEntity task, String businessKey) {
        // Cache key example: tenant t1, instance 101, task 205 and business key B7 give
        // t1:101:205:B7:ACTIVITI_LAST_USERTASKS_. A null part appears as the text null.
        Map userActivity = new HashMap();
        // process definition id
        String processDefineId = task.getProcessDefinitionId();
        // current task id
        String taskId = task.getId();
        // process instance id
        String processInstanceId = task.getProcessInstanceId();
        // tenantId
        String tenantId = task.getTenantId();

        // cache key in local variables
        String dataKey = tenantId + ":" + processInstanceId + ":" + taskId + ":" + businessKey
                + ":ACTIVITI_LAST_USERTASKS_";

        // Get variables from local
        Object userTaskData = getContextThreadLocalMapObject(dataKey);

        ActivitiActionService actionService = SpringInit.getBean(ActivitiActionService.class);

        // If there is data, get it directly
        if (userTaskData != null && userTaskData instanceof Map) {
            // Only the latest result is cached per thread, and a cache hit skips the
            // end-activity lookup.
            userActivity = (Map) userTaskData;
            return userActivity;
        }

        // final activity node
        ActivityImpl endActivity = actionService.findEndActivityByProcessDefineId(processDefineId);

        userActivity = actionService.onOneUserTasks(endActivity);

        // A null result is not cached, so the next call repeats the lookup, and null is returned
        // to the caller.
        if (userActivity != null) {
            // keep only the latest entry of this kind in the local variables
            Iterator keyIt = getContextThreadLocal().keySet().iterator();
            while (keyIt.hasNext()) {
                Object key = keyIt.next();
                if (key instanceof String && ((String) key).endsWith(":ACTIVITI_LAST_USERTASKS_")) {
                    keyIt.remove();
                }
            }
            // put the user task in the local variable
            putContextThreadLocalMapObject(dataKey, userActivity);
            return userActivity;
        }

        return userActivity;


    }

}
