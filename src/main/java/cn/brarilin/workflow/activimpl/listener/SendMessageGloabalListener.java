/*
 * Keeps the front-end to-do and notice messages of a workflow in step with each process operation.
 * execute runs when a task is reached and adds approval to-dos for the assignee or the default
 * candidates, unless the auto-approval check shows a handler already acted. The deal* and related
 * handlers remove the current handlers' approval to-dos through approveMessageMin. On back, refuse
 * and final approval they also send the applicant a notice whose text and link come from the
 * cached quick-menu entry for the workKey. Text and URLs pass through replaceParam, which fills
 * #name# placeholders from task or process variables.
 */
package cn.brarilin.workflow.activimpl.listener;

import cn.brarilin.notification.service.NotificationService;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.ServletUtil;
import cn.brarilin.workflow.activimpl.listener.base.BaseProcessOperationModeEventListener;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkCommentService;
import cn.brarilin.workflow.common.service.WorkSendMessageService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * <b>SendMessageGloabalListener</b> 流程消息发送监听器--------------前台待办信息
 * </p>
 * <p>
 * <b>SendMessageGloabalListener</b> Process message sending listener
 * </p>
 *
 */
public class SendMessageGloabalListener extends BaseProcessOperationModeEventListener {

    /**
     * Each getter below fetches its service from the Spring context on every call and stores it in
     * the matching field; callers use the returned value.
     */
    private NotificationService notificationService;

    private WorkActionService workActionService;

    private WorkSendMessageService workSendMessageService;

    private WorkCommentService workCommentService;

    /**
     * Returns without messaging when no activity id is set or when the activity is the "apply"
     * node, so the start node never produces an approval to-do.
     */
    @Override
    public void execute(String action, String businessKey) {
        if (StringUtil.isEmpty(this.getActivityId())) {
            return;
        }
        if (this.getActivityId().equals("apply")) {
            // 申请人提交
            return;
        }

        // 申请人提交成功 系统自动发送待办
        Map variables = this.getActivitiVariables();

        //获取流程id和当前节点key
        String processId = this.getTask().getProcessDefinitionId();
        String taskDefKey = this.getTask().getTaskDefinitionKey();
        // workKey keys both the to-do records and the WorkCache quick-menu lookups used by the
        // other handlers.
        String workKey = (String) variables.get("workKey");

        //获取当前节点是否设置自动审批
        if ("TRUE".equals(WorkCache.getAutoApproval(processId, taskDefKey))) {
            //设置为自动审批,判断当前登陆人员是否有审批权限,如果有,则跳过发送消息提醒
            List<Map> listMap = this.getActivitiCommentService().getComentList(workKey, businessKey);
            // Under auto-approval, when checkIsAuth finds the applicant among the handlers or a
            // handler who already approved, no to-do is created. For example, handlers [u1] with
            // log [approve u1] gives true and returns here.
            if (this.checkIsAuth(this.getSrcHandler(variables), listMap)) {
                return;
            }

        }
        // The variables are handed to the message service before approveMessageAdd runs; entrust
        // and turnOther keep the same order.
        this.getActivitiSendMessageService().setVariables(variables);
        // A non-empty assignee gets a single to-do. Otherwise each default candidate gets one, and
        // with neither nothing is added. The session user's ID is recorded as the sender.
        if (this.getAssignee() != null && StringUtil.isNotEmpty(this.getAssignee())) {
            this.getActivitiSendMessageService().approveMessageAdd(workKey, this.getAssignee(), ServletUtil.getSessionCurrentUser().getID());
        } else {
            if (this.getDefaultUserList() != null && this.getDefaultUserList().size() > 0) {
                List<String> userList = this.getDefaultUserList();
                for (String toUserId : userList) {
                    this.getActivitiSendMessageService().approveMessageAdd(workKey, toUserId, ServletUtil.getSessionCurrentUser().getID());
                }
            }
        }
    }

    /**
     * If this approval ends the process, the applicant first gets the final-approval notice. The
     * current handlers' approval to-dos are then removed, unless workKey is absent.
     */
    @Override
    public void dealInsteadApprove(String businessKey) {
        Map variables = this.getVariables();
        // 判断流程是否结束
        if (this.isApproveAndEnd()) {
            // 发送通知邮件--审批终结
            this.dealLastApprove(businessKey);
        }
        // 获取审批人
        if (variables.get("workKey") != null) {
            String workKey = (String) variables.get("workKey");
            this.getActivitiSendMessageService().approveMessageMin(workKey, this.getSrcHandler(variables));
        }

    }

