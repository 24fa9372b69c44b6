/*
 * Sends an SMS to-do notice when a task reaches a handler at a node whose to-do notice setting is
 * TRUE, after the same start-step and auto-approval skips used for in-system messages. The text
 * names the quick-menu entry of the workKey. It goes to the assignee's mobile number, or, when
 * there is no assignee, to each default user's number. The approve, back, revoke, refuse and
 * lastApprove events do nothing here.
 */
package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.param.WorkFlowQuickMenuParam;
import cn.brarilin.activiti.service.ActivitiCommentService;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.notification.service.NotificationService;
import cn.brarilin.system.common.CacheTranslate;
import cn.brarilin.system.service.CommonService;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * activiti 系统待办通知事件监听
 */
public class SendNoticeGloabalListener extends BaseActivitiTaskEventListener {
  private ActivitiCommentService activitiCommentService;

  @SuppressWarnings({ "unchecked", "unused", "rawtypes" })
  @Override
  public void execute(String action, String businessKey) {

    if (StringUtil.isEmpty(getActivityId())) {
      return;
    }
    if (getActivityId().equals("apply")) {
      // 发起阶段
      return;
    }
    String processId = getTask().getProcessDefinitionId();
    String taskDefKey = getTask().getTaskDefinitionKey();
    // Any value other than exactly TRUE, null included, ends the handler here.
    if (!"TRUE"
        .equals(CacheActiviti.isTodoNoticeByEmail(processId, taskDefKey))) {
      return;
    }

    Map variables = getActivitiVariables();
    String workKey = (String) variables.get("workKey");

    // Skips the notice when checkIsAuth finds a handler who is the applicant or who already
    // approved since the last back, refuse or revoke.
    if ("TRUE".equals(CacheActiviti.getAutoApproval(processId, taskDefKey))) {
      List<Map> listMap =
          getActivitiCommentService().getComentList(workKey, businessKey);
      if (checkIsAuth(getSrcHandler(variables), listMap)) {
        return;
      }
    }
    WorkFlowQuickMenuParam menu =
        CacheActiviti.getWorkFlowQuickMenu(workKey);
    Map<String, Object> paramMap = new HashMap<String, Object>();
    StringBuffer sb = new StringBuffer();
    // When no menu is cached for the workKey, the quoted name in the text is left empty.
    sb.append("您有一条新的\"" + (menu == null ? "" : menu.getName()) + "\"等待处理");
    paramMap.put("CONTENT", sb.toString());
    if (getAssignee() != null && StringUtil.isNotEmpty(getAssignee())) {
      // The assignee's number is translated through CommonService, while default users use
      // CacheTranslate directly. Users without a number are skipped.
      String mobile =
              SpringInit.getBean(CommonService.class)
              .getTransValue("USER_MOBILE", getAssignee());
      if (StringUtil.isNotEmpty(mobile)) {
        // Every recipient gets the same CONTENT map over the SMS channel with the ACT_NOTICT_EMAIL
        // template.
        SpringInit.getBean(NotificationService.class).send("SMS",
        		"10001", "ACT_NOTICT_EMAIL", mobile, paramMap);      
      }
    } else if (getDefaultUserList() != null && getDefaultUserList().size() > 0) {
      List<String> userList = getDefaultUserList();
      for (String toUserId : userList) {
        String mobile =
            CacheTranslate.getTranslateCache("USER_MOBILE", toUserId);
        if (StringUtil.isNotEmpty(mobile)) {
        	SpringInit.getBean(NotificationService.class).send("SMS",
            		"10001", "ACT_NOTICT_EMAIL", mobile, paramMap);
        }  
      }
    }
  }

  @Override
  public void approve(String businessKey) {

  }

  @Override
  public void back(String businessKey) {

  }

  @Override
  public void revoke(String businessKey) {

  }

  @Override
  public void refuse(String businessKey) {

  }

  @Override
  public void lastApprove(String businessKey) {

  }

  public ActivitiCommentService getActivitiCommentService() {
    activitiCommentService =
        SpringInit.getBean(ActivitiCommentService.class);
    return activitiCommentService;
  }

  /**
   * 获取人员（默认人员和指定人员）
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public List<String> getSrcHandler(Map variables) {
    // Returns the assignee alone, or the default user list (possibly null) when there is none.
    String userId = getAssignee();
    List<String> list = new ArrayList<String>();
    if (StringUtil.isEmpty(userId)) {
      list = getDefaultUserList();
    } else {
      list.add(userId);
    }
    return list;
  }

  /**
   * 判断当前待办人员是否已经处理过或者已经在自动审批流转过
   * 
   * @param userList
   *          待办人员
   * @return true 已经处理过
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  private boolean checkIsAuth(List<String> userList, List<Map> listMap) {

    // Applies the same rule as the message listener. The applicant among the handlers gives true,
    // and so does a handler's approve found before any revoke, refuse or back in the comment list.
    String startUser = (String) getActivitiVariables().get("applyUser");
    if (userList == null) {
      return false;
    }
    if (userList.contains(startUser)) {
      return true;
    }
    for (Map map : listMap) {
      String userId = (String) map.get("userId");
      String actionType = (String) map.get("type");
      if ("revoke".equals(actionType) || "refuse".equals(actionType)
          || "back".equals(actionType)) {
        return false;
      }
      if (userList.contains(userId) && "approve".equals(actionType)) {
        return true;
      }
    }
    return false;
  }
}
