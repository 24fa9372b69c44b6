package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.param.WorkFlowQuickMenuParam;
import cn.brarilin.activiti.util.ActivitiUtils;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.notification.service.NotificationService;
import cn.brarilin.system.common.CacheTranslate;
import cn.brarilin.system.service.CommonService;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringInit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgActivityGlobalListener extends BaseActivitiTaskEventListener {

    @Override
    public void lastApprove(String businessKey) {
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
    public void execute(String action, String businessKey) {
        // 消息环节
        if (!"TRUE".equals(CacheActiviti.isMsgActivity(getTask().getProcessDefinitionId(), getTask().getTaskDefinitionKey()))) {
            return;
        }
        Map variables = getActivitiVariables();
        String workKey = (String) variables.get("workKey");
        String processId = getTask().getProcessDefinitionId();
        String taskDefKey = getTask().getTaskDefinitionKey();
        boolean isNotice = "TRUE".equals(CacheActiviti.isTodoNoticeByEmail(processId, taskDefKey));
        WorkFlowQuickMenuParam menu = CacheActiviti.getWorkFlowQuickMenu(workKey);
        // isDefineMsg is true only when a menu exists and its content is non-blank. With no
        // content, nobody is notified, but the task is still cleaned up and completed.
        boolean isDefineMsg = (menu != null && StringUtil.isNotBlank((String)menu.getMsgActivity().get("content"))) ? true : false;
        String message = menu == null ? null : (String)menu.getMsgActivity().get("content");
        String url = menu == null ? null : (String)menu.getMsgActivity().get("url");
        StringBuffer sb = null;
        // The assignee branch takes precedence. With assignee u1 and defaults [u2, u3], only u1 is
        // notified.
        if (getAssignee() != null && StringUtil.isNotEmpty(getAssignee()) && isDefineMsg) {
            SpringInit.getBean(NotificationService.class).sendRemindNoticeMessage(getAssignee(), ActivitiUtils.replaceParam(message, variables), ActivitiUtils.replaceParam(url, variables));
            if (isNotice) {
                Map paramMap = new HashMap<>();
                sb = new StringBuffer();
                sb.append(ActivitiUtils.replaceParam(message, variables));
                paramMap.put("CONTENT", sb.toString());
                // The assignee's mobile comes through CommonService, while the loop below reads
                // CacheTranslate directly; an SMS goes out only when a mobile is found.
                String mobile = SpringInit.getBean(CommonService.class).getTransValue("USER_MOBILE", getAssignee());
                if(StringUtil.isNotEmpty(mobile)){
                	SpringInit.getBean(NotificationService.class).send("SMS", "10001", "ACT_NOTICT_EMAIL", mobile, paramMap);
                }
            }
            // The assignee is cleared only in this branch, that is, only when a message was
            // defined and sent to them.
            getTask().setAssignee(null);
        } else if(getDefaultUserList()!=null && getDefaultUserList().size()>0 && isDefineMsg) {
            List<String> userList = getDefaultUserList();
            for (String toUserId : userList) {
                SpringInit.getBean(NotificationService.class).sendRemindNoticeMessage(toUserId, ActivitiUtils.replaceParam(message, variables), ActivitiUtils.replaceParam(url, variables));
                if (isNotice) {
                    Map paramMap = new HashMap<>();
                    sb = new StringBuffer();
                    sb.append(ActivitiUtils.replaceParam(message, variables));
                    paramMap.put("CONTENT", sb.toString());
                    String mobile = CacheTranslate.getTranslateCache("USER_MOBILE", toUserId);
                    if(StringUtil.isNotEmpty(mobile)){
                    	SpringInit.getBean(NotificationService.class).send("SMS", "10001", "ACT_NOTICT_EMAIL", mobile, paramMap);
                    }
                }
            }
        }
        // Candidate cleanup runs whichever branch fired, including when no message was sent.
        if(getDefaultUserList()!=null && getDefaultUserList().size()>0) {
            List<String> userList = getDefaultUserList();
            for (String toUserId : userList) {
                getTask().deleteCandidateUser(toUserId);
            }
        }
        if(getDefaultRoleList()!=null && getDefaultRoleList().size()>0) {
            List<String> roleList = getDefaultRoleList();
            for (String role : roleList) {
                getTask().deleteCandidateGroup(role);
            }
        }
        // Completing here advances the process without waiting for anyone, so every step above
        // must run first.
        getTaskService().complete(getTask().getId(), variables);
    }

}