    /**
     * Same two steps as dealInsteadApprove for the reback action.
     */
    @Override
    public void dealRebackApprove(String businessKey) {
        Map variables = this.getVariables();
        // 判断流程是否结束
        if (this.isApproveAndEnd()) {
            // 发送通知邮件--审批终结
            this.dealLastApprove(businessKey);
        }
        // 获取审批人
        if (variables.get("workKey") != null) {
            String workKey = (String) variables.get("workKey");
            this.getActivitiSendMessageService().approveMessageMin(workKey, this.getSrcHandler(variables));
        }
    }

    /**
     * Ordinary approval: dealLastApprove when isApproveAndEnd holds, then approveMessageMin for
     * the handlers from getSrcHandler.
     */
    @Override
    public void dealApprove(String businessKey) {
        Map variables = this.getVariables();
        // 判断流程是否结束
        if (this.isApproveAndEnd()) {
            // 发送通知邮件--审批终结
            this.dealLastApprove(businessKey);
        }
        // 获取审批人
        if (variables.get("workKey") != null) {
            String workKey = (String) variables.get("workKey");
            this.getActivitiSendMessageService().approveMessageMin(workKey, this.getSrcHandler(variables));
        }
    }

    /**
     * With a cached detail entry, the applicant gets a notice using the menu's "back" text or a
     * default sentence built from the menu name and the current user's name. With an apply entry,
     * a handling to-do for the apply URL is added. The current handlers' approval to-dos are then
     * removed; with no cached menu only this removal runs.
     */
    @Override
    public void dealBack(String businessKey) {
        Map variables = this.getVariables();
        // 申请人
        String starter = (String) variables.get("applyUser");
        // 工单号
        if (variables.get("workKey") != null) {
            String workKey = (String) variables.get("workKey");
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
            // 生成详情待办
            if (menu != null && menu.getDetail() != null) {
                String url = (String) menu.getDetail().get("url");
                String name = (String) menu.getDetail().get("name");
                // 获取当前登录人名称
                String currentUserName = ServletUtil.getSessionCurrentUser().getNAME();
                String message = "";
                // 使用用户自定义名称
                if (StringUtil.isNotBlank((String) menu.getSystemMessage().get("back"))) {
                    message = replaceParam((String) menu.getSystemMessage().get("back"));
                } else {
                    // 系统默认
                    message = "您的\"" + name + "\"已经被" + currentUserName + "退回";
                }

                // 参数替换替换EL表达式
                this.getMessageService().sendRemindNoticeMessageWithTransaction(starter, message, replaceParam(url));

            }

            // 生成处理待办
            if (menu != null && menu.getApply() != null) {
                String url = (String) menu.getApply().get("url");
                String name = (String) menu.getApply().get("name");
                // 参数替换替换EL表达式
                this.getActivitiSendMessageService().applyMessageAdd(menu.getWorkKey(), starter, ServletUtil.getSessionCurrentUser().getID(), replaceParam(url));
            }

            // 删除相关的审批待办
            this.getActivitiSendMessageService().approveMessageMin(workKey, this.getSrcHandler(variables));
        }

    }

    @Override
    public void backUpFlow(String businessKey) {
        Map variables = this.getVariables();
        // 获取审批人
        if (variables.get("workKey") != null) {
            String workKey = (String) variables.get("workKey");
            this.getActivitiSendMessageService().approveMessageMin(workKey, this.getSrcHandler(variables));
        }
    }

    /**
     * When BEFORE_ACTION is "back", the process had returned to the applicant, so the applicant's
     * handling to-do for the apply URL is removed. Otherwise approval to-dos are removed for
     * whoever findNowUser reports for this workKey and business key, not for this task's assignee.
     */
    @Override
    public void dealRevoke(String businessKey) {
        // 操作类型/判断流程是否被退回至发起节点
        Map variables = this.getVariables();
        String workKey = (String) variables.get("workKey");
        String beforeAction = (String) variables.get("BEFORE_ACTION");
        // 申请人
        String starter = (String) variables.get("applyUser");
        //如果是返回上一节点,删除上一节点的消息
        //否则 删除正在处理节点发送给审批人的处理消息
        if ("back".equals(beforeAction)) {
            // 生成处理待办
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
            // 生成处理待办
            if (menu != null && menu.getApply() != null) {
                String url = (String) menu.getApply().get("url");
                // 参数替换替换EL表达式
                this.getActivitiSendMessageService().applyMessageMin(menu.getWorkKey(), starter, ServletUtil.getSessionCurrentUser().getID(), replaceParam(url));
            }
        } else {
            //获取正在处理节点的处理人
            this.getActivitiSendMessageService().approveMessageMin(workKey, this.getActivitiActionService().findNowUser(workKey, businessKey));
        }
    }

