package cn.brarilin.activiti.service;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 工作流消息提醒
 */
@Service
public interface ActivitiSendMessageService {

    /**
     * The implementation keeps these variables for later calls. approveMessageAdd fills the
     * placeholders of a menu's email template from them.
     */
    public void setVariables(Map variables);

    /**
     * 申请消息提醒--驳回
     * @param workKey
     * @param toUser
     * @param fromUser
     * @param url
     */
    public void applyMessageAdd(String workKey, String toUser, String fromUser, String url);

    /**
     * 申请消息提醒---驳回移除
     * @param workKey
     */
    public void applyMessageMin(String workKey, String toUser, String fromUser, String url);

    /**
     * 审批消息提醒--添加
     * @param workKey
     * @param toUser
     * @param fromUser
     */
    public void approveMessageAdd(String workKey, String toUser, String fromUser);

    /**
     * 审批消息提醒---移除
     * @param workKey
     * @param user
     * 更新后审批人
     */
    public void approveMessageMin(String workKey, List<String> user);
}
