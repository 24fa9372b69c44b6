/*
 * Fills the collection variable of a multi-instance task on execution entity events. The variable
 * name comes from the sequential or parallel collection expression. Users are then chosen in
 * priority order: a per-activity list in activitiUser, then the users of the task's candidate
 * groups unless the node is set to choose, then the ids and role codes already stored in that
 * variable. The result is written back under the same name. Because isFailOnException is true, a
 * role with no users aborts the engine operation.
 */
package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.service.ActivitiRoleService;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.util.ArrayUtils;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringInit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.event.ActivitiEntityEvent;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.activiti.engine.impl.bpmn.behavior.ParallelMultiInstanceBehavior;
import org.activiti.engine.impl.bpmn.behavior.SequentialMultiInstanceBehavior;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.task.TaskDefinition;

/**
 * activiti 设置多人审批事件监听
 */
public class SetJointlyUserGolbalListener implements ActivitiEventListener {

  private ActivitiRoleService activitiRoleService;

  @SuppressWarnings({ "rawtypes", "unchecked" })
  @Override
  public void onEvent(ActivitiEvent event) {
    if (event instanceof ActivitiEntityEvent) {
      ActivitiEntityEvent entityEvent = (ActivitiEntityEvent) event;
      if (entityEvent.getEntity() instanceof ExecutionEntity) {
        ExecutionEntity executionEntity =
            (ExecutionEntity) entityEvent.getEntity();
        ActivityImpl activityImpl = executionEntity.getActivity();
        if (activityImpl != null && (activityImpl
            .getActivityBehavior() instanceof SequentialMultiInstanceBehavior
            || activityImpl
                .getActivityBehavior() instanceof ParallelMultiInstanceBehavior)) {
          String expressionText = "";
          if (activityImpl
              .getActivityBehavior() instanceof SequentialMultiInstanceBehavior) {
            expressionText =
                ((SequentialMultiInstanceBehavior) activityImpl
                    .getActivityBehavior()).getCollectionExpression()
                        .getExpressionText();
          }
          if (activityImpl
              .getActivityBehavior() instanceof ParallelMultiInstanceBehavior) {
            expressionText =
                ((ParallelMultiInstanceBehavior) activityImpl
                    .getActivityBehavior()).getCollectionExpression()
                        .getExpressionText();
          }
          // Strips every $, { and } and trims, so '${approvers}' becomes 'approvers'.
          if (StringUtil.isNotBlank(expressionText)) {
            expressionText =
                expressionText.replaceAll("\\$", "").replaceAll("\\{", "")
                    .replaceAll("\\}", "");
            expressionText = expressionText.trim();
          }
          List setJointlyUser = new ArrayList<String>();
          Map variables = executionEntity.getVariables();
          // The applicant, or the proxy user when actProxyUser is set, is the person isSelfUnAuth
          // may drop from the stored user list.
          String userId = (String) variables.get("applyUser");
          if (variables.get("actProxyUser") != null) {
            userId = (String) variables.get("actProxyUser");
          }
          String corpId = (String) variables.get("CorpOrgId");
          List<String> users = new ArrayList();
          // Only a List value is used; any other value leaves users empty.
          if (variables.get(expressionText) != null
              && variables.get(expressionText) instanceof List) {
            users = (List) variables.get(expressionText);
          }
          TaskDefinition taskDefinition = (TaskDefinition) activityImpl
              .getProperty("taskDefinition");
          // Without a task definition, no users are set.
          if (taskDefinition == null) {
            return;
          }
          Set<Expression> roleSet =
              taskDefinition.getCandidateGroupIdExpressions();
          // Sized to the candidate groups and filled with their expression texts, which are passed
          // to the not-found error.
          String[] roles = new String[roleSet.size()];
          int roleIndex = 0;
          String isSelfUnAuth =
              CacheActiviti.isSelfUnAuth(activityImpl.getProcessDefinition().getId(),
                  taskDefinition.getKey());
          boolean isChoose = "TRUE".equals(
              CacheActiviti.isChoose(activityImpl.getProcessDefinition().getId(),
                  taskDefinition.getKey()));
          // A non-empty list for this activity id in activitiUser wins over the roles and stored
          // users, and ends the handler.
          if (variables.get("activitiUser") != null) {
            List<String> userList = getUserByActivity(
                (List<Map>) variables.get("activitiUser"), activityImpl.getId());
            if (userList.size() > 0) {
              executionEntity.setVariable(expressionText, userList);
              return;
            }
          }

          // Each candidate group's users are appended, duplicates included. If the total is empty,
          // the error lists every group.
          if (roleSet.size() > 0 && !isChoose) {
            for (Expression expression : roleSet) {
              List<String> queryUserList =
                  getActivitiRoleService().queryUser(corpId,
                      expression.getExpressionText(), variables);
              if (queryUserList.size() > 0) {
                if ("TRUE".equals(isSelfUnAuth)
                    && queryUserList.contains(userId)) {
                  // 角色人员中的本人暂不移除
                }
                setJointlyUser.addAll(queryUserList);
              }
              roles[roleIndex++] = expression.getExpressionText();
            }
            if (setJointlyUser.size() == 0) {
              throw new BaseRuningTimeException("activiti.findUser.notFound",
                  roles);
            }
          } else if (users.size() > 0) {
            // Each stored entry that matches a known ROLE_CODE expands to that role's users, and
            // the handler fails with that role when it has none. Other entries are kept as user
            // ids. For example, [R1, u2], where R1 holds u3 and u4, gives [u3, u4, u2].
            List list = CacheActiviti.getActivitiRoles();
            String[] roleCode = ArrayUtils.toArray(list, "ROLE_CODE");
            List roleList = Arrays.asList(roleCode);
            for (int i = 0; i < users.size(); i++) {
              String user = (String) users.get(i);
              if (roleList.contains(users.get(i))) {
                List<String> queryUserList =
                    getActivitiRoleService().queryUser(corpId, user, variables);
                if (queryUserList.size() > 0) {
                  setJointlyUser.addAll(queryUserList);
                } else {
                  throw new BaseRuningTimeException(
                      "activiti.findUser.notFound", new String[] { user });
                }
              } else {
                // A plain id equal to the applicant or proxy is dropped only when isSelfUnAuth is
                // TRUE.
                if (!"TRUE".equals(isSelfUnAuth) || !user.equals(userId)) {
                  setJointlyUser.add(user);
                }
              }
            }
          }
          // An empty result leaves the variable as it was.
          if (setJointlyUser.size() > 0) {
            executionEntity.setVariable(expressionText, setJointlyUser);
          }
        }
      }
    }
  }

  @SuppressWarnings("rawtypes")
  private static List<String> getUserByActivity(List<Map> userMap,
      String activityId) {
    // Returns the userList of the first entry whose activityId matches, or a new empty list when
    // no entry matches.
    for (Map map : userMap) {
      String actId = (String) map.get("activityId");
      if (activityId.equals(actId)) {
        return (List<String>) map.get("userList");
      }
    }
    return new ArrayList<String>();
  }

  @Override
  public boolean isFailOnException() {
    // With true, Activiti rethrows exceptions from this listener, so the not-found errors stop the
    // triggering operation.
    return true;
  }

  public ActivitiRoleService getActivitiRoleService() {
    // Looked up from the Spring context on every call.
    activitiRoleService =
        SpringInit.getBean(ActivitiRoleService.class);
    return activitiRoleService;
  }
}
