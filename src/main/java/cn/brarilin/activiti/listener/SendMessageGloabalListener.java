/*
 * Adds in-system approval messages when a task reaches a handler, and on approve, back, refuse,
 * revoke, delete, entrust and transfer calls the matching Min method for the earlier recipients.
 * Where the cached quick menu for the workKey has a detail or apply entry, it also sends the
 * applicant a notice or an apply message. Handlers read the workKey process variable and pass
 * message text and links through replaceParam, which fills #name# placeholders from the task's
 * variables. Services are fetched from the Spring context on each use, and the send-message
 * service is given the variables before any approveMessageAdd call.
 */
package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.param.WorkFlowQuickMenuParam;
import cn.brarilin.activiti.service.ActivitiActionService;
import cn.brarilin.activiti.service.ActivitiCommentService;
import cn.brarilin.activiti.service.ActivitiSendMessageService;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.notification.service.NotificationService;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.ServletUtil;
import cn.brarilin.system.web.SpringInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * activiti 系统统一消息事件监听
 */
public class SendMessageGloabalListener extends BaseActivitiTaskEventListener {

  /**
   * The code reaches each of these services through its getter, which looks the bean up from
   * SpringInit on every call and stores it here.
   */
  private NotificationService notificationService;
  private ActivitiActionService activitiActionService;
  private ActivitiSendMessageService activitiSendMessageService;
  private ActivitiCommentService activitiCommentService;

  @SuppressWarnings("unchecked")
  @Override
  public void execute(String action, String businessKey) {
    // No message is raised for an event without an activity id or for the apply (start) step.
    if (StringUtil.isEmpty(getActivityId())) {
      return;
    }
    if (getActivityId().equals("apply")) {
      return;
    }
    Map variables = getActivitiVariables();

    String processId = getTask().getProcessDefinitionId();
    String taskDefKey = getTask().getTaskDefinitionKey();

    String workKey = (String) variables.get("workKey");
    // When the node is set for auto approval and checkIsAuth finds that a current handler is the
    // applicant or has already approved since the last back, refuse or revoke, no pending message
    // is added.
    if ("TRUE".equals(CacheActiviti.getAutoApproval(processId, taskDefKey))) {
      List<Map> listMap =
          getActivitiCommentService().getComentList(workKey, businessKey);
      if (checkIsAuth(getSrcHandler(variables), listMap)) {
        return;
      }
    }

    // The variables are handed to the service before the add calls below; entrust and turnOther
    // keep the same order.
    getActivitiSendMessageService().setVariables(variables);
    // An assignee takes priority. Only when there is none does each default candidate get its own
    // message, and every message is sent in the name of the session user.
    if (getAssignee() != null && StringUtil.isNotEmpty(getAssignee())) {
      getActivitiSendMessageService().approveMessageAdd(workKey,
          getAssignee(), ServletUtil.getSessionCurrentUser().getID());
    } else if (getDefaultUserList() != null && getDefaultUserList().size() > 0) {
      List<String> userList = getDefaultUserList();
      for (String toUserId : userList) {
        getActivitiSendMessageService().approveMessageAdd(workKey,
            toUserId, ServletUtil.getSessionCurrentUser().getID());
      }
    }
  }

  @Override
  public void approve(String businessKey) {
    Map variables = getVariables();
    // On the final approval the applicant is told through lastApprove, and no Min call is made.
    // Otherwise approveMessageMin gets the assignee or the default users.
    if (isApproveAndEnd()) {
      lastApprove(businessKey);
    } else {
      if (variables.get("workKey") != null) {
        String workKey = (String) variables.get("workKey");
        getActivitiSendMessageService().approveMessageMin(workKey,
            getSrcHandler(variables));
      }
    }
  }

  @Override
  public void back(String businessKey) {
    Map variables = getVariables();
    // The applicant gets the menu's configured back text with placeholders filled. Without that
    // text, a default sentence naming the menu entry and the current user is used.
    String starter = (String) variables.get("applyUser");
    if (variables.get("workKey") != null) {
      String workKey = (String) variables.get("workKey");
      WorkFlowQuickMenuParam menu =
          CacheActiviti.getWorkFlowQuickMenu(workKey);
      if (menu != null && menu.getDetail() != null) {
        String url = (String) menu.getDetail().get("url");
        String name = (String) menu.getDetail().get("name");
        String currentUserName =
            ServletUtil.getSessionCurrentUser().getNAME();
        String message = "";
        if (StringUtil.isNotBlank(
            (String) menu.getSystemMessage().get("back"))) {
          message = replaceParam(
              (String) menu.getSystemMessage().get("back"));
        } else {
          message = "您的\"" + name + "\"已经被" + currentUserName + "退回";
        }
        getMessageService().sendRemindNoticeMessageWithTransaction(starter, message,
            replaceParam(url));
      }
      // With an apply entry on the menu, the applicant also gets an apply message whose link is
      // the filled-in apply URL.
      if (menu != null && menu.getApply() != null) {
        String url = (String) menu.getApply().get("url");
        String name = (String) menu.getApply().get("name");
        getActivitiSendMessageService().applyMessageAdd(menu.getWorkKey(),
            starter, ServletUtil.getSessionCurrentUser().getID(),
            replaceParam(url));
      }
      // The current handlers are passed to approveMessageMin whether or not a menu was found.
      getActivitiSendMessageService().approveMessageMin(workKey,
          getSrcHandler(variables));
    }
  }

