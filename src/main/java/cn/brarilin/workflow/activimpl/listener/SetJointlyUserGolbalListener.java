/*
 * Fills the user collection of multi-instance task nodes as executions reach them. For entity
 * events on an execution whose activity is a sequential or parallel multi-instance node, it
 * derives the collection variable's name from the collection expression. It then sets that
 * variable to the users picked for the node when choosing is allowed, otherwise to the users of
 * the task's candidate roles. Failing that, it uses the users already in the variable, minus the
 * applicant when isSelfUnAuth is TRUE. Because isFailOnException returns true, the exception
 * thrown when roles yield nobody fails the engine operation.
 */
package cn.brarilin.workflow.activimpl.listener;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.activimpl.utils.WorkUtils;
import cn.brarilin.workflow.common.service.WorkRoleService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.event.ActivitiEntityEvent;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.activiti.engine.impl.bpmn.behavior.MultiInstanceActivityBehavior;
import org.activiti.engine.impl.bpmn.behavior.ParallelMultiInstanceBehavior;
import org.activiti.engine.impl.bpmn.behavior.SequentialMultiInstanceBehavior;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.pvm.delegate.ActivityBehavior;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.task.TaskDefinition;
import org.apache.commons.lang3.StringUtils;

public class SetJointlyUserGolbalListener implements ActivitiEventListener {

    private WorkRoleService workRoleService;

    @Override
    public void onEvent(ActivitiEvent event) {
        //只处理实体事件
        if (event instanceof ActivitiEntityEvent) {
            ActivitiEntityEvent entityEvent = (ActivitiEntityEvent) event;
            //如果取得当前节点对象为 ExecutionEntity 时
            if (entityEvent.getEntity() instanceof ExecutionEntity) {
                ExecutionEntity executionEntity = (ExecutionEntity) entityEvent.getEntity();

                ActivityImpl activityImpl = executionEntity.getActivity();
                if (activityImpl != null && (activityImpl.getActivityBehavior() instanceof SequentialMultiInstanceBehavior
                        || activityImpl.getActivityBehavior() instanceof ParallelMultiInstanceBehavior)) {
                    String expressionText = "";
                    Map variables = executionEntity.getVariables();
                    executionEntity.setVariables(variables);
                    //获取用户类型 用户还是用户组  userId  userIds
                    String multiInstanceSourceType = (String) variables.get("multiInstanceSourceType");
                    //如果不是 userId 类型则直接返回
                    if (!StringUtils.isBlank(multiInstanceSourceType) && !"userId".equalsIgnoreCase(multiInstanceSourceType)) {
                        return;
                    }
                    String userId = (String) variables.get("applyUser");
                    // A proxy user, when set, replaces the applicant as the user the isSelfUnAuth
                    // rule drops.
                    if (variables.get("actProxyUser") != null) {
                        userId = (String) variables.get("actProxyUser");
                    }

                    // An activity without a taskDefinition property, such as a service task, is
                    // left alone.
                    TaskDefinition taskDefinition = (TaskDefinition) activityImpl.getProperty("taskDefinition");
                    if (taskDefinition == null) {
                        return;
                    }
                    String isSelfUnAuth = WorkCache.isSelfUnAuth(activityImpl.getProcessDefinition().getId(), taskDefinition.getKey());

                    //获取当前节点是否支持用户选择
                    boolean isChoose = "TRUE".equals(WorkCache.isChoose(activityImpl.getProcessDefinition().getId(), taskDefinition.getKey()));
                    List<String> userSelectedList = null;
                    //用户选择
                    if (isChoose && variables.get("activitiUser") != null) {
                        // Picked users count only when the node's isChoose flag is TRUE; WorkUtils
                        // extracts the entries for this activity id.
                        userSelectedList = WorkUtils.getUserByActivity((List<Map>) variables.get("activitiUser"), activityImpl.getId());
                    }
                    //多实例节点处理逻辑
                    ActivityBehavior curBehavior = activityImpl.getActivityBehavior();
                    if (curBehavior instanceof MultiInstanceActivityBehavior) {
                        //多实例节点
                        MultiInstanceActivityBehavior multiBehavior = (MultiInstanceActivityBehavior) curBehavior;
                        Expression exp = multiBehavior.getCollectionExpression();
                        if (exp != null) {
                            expressionText = exp.getExpressionText();
                            // A dotted expression such as ${service.users} is not a bare variable
                            // name, so there is no variable to fill and the node is left alone.
                            if (expressionText.indexOf(".") > 0) {
                                return;
                            }
                        }
                        if (StringUtil.isBlank(expressionText)) {
                            expressionText = ((MultiInstanceActivityBehavior) curBehavior).getCollectionVariable();
                        }
                    }

                    if (StringUtil.isNotBlank(expressionText)) {
                        //截取集合变量
                        expressionText = expressionText.replaceAll("\\$", "").replaceAll("\\{", "").replaceAll("\\}", "");
                        expressionText = expressionText.trim();
                    }
                    if (StringUtil.isBlank(expressionText)) {
                        return;
                    }

                    //如果用户选择不为空
                    if (userSelectedList != null && userSelectedList.size() > 0) {
                        //设置执行变量
                        executionEntity.setVariable(expressionText, userSelectedList);
                        return;
                    }

                    //用户集合
                    List<String> existusers = new ArrayList<>();
                    if (variables.get(expressionText) != null && variables.get(expressionText) instanceof List<?>) {
                        existusers = (List<String>) variables.get(expressionText);
                    }

                    String corpId = (String) variables.get("CorpOrgId");
                    List<String> setJointlyUser = new ArrayList<>();

                    Set<Expression> roleSet = taskDefinition.getCandidateGroupIdExpressions();
                    //实际使用的角色列表
                    String[] roles = new String[roleSet.size()];
                    int roleIndex = 0;

                    // 如果使用了角色
                    if (roleSet.size() > 0 && !isChoose) {
                        for (Expression expression : roleSet) {
                            List<String> queryUserList = this.getActivitiRoleService().queryUser(corpId, expression.getExpressionText(), variables);
                            if (queryUserList.size() > 0) { // 先不屏蔽审批人
                                if ("TRUE".equals(isSelfUnAuth) && queryUserList.contains(userId)) {
                                }
                                setJointlyUser.addAll(queryUserList);
                            }
                            roles[roleIndex++] = expression.getExpressionText();
                        }

                        if (setJointlyUser.size() == 0) {
                            throw new BaseRuningTimeException("activiti.findUser.notFound", roles);
                        }
                    } else if (existusers.size() > 0) {

                        //注意：如果已经指定了审批人的逻辑
                        for (int i = 0; i < existusers.size(); i++) {
                            String user = existusers.get(i);
                            if ("TRUE".equals(isSelfUnAuth) && user.equals(userId)) {
                                continue;
                            }
                            setJointlyUser.add(user);
                        }
                    }


                    // When nothing was collected, the variable keeps its earlier value instead of
                    // being cleared.
                    if (setJointlyUser.size() > 0) {
                        executionEntity.setVariable(expressionText, setJointlyUser);
                    }
                }
            }
        }
    }

    /**
     * Returning true makes Activiti rethrow exceptions from onEvent, so a failed user lookup fails
     * the operation that fired the event.
     */
    @Override
    public boolean isFailOnException() {
        return true;
    }

    /**
     * Fetches the role service from the Spring context on each call and keeps it in the field.
     */
    public WorkRoleService getActivitiRoleService() {
        workRoleService = SpringContextListenerForWorkflowUtil.getBean(WorkRoleService.class);
        return workRoleService;
    }

}
