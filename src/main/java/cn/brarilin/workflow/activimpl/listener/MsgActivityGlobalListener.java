/*
 * Handles message nodes. When the node is flagged as a message activity, it sends a reminder built
 * from the quick-menu template of the workKey. The reminder goes to the assignee or, with no
 * assignee, to each default candidate user, optionally followed by an SMS to that user's mobile.
 * The task is then completed so the flow moves on without a manual step. Reminders are sent only
 * when the template content is not blank; candidate removal and completion happen in every flagged
 * case.
 */
package cn.brarilin.workflow.activimpl.listener;

import cn.brarilin.notification.service.NotificationService;
import cn.brarilin.system.common.CacheTranslate;
import cn.brarilin.system.service.CommonService;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.listener.base.BaseProcessOperationModeEventListener;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.activimpl.utils.WorkUtils;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Code Description: Sends a reminder to the handlers when a message node is reached, then completes the task
 */
public class MsgActivityGlobalListener extends BaseProcessOperationModeEventListener {

    @Override
    public void execute(String action, String businessKey) {

        if (!"TRUE".equals(WorkCache.isMsgActivity(getTask().getProcessDefinitionId(),
            getTask().getTaskDefinitionKey())))
            return;

        // The merged business and process variables fill the template placeholders and are also
        // passed to complete.
        Map variables = getActivitiVariables();

        String workKey = (String) variables.get("workKey");
        String processId = getTask().getProcessDefinitionId();
        String taskDefKey = getTask().getTaskDefinitionKey();
        // This flag decides whether an SMS follows each reminder.
        boolean isNotice = "TRUE"
            .equals(WorkCache.isTodoNoticeByEmail(processId, taskDefKey));

        WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);

        // With no menu, message and url stay null, but isDefineMsg is then false, so no reminder
        // is sent.
        boolean isDefineMsg = menu != null
            && StringUtil.isNotBlank((String) menu.getMsgActivity().get("content"));

        String message = menu != null ? (String) menu.getMsgActivity().get("content") : null;

        String url = menu != null ? (String) menu.getMsgActivity().get("url") : null;

        StringBuffer sb = null;

        if ((getAssignee() != null && StringUtil.isNotEmpty(getAssignee())
            && isDefineMsg)) {
            // Placeholders in both the message and the url are replaced from the merged variables.
            SpringContextListenerForWorkflowUtil.getBean(NotificationService.class).sendRemindNoticeMessage(getAssignee(),
                WorkUtils.replaceParam(message, variables), WorkUtils.replaceParam(url, variables));
            if (isNotice) {

                Map paramMap = new HashMap();
                sb = new StringBuffer();

                sb.append(WorkUtils.replaceParam(message, variables));

                paramMap.put("CONTENT", sb.toString());
                // The assignee's mobile comes from CommonService, while default users are resolved
                // through CacheTranslate. An empty mobile skips only the SMS.
                String mobile = SpringContextListenerForWorkflowUtil.getBean(CommonService.class)
                    .getTransValue("USER_MOBILE", getAssignee());
                if (StringUtil.isNotEmpty(mobile))
                    SpringContextListenerForWorkflowUtil.getBean(NotificationService.class).send(
                        "SMS", "10001", "ACT_NOTICT_EMAIL", mobile, paramMap);
            }
            // The assignee is cleared after the notification is sent.
            getTask().setAssignee(null);

        } else if (getDefaultUserList() != null && getDefaultUserList().size() > 0
            && isDefineMsg) {
            List<String> userList = getDefaultUserList();
            for (String toUserId : userList) {
                SpringContextListenerForWorkflowUtil.getBean(NotificationService.class)
                    .sendRemindNoticeMessage(toUserId, WorkUtils.replaceParam(message, variables),
                        WorkUtils.replaceParam(url, variables));
                if (isNotice) {
                    Map paramMap = new HashMap();
                    sb = new StringBuffer();

                    sb.append(WorkUtils.replaceParam(message, variables));

                    paramMap.put("CONTENT", sb.toString());
                    String mobile = CacheTranslate.getTranslateCache("USER_MOBILE", toUserId);
                    if (StringUtil.isNotEmpty(mobile))
                        SpringContextListenerForWorkflowUtil.getBean(NotificationService.class).send(
                            "SMS", "10001", "ACT_NOTICT_EMAIL", mobile, paramMap);
                }
            }

        }

        // Default candidates and groups are removed even when no message was sent.
        if (getDefaultUserList() != null && getDefaultUserList().size() > 0) {
            List<String> userList = getDefaultUserList();
            for (String toUserId : userList) {
                getTask().deleteCandidateUser(toUserId);
            }
        }
        if (getDefaultRoleList() != null && getDefaultRoleList().size() > 0) {
            List<String> roleList = getDefaultRoleList();
            for (String role : roleList) {
                getTask().deleteCandidateGroup(role);
            }
        }
        // Completing with the merged map also passes the business values on to the task service.
        getTaskService().complete(getTask().getId(), variables);

    }

    /**
     * The deal* hooks are empty; all work happens in execute.
     */
    @Override
    public void dealApprove(String businessKey) {

    }

    @Override
    public void dealInsteadApprove(String businessKey) {

    }

    @Override
    public void dealBack(String businessKey) {

    }

    @Override
    public void dealRebackApprove(String businessKey) {

    }
    @Override
    public void dealLastApprove(String businessKey) {

    }

    @Override
    public void dealRevoke(String businessKey) {

    }

    @Override
    public void dealRefuse(String businessKey) {

    }

}