  @Override
  public void backUpFlow(String businessKey) {
    Map variables = getVariables();
    if (variables.get("workKey") != null) {
      String workKey = (String) variables.get("workKey");
      getActivitiSendMessageService().approveMessageMin(workKey,
          getSrcHandler(variables));
    }
  }

  @Override
  public void revoke(String businessKey) {
    Map variables = getVariables();
    String workKey = (String) variables.get("workKey");
    String beforeAction = (String) variables.get("BEFORE_ACTION");
    String starter = (String) variables.get("applyUser");
    // After a back, the open item is the applicant's apply message, so applyMessageMin is used.
    // Otherwise the handler comes from findNowUser for this workKey and business key.
    if ("back".equals(beforeAction)) {
      WorkFlowQuickMenuParam menu =
          CacheActiviti.getWorkFlowQuickMenu(workKey);
      if (menu != null && menu.getApply() != null) {
        String url = (String) menu.getApply().get("url");
        getActivitiSendMessageService().applyMessageMin(menu.getWorkKey(),
            starter, ServletUtil.getSessionCurrentUser().getID(),
            replaceParam(url));
      }
    } else {
      getActivitiSendMessageService().approveMessageMin(workKey,
          getActivitiActionService().findNowUser(workKey, businessKey));
    }
  }

  @Override
  public void delete(String businessKey) {
    Map variables = getVariables();
    String workKey = (String) variables.get("workKey");
    String beforeAction = (String) variables.get("BEFORE_ACTION");
    String starter = (String) variables.get("applyUser");
    // Follows the same split as revoke, but outside the back case the handlers come from
    // getSrcHandler.
    if ("back".equals(beforeAction)) {
      WorkFlowQuickMenuParam menu =
          CacheActiviti.getWorkFlowQuickMenu(workKey);
      if (menu != null && menu.getApply() != null) {
        String url = (String) menu.getApply().get("url");
        getActivitiSendMessageService().applyMessageMin(menu.getWorkKey(),
            starter, ServletUtil.getSessionCurrentUser().getID(),
            replaceParam(url));
      }
    } else {
      getActivitiSendMessageService().approveMessageMin(workKey,
          getSrcHandler(variables));
    }
  }

  @Override
  public void refuse(String businessKey) {
    Map variables = getVariables();
    String starter = (String) variables.get("applyUser");
    // Follows the same steps as back with the refuse text, but sends no apply message.
    if (variables.get("workKey") != null) {
      String workKey = (String) variables.get("workKey");
      WorkFlowQuickMenuParam menu =
          CacheActiviti.getWorkFlowQuickMenu(workKey);
      if (menu != null && menu.getDetail() != null) {
        String url = (String) menu.getDetail().get("url");
        String name = (String) menu.getDetail().get("name");
        String currentUserName =
            ServletUtil.getSessionCurrentUser().getNAME();
        String message = "";
        if (StringUtil.isNotBlank(
            (String) menu.getSystemMessage().get("refuse"))) {
          message = replaceParam(
              (String) menu.getSystemMessage().get("refuse"));
        } else {
          message = "您的\"" + name + "\"已经被" + currentUserName + "拒绝";
        }
        getMessageService().sendRemindNoticeMessageWithTransaction(starter, message,
            replaceParam(url));
      }
      getActivitiSendMessageService().approveMessageMin(workKey,
          getSrcHandler(variables));
    }
  }

  @Override
  public void submitAgain(String businessKey) {
    Map variables = getVariables();
    if (variables.get("workKey") != null) {
      String workKey = (String) variables.get("workKey");
      // The session user is both recipient and sender of the apply message, because the apply
      // message after a back went to the applicant.
      String nowUser = ServletUtil.getSessionCurrentUser().getID();
      WorkFlowQuickMenuParam menu =
          CacheActiviti.getWorkFlowQuickMenu(workKey);
      if (menu != null && menu.getApply() != null) {
        String url = (String) menu.getApply().get("url");
        getActivitiSendMessageService().applyMessageMin(menu.getWorkKey(),
            nowUser, nowUser, replaceParam(url));
      }
    }
  }