    /**
     * Same branching as dealRevoke, except that in the non-back case the users removed are this
     * task's handlers from getSrcHandler.
     */
    @Override
    public void delete(String businessKey) {
        // 操作类型/判断流程是否被退回至发起节点
        Map variables = this.getVariables();
        String workKey = (String) variables.get("workKey");
        String beforeAction = (String) variables.get("BEFORE_ACTION");
        // 申请人
        String starter = (String) variables.get("applyUser");
        //如果是返回上一节点,删除上一节点的消息
        //否则 删除正在处理节点发送给审批人的处理消息
        if ("back".equals(beforeAction)) {
            // 生成处理待办
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
            // 生成处理待办
            if (menu != null && menu.getApply() != null) {
                String url = (String) menu.getApply().get("url");
                // 参数替换替换EL表达式
                this.getActivitiSendMessageService().applyMessageMin(menu.getWorkKey(), starter, ServletUtil.getSessionCurrentUser().getID(), replaceParam(url));
            }
        } else {
            //获取正在处理节点的处理人
            this.getActivitiSendMessageService().approveMessageMin(workKey, this.getSrcHandler(variables));
        }
    }

    /**
     * Like dealBack, but uses the "refuse" template or the default refusal sentence and adds no
     * new handling to-do.
     */
    @Override
    public void dealRefuse(String businessKey) {
        Map variables = this.getVariables();
        // 申请人
        String starter = (String) variables.get("applyUser");
        // 工单号
        if (variables.get("workKey") != null) {
            String workKey = (String) variables.get("workKey");
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
            // 生成详情待办
            if (menu != null && menu.getDetail() != null) {
                String url = (String) menu.getDetail().get("url");
                String name = (String) menu.getDetail().get("name");
                // 获取当前登录人名称
                String currentUserName = ServletUtil.getSessionCurrentUser().getNAME();
                String message = "";
                if (StringUtil.isNotBlank((String) menu.getSystemMessage().get("refuse"))) {
                    message = replaceParam((String) menu.getSystemMessage().get("refuse"));
                } else {
                    // 系统默认
                    message = "您的\"" + name + "\"已经被" + currentUserName + "拒绝";
                }
                // 参数替换替换EL表达式
                this.getMessageService().sendRemindNoticeMessageWithTransaction(starter, message, replaceParam(url));
            }

            // 删除相关的审批待办
            this.getActivitiSendMessageService().approveMessageMin(workKey, this.getSrcHandler(variables));
        }
    }

    /**
     * Removes the applicant's handling to-do, passing the current session user as both recipient
     * and operator.
     */
    @Override
    public void submitAgain(String businessKey) {
        // 重新提交--删除申请待办
        Map variables = this.getVariables();
        // 获取审批人
        if (variables.get("workKey") != null) {
            String workKey = (String) variables.get("workKey");
            String nowUser = ServletUtil.getSessionCurrentUser().getID();

            // 生成处理待办
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
            // 生成处理待办
            if (menu != null && menu.getApply() != null) {
                String url = (String) menu.getApply().get("url");
                // 参数替换替换EL表达式
                this.getActivitiSendMessageService().applyMessageMin(menu.getWorkKey(), nowUser, nowUser, replaceParam(url));
            }
        }
    }

    /**
     * Sends only the final-approval notice, using the "approve" template or the default sentence;
     * it adds or removes no to-do.
     */
    @Override
    public void dealLastApprove(String businessKey) {
        Map variables = this.getVariables();
        // 申请人
        String starter = (String) variables.get("applyUser");
        // 工单号
        if (variables.get("workKey") != null) {
            String workKey = (String) variables.get("workKey");
            WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
            // 生成详情待办
            if (menu != null && menu.getDetail() != null) {
                String url = (String) menu.getDetail().get("url");
                String name = (String) menu.getDetail().get("name");
                // 获取当前登录人名称
                String currentUserName = ServletUtil.getSessionCurrentUser().getNAME();
                String message = "";
                // 使用用户自定义名称
                if (StringUtil.isNotBlank((String) menu.getSystemMessage().get("approve"))) {
                    message = replaceParam((String) menu.getSystemMessage().get("approve"));
                } else {
                    // 系统默认
                    message = "您的\"" + name + "\"已经被" + currentUserName + "批准";
                }
                // 参数替换替换EL表达式
                this.getMessageService().sendRemindNoticeMessageWithTransaction(starter, message, replaceParam(url));
            }

        }
    }

    @Override
    public void autoApprove(String businessKey) {

    }

