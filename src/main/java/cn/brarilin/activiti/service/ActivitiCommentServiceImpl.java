/*
 * Writes and reads workflow comments on Activiti tasks. Both saveComment overloads prepare the
 * message the same way: an "AUDIO:" prefixed list of appendix ids becomes an audio player tag tied
 * to the business key, and an empty message becomes a placeholder. Each then sets the
 * authenticated user on IdentityService before TaskService.addComment, so the engine records that
 * user as the comment's author. The first overload finds the task through ActivitiActionService
 * and takes the user from the session, while the second receives both. getComentList turns the
 * DAO's raw comment rows into display maps.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.activiti.dao.ActivitiCommentDao;
import cn.brarilin.activiti.util.ActivitiVariable;
import cn.brarilin.system.common.CacheTranslate;
import cn.brarilin.system.service.AppendixService;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.ServletUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.IdentityService;
import org.activiti.engine.TaskService;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 流程意见
 */
@Service
public class ActivitiCommentServiceImpl implements ActivitiCommentService {

    @Autowired
    private IdentityService identityService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private ActivitiActionService activitiActionService;
    @Autowired
    private ActivitiCommentDao activitiCommentDao;
    @Autowired
    private AppendixService appendixService;

    @Override
    public void saveComment(String key, String BusinssKey, String message, String type, String currentTaskDefKey, String isAdmin) {
        if (message == null) {
            message = "";
        }
        ProcessInstance processInstance = activitiActionService.findProcessInstanceByBusinessKey(key, BusinssKey);
        // Both lookups run before the appendix relations are updated, so a missing task stops the
        // save before anything is written.
        Task task = activitiActionService.findTaskByProcessInstanceId(processInstance.getId(), currentTaskDefKey, isAdmin);
        if (task == null) {
            throw new IllegalStateException("No active task for business key " + BusinssKey);
        }
        //这块是处理语音字符串的
        if (message.startsWith("AUDIO:")) {
            // Example: "AUDIO:a1,a2" becomes ["a1","a2"]. replace removes every occurrence of the
            // prefix, not only the leading one.
            String appendixId = message.replace("AUDIO:", "");
            String[] appendixIds = appendixId.split(",");
            appendixService.updateRelations(appendixIds,
                    "ACT_HI_COMMENT",
                    BusinssKey);
            // The stored message carries only the business key and table name; the appendix ids
            // reach the comment only through the relation update above.
            message = "<conow-audio-player audio-id=\"" + BusinssKey + '"' +
                    " table-name='ACT_HI_COMMENT'" +
                    " theme='2'>";
        } else {   //流程意见为空时使用占位内容
            if (StringUtil.isEmpty(message))
                message = "<span><br/></span>";
        }
        // The author comes from ServletUtil.getSessionCurrentUser() rather than a parameter,
        // unlike the overload that receives a Task.
        identityService.setAuthenticatedUserId(ServletUtil.getSessionCurrentUser().getID());
        taskService.addComment(task.getId(), task.getProcessInstanceId(), type, message);
    }

    @Override
    public void saveComment(Task task, String businessKey, String userId, String message, String actionType) {
        if (message == null) {
            message = "";
        }
        //这块是处理语音字符串的
        if (message.startsWith("AUDIO:")) {
            String appendixId = message.replace("AUDIO:", "");
            String[] appendixIds = appendixId.split(",");
            appendixService.updateRelations(appendixIds,
                    "ACT_HI_COMMENT",
                    businessKey);
            message = "<conow-audio-player audio-id=\"" + businessKey + '"' +
                    " table-name='ACT_HI_COMMENT'" +
                    " theme='2'>";
        } else {   //流程意见为空时使用占位内容
            if (StringUtil.isEmpty(message))
                message = "<span><br/></span>";
        }
        // The identity set here is what the following addComment call records as the comment's
        // user, so the two calls must stay in this order.
        identityService.setAuthenticatedUserId(userId);
        taskService.addComment(task.getId(), task.getProcessInstanceId(), actionType, message);
    }

    @Override
    public List<Map> getComentList(String key, String BusinssKey) {
        // Rows are raw maps keyed by column names such as USER_ID_, TYPE_, NAME_ and TIME_; each
        // row becomes one new map in the result, in the DAO's order.
        List comments = activitiCommentDao.getComments(key, BusinssKey);
        List list = new ArrayList();
        for (int i = 0; i < comments.size(); i++) {
            Map comment = (Map) comments.get(i);
            Map cm = new HashMap();
            cm.put("userId", comment.get("USER_ID_"));
            // The display name is translated from the user id through the HR_STAFF_INFO
            // translation cache.
            cm.put("userName", CacheTranslate.getTranslateCache("HR_STAFF_INFO", (String) comment.get("USER_ID_")));
            cm.put("type", (String) comment.get("TYPE_"));
            if ("revoke".equals((String) comment.get("TYPE_"))) { //TYPE_为revoke时是申请人撤回，名称显示为申请人
                cm.put("name", "申请人");
            } else {
                cm.put("name", (String) comment.get("NAME_"));
            }
            cm.put("taskDefKey", (String) comment.get("TASK_DEF_KEY_"));
            //流程意见类型汉译
            cm.put("actionType", ActivitiVariable.getTypeName((String) comment.get("TYPE_")));
            // TIME_ is cast to String, parsed and reformatted through DateUtil; a value of another
            // type would fail the cast.
            cm.put("time", DateUtil.dateToString(DateUtil.parasDate((String) comment.get("TIME_"))));
            cm.put("fullMessage", comment.get("MESSAGE_"));
            list.add(cm);
        }
        return list;
    }
}