  @Override
  public void lastApprove(String businessKey) {
    Map variables = getVariables();
    String starter = (String) variables.get("applyUser");
    if (variables.get("workKey") != null) {
      String workKey = (String) variables.get("workKey");
      WorkFlowQuickMenuParam menu =
          CacheActiviti.getWorkFlowQuickMenu(workKey);
      if (menu != null && menu.getDetail() != null) {
        String url = (String) menu.getDetail().get("url");
        String name = (String) menu.getDetail().get("name");
        String currentUserName =
            ServletUtil.getSessionCurrentUser().getNAME();
        String message = "";
        if (StringUtil.isNotBlank(
            (String) menu.getSystemMessage().get("approve"))) {
          message = replaceParam(
              (String) menu.getSystemMessage().get("approve"));
        } else {
          message = "您的\"" + name + "\"已经被" + currentUserName + "批准";
        }
        getMessageService().sendRemindNoticeMessageWithTransaction(starter, message,
            replaceParam(url));
      }
    }
  }

  @Override
  public void entrust(String businessKey) {
    // Reads the engine variables rather than getVariables. The earlier handlers come from
    // entrustHandlerUsers, and the new message goes to ACT_OWNER from the session user.
    Map variables = getActivitiVariables();
    String workKey = (String) variables.get("workKey");
    String owner = (String) variables.get("ACT_OWNER");
    String nowUser = ServletUtil.getSessionCurrentUser().getID();
    
    // 通知原权限人审批完成
    getActivitiSendMessageService().approveMessageMin(workKey,
    		(List<String>)variables.get("entrustHandlerUsers"));
    
    // 发起消息
    getActivitiSendMessageService().setVariables(variables);
    getActivitiSendMessageService().approveMessageAdd(workKey, owner, nowUser);
  }

  @Override
  public void turnOther(String businessKey) {
    // Same steps as entrust, but the earlier handlers are read from turnOtherHandlerUsers.
    Map variables = getActivitiVariables();
    String workKey = (String) variables.get("workKey");
    String owner = (String) variables.get("ACT_OWNER");
    String nowUser = ServletUtil.getSessionCurrentUser().getID();
    
    // 通知原权限人审批完成
    getActivitiSendMessageService().approveMessageMin(workKey,
    		(List<String>)variables.get("turnOtherHandlerUsers"));
    
    // 发起消息
    getActivitiSendMessageService().setVariables(variables);
    getActivitiSendMessageService().approveMessageAdd(workKey, owner, nowUser);
  }

  @Override
  public void autoApprove(String businessKey) {
  }

  /**
   * Null or empty input is returned unchanged. Values come from the engine variables when there is
   * no task; otherwise they come from the task description, parsed as JSON after its first and
   * last characters are dropped. AUTH_USER is set to the session user's name. For example,
   * '/view?id=#id#' splits into '/view?id=' and 'id', and with id=7 it becomes '/view?id=7'. A
   * token with no value stays as written.
   */
  private String replaceParam(String url) {
    if (StringUtil.isNotEmpty(url)) {
      Map variables = new HashMap<>();
      if (getTask() == null) {
        variables = getActivitiVariables();
      } else {
        String taskDescripe = getTask().getDescription();
        if (StringUtil.isNotEmpty(taskDescripe)) {
          variables = JsonUtil.getMapByJsonString(
              taskDescripe.substring(1, taskDescripe.length() - 1));
        }
      }

      variables.put("AUTH_USER",
          ServletUtil.getSessionCurrentUser().getNAME());
      String[] temp = url.split("#");
      for (int i = 0; i < temp.length; i++) {
        if (variables.get(temp[i]) != null) {
          url = url.replace("#" + temp[i] + "#",
              String.valueOf(variables.get(temp[i])));
        }
      }
    }
    return url;
  }

  public NotificationService getMessageService() {
    notificationService = SpringInit
            .getBean(NotificationService.class);
    return notificationService;
  }

  @Override
  public ActivitiActionService getActivitiActionService() {
    activitiActionService = SpringInit
        .getBean(ActivitiActionService.class);
    return activitiActionService;
  }

  public ActivitiSendMessageService getActivitiSendMessageService() {
    activitiSendMessageService = SpringInit
        .getBean(ActivitiSendMessageService.class);
    return activitiSendMessageService;
  }

  public ActivitiCommentService getActivitiCommentService() {
    activitiCommentService = SpringInit
        .getBean(ActivitiCommentService.class);
    return activitiCommentService;
  }

  /**
   * 获取人员（默认人员和指定人员）
   */
  public List<String> getSrcHandler(Map variables) {
    // Returns a one-element list holding the assignee. When there is no assignee it returns the
    // default user list, which may be null.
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

    // A null handler list gives false, and a handler list containing the applicant gives true.
    // Otherwise comments are walked in the order the service returns them: the first revoke,
    // refuse or back gives false, and an approve by any handler before that gives true. For
    // handlers [u1], [approve by u1, back by u2] gives true, while [back by u2, approve by u1]
    // gives false.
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