    /**
     * Removes the approval to-dos of the users in entrustHandlerUsers, then gives ACT_OWNER a new
     * approval to-do with the current user as sender.
     */
    @Override
    public void entrust(String businessKey) {
        // 委托处理
        Map variables = this.getActivitiVariables();
        String workKey = (String) variables.get("workKey");
        String owner = (String) variables.get("ACT_OWNER");
        String nowUser = ServletUtil.getSessionCurrentUser().getID();

        // 删除委托处理人的审批待办
        this.getActivitiSendMessageService().approveMessageMin(workKey, (List<String>) variables.get("entrustHandlerUsers"));

        // 生成处理待办--权限委托
        this.getActivitiSendMessageService().setVariables(variables);
        this.getActivitiSendMessageService().approveMessageAdd(workKey, owner, nowUser);

    }

    /**
     * Same steps as entrust, but the users whose to-dos are removed are those in
     * turnOtherHandlerUsers.
     */
    @Override
    public void turnOther(String businessKey) {
        // 转办
        Map variables = this.getActivitiVariables();
        String workKey = (String) variables.get("workKey");
        String owner = (String) variables.get("ACT_OWNER");
        String nowUser = ServletUtil.getSessionCurrentUser().getID();

        // 删除转办处理人的审批待办
        this.getActivitiSendMessageService().approveMessageMin(workKey, (List<String>) variables.get("turnOtherHandlerUsers"));

        // 生成处理待办
        this.getActivitiSendMessageService().setVariables(variables);
        this.getActivitiSendMessageService().approveMessageAdd(workKey, owner, nowUser);
    }

    // 模板参数替换
    private String replaceParam(String url) {
        if (StringUtil.isNotEmpty(url)) {
            Map variables = new HashMap<String, Object>();
            if (this.getTask() == null) {
                variables = this.getActivitiVariables();
            } else {
                String taskDescripe = this.getTask().getDescription();
                if (StringUtil.isNotEmpty(taskDescripe)) {
                    // The first and last characters of the description are cut off before the rest
                    // is parsed as JSON.
                    variables = JsonUtil.getMapByJsonString(taskDescripe.substring(1, taskDescripe.length() - 1));
                }
            }
            // 获取当前登录人名称
            String currentUserName = ServletUtil.getSessionCurrentUser().getNAME();
            variables.put("AUTH_USER", currentUserName);

            // 去所有的下标/进行替换掉
            String[] temp = url.split("#");
            for (int i = 0; i < temp.length; i++) {
                if (variables.get(temp[i]) != null) {
                    url = url.replace("#" + temp[i] + "#", String.valueOf(variables.get(temp[i])));
                }
            }
        }
        return url;
    }

    public NotificationService getMessageService() {
        notificationService = SpringContextListenerForWorkflowUtil.getBean(NotificationService.class);
        return notificationService;
    }

    @Override
    public WorkActionService getActivitiActionService() {
        workActionService = SpringContextListenerForWorkflowUtil.getBean(WorkActionService.class);
        return workActionService;
    }


    public WorkSendMessageService getActivitiSendMessageService() {
        workSendMessageService = SpringContextListenerForWorkflowUtil.getBean(WorkSendMessageService.class);
        return workSendMessageService;
    }

    public WorkCommentService getActivitiCommentService() {
        workCommentService = SpringContextListenerForWorkflowUtil.getBean(WorkCommentService.class);
        return workCommentService;
    }


    /**
     * 获取当前节点的处理人
     *
     * @param variables
     * @return
     */
    public List<String> getSrcHandler(Map variables) {
        String userId = this.getAssignee();
        List<String> list = new ArrayList<>();
        if (StringUtil.isEmpty(userId)) {
            list = (List<String>) this.getDefaultUserList();
        } else {
            list.add(userId);
        }
        return list;
    }


    /**
     * 通过流程审批日志判断当前人员是否有权限/如果有则跳过发送消息逻辑
     *
     * @return
     */
    private boolean checkIsAuth(List<String> userList, List<Map> listMap) {
        //先判断申请人是否为当前处理人
        String startUser = (String) this.getActivitiVariables().get("applyUser");
        if (userList == null) {
            return false;
        }
        if (userList.contains(startUser)) {
            return true;
        }
        for (Map map : listMap) {
            String userId = (String) map.get("userId");
            String actionType = (String) map.get("type");

            if ("revoke".equals(actionType) || "refuse".equals(actionType) || "back".equals(actionType)) {
                return false;
            }

            if (userList.contains(userId) && "approve".equals(actionType)) {
                return true;
            }
        }

        return false;
    }


}
