/*
 * Declares the workflow operations the rest of the code calls on the Activiti engine. These cover
 * registering task event listeners, starting a process by definition key and business key, and
 * acting on a task (approve, send back, revoke, delete, refuse, entrust, hand over). They also
 * cover suspending and activating processes and looking up tasks, instances, definitions,
 * activities and users. Most lookups identify a process by a definition key plus a business key.
 * Most task actions take a task id, the acting user id and a map of workflow variables.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.activiti.listener.BaseActivitiTaskEventListener;

import java.util.List;
import java.util.Map;

import org.activiti.bpmn.model.BpmnModel;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricTaskInstance;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.task.TaskDefinition;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.springframework.stereotype.Service;

/**
 * 流程相关动作
 */
@Service
public interface ActivitiActionService {

    /**
     * Listeners are typed as the project's BaseActivitiTaskEventListener rather than a raw engine
     * listener interface.
     */
    void addEventListener(BaseActivitiTaskEventListener eventListener);

    /**
     * 根据流程定义key启动流程
     *
     * @param key
     * @param busKey
     * @param assignmentPeople
     * @param isAdmin
     */
    ProcessInstance runStart(String key, String busKey, Map assignmentPeople, boolean isAdmin);

    ProcessInstance runStartNoApplyUser(String key, String busKey, Map assignmentPeople, boolean isAdmin);

    /**
     * 起草人启动流程，并为下一节点assignee设置人员
     *
     * @param processDefinitionKey 流程定义key
     * @param businessKey          业务功能key
     * @param userId               起草人id
     * @param assignmentPeople     工作流变量
     */
    void runStartNewFlow(String processDefinitionKey, String businessKey, String userId, Map assignmentPeople);

    /**
     * 审批流程
     *
     * @param taskId           待办id 有待办id能找到下一个节点，因为流程信息在待办中有其对应信息
     * @param assignmentPeople 工作流变量
     */
    void runApprove(String taskId, String userId, Map assignmentPeople);
    void runApproveAndEnd(String taskId, String userId, Map assignmentPeople);

    /**
     * 退回起草人重新提交，为下一节点assignee设置人员
     *
     * @param taskId
     * @param userId
     * @param assignmentPeople
     */
    void runSubmitAgain(String taskId, String userId, Map assignmentPeople);

    /**
     * runBack, runBackUpFlow and runFreeBackFlow share the task id, user id and variable map
     * arguments; only runFreeBackFlow adds an explicit target argument.
     */
    void runBack(String taskId, String userId, Map assignmentPeople);

    void runBackUpFlow(String taskId, String userId, Map assignmentPeople);

    void runFreeBackFlow(String taskId, String userId, String target, Map assignmentPeople);

    void runRevoke(String taskId, String userId, Map assignmentPeople);

    void runDelete(String taskId, String userId, Map assignmentPeople);

    void runRefuse(String taskId, String userId, Map assignmentPeople);

    void runEntrust(String taskId, String userId, String delegateUserId, Map assignmentPeople);

    void runTurnOther(String taskId, String userId, String delegateUserId, Map assignmentPeople);

    void suspendProcess(String processId);

    void activateProcess(String processId);

    Task findTaskById(String taskId);

    /**
     * isAdmin is a String here although runStart takes a boolean.
     * ActivitiCommentServiceImpl.saveComment passes its own isAdmin through unchanged, treats a
     * null result as no active task and throws IllegalStateException.
     */
    Task findTaskByProcessInstanceId(String processInstanceId, String taskDefinitionKey, String isAdmin);

    List<Task> findTaskByBusinessKey(String key, String busKey);

    List<HistoricTaskInstance> findHisTask(String key, String businessKey);

    ProcessInstance findProcessInstanceById(String processInstanceId);

    /**
     * ActivitiCommentServiceImpl.saveComment calls this first and reads getId() from the result
     * straight away to look up the current task.
     */
    ProcessInstance findProcessInstanceByBusinessKey(String key, String businessKey);

    /**
     * Parameter order is business key then definition key, the reverse of the neighbouring
     * lookups, so callers must not swap the two strings.
     */
    List<HistoricProcessInstance> findHistoricProcessInstanceByBusinessKey(String businessKey, String key);

    ProcessDefinition findProcessDefinitionById(String processDefinitionId);

    ProcessDefinition findProcessDefinitionByWorkKey(String key, String suspensionState);

    /**
     * Takes the business key in addition to the arguments of findProcessDefinitionByWorkKey; the
     * suspension state is passed as a String, not a boolean.
     */
    ProcessDefinition findProcessDefinitionByWkAndBK(String key, String busKey, String suspensionState);

    Map findNextUser(Map variable);

    List findNowUser(String key, String busKey);

    List<Map> findTaskUser(String key, String busKey);

    /**
     * 根据流程定义id去寻找结束节点
     *
     * @param processDefinitionId
     */
    ActivityImpl findEndActivityByProcessDefineId(String processDefinitionId);

    ActivityImpl findActivityImpl(String processDefinitionId, String activityId);

    /**
     * 根据流程定义节点，取其管理信息（审批人、审批角色、审批组、是否审批组范围、审批人范围、是否会签）
     *
     * @param activity
     */
    TaskDefinition getTaskDefinition(ActivityImpl activity);

    Map onOneUserTasks(ActivityImpl ai);

    ActivityImpl findNextUserTask(ActivityImpl pai, Map paramMap);

    List<ActivityImpl> activityImplAllByKey(String key, String busKey);

    Map getTaskVariable(String taskId);

    boolean checkWorkExists(String key, String busKey);

    List<Map> queryPendingByRole(String roles);

    boolean checkJointlyCondition(Task task, Map map);

    boolean chenkConditionComplete(Task task, Map map);

    List<String> getFlowRoleCode(String processDefinitionId, String formKey, String busKey);

    /**
     * 获取bpmn模型
     */
    BpmnModel getBpmnModeByProDefId(String processDefinitionId);

    List<Map> getApplySelectInfo(String key, String busKey, Map paramMap);
}
