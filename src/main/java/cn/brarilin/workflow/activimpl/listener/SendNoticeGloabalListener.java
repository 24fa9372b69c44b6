/*
 * Sends SMS reminders when a task is reached, using the same skip rules as the message listener.
 * execute returns early for the start node and for nodes whose WorkCache notice flag is not TRUE.
 * Under auto-approval it also returns when checkIsAuth shows a handler already acted. Otherwise it
 * sends one SMS naming the quick menu to the assignee's mobile, or to each default candidate's.
 * The other handlers are empty, so no SMS follows approval, back, revoke or refusal.
 */
package cn.brarilin.workflow.activimpl.listener;

import cn.brarilin.notification.service.NotificationService;
import cn.brarilin.system.common.CacheTranslate;
import cn.brarilin.system.service.CommonService;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.listener.base.BaseProcessOperationModeEventListener;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.common.service.WorkCommentService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendNoticeGloabalListener extends BaseProcessOperationModeEventListener {

    private WorkCommentService workCommentService;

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
        // 获取流程id
        String processId = this.getTask().getProcessDefinitionId();
        String taskDefKey = this.getTask().getTaskDefinitionKey();
        // The notice flag is checked before variables or comments are loaded, so a node without it
        // costs no further lookups.
        if (!"TRUE".equals(WorkCache.isTodoNoticeByEmail(processId, taskDefKey))) {
            return;
        }
        Map variables = this.getActivitiVariables();
        String workKey = (String) variables.get("workKey");
        //获取当前节点是否设置自动审批
        if ("TRUE".equals(WorkCache.getAutoApproval(processId, taskDefKey))) {
            //设置为自动审批,判断当前登陆人员是否有审批权限,如果有,则跳过发送消息提醒
            List<Map> listMap = this.getActivitiCommentService().getComentList(workKey, businessKey);
            if (this.checkIsAuth(this.getSrcHandler(variables), listMap)) {
                return;
            }

        }
        WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
        Map paramMap = new HashMap();
        StringBuffer sb = new StringBuffer();
        // With no cached menu, the quotes in the content enclose an empty name.
        sb.append("您有一条新的" + "\"" + (menu == null ? "" : menu.getName()) + "\"" + "等待处理");
        paramMap.put("CONTENT", sb.toString());

        if (this.getAssignee() != null && StringUtil.isNotEmpty(this.getAssignee())) {
            // The assignee's mobile is resolved through CommonService, while the default
            // candidates' numbers come from CacheTranslate. A user with an empty number is
            // skipped.
            String mobile = SpringContextListenerForWorkflowUtil.getBean(CommonService.class).getTransValue("USER_MOBILE", this.getAssignee());
            if (StringUtil.isNotEmpty(mobile)) {
                SpringContextListenerForWorkflowUtil.getBean(NotificationService.class).send("SMS", "10001", "ACT_NOTICT_EMAIL", mobile, paramMap);
            }
        } else {
            if (this.getDefaultUserList() != null && this.getDefaultUserList().size() > 0) {
                List<String> userList = this.getDefaultUserList();
                for (String toUserId : userList) {
                    String mobile = CacheTranslate.getTranslateCache("USER_MOBILE", toUserId);
                    if (StringUtil.isNotEmpty(mobile)) {
                        SpringContextListenerForWorkflowUtil.getBean(NotificationService.class).send("SMS", "10001", "ACT_NOTICT_EMAIL", mobile, paramMap);
                    }
                }
            }
        }

    }

    @Override
    public void dealApprove(String businessKey) {

    }

    @Override
    public void dealBack(String businessKey) {

    }

    @Override
    public void dealRevoke(String businessKey) {

    }

    @Override
    public void dealRefuse(String businessKey) {

    }

    @Override
    public void dealLastApprove(String businessKey) {

    }

    /**
     * Fetches the comment service from the Spring context on each call.
     */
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
            if (userList.contains(userId) && "insteadApprove".equals(actionType)) {
                return true;
            }
            if (userList.contains(userId) && "reback".equals(actionType)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void dealInsteadApprove(String businessKey) {

    }


}
