package cn.brarilin.activiti.service;

import java.util.List;
import java.util.Map;

import org.activiti.engine.task.Task;
import org.springframework.stereotype.Service;

/**
 * 流程意见
 */
@Service
public interface ActivitiCommentService {

    /**
     * This overload looks up the task from key, business key and task definition key, and writes
     * as the session user. The other overload takes the Task and the user directly.
     */
    void saveComment(String key, String BusinssKey, String message, String type, String currentTaskDefKey, String isAdmin);

    /**
     * 以指定用户身份保存流程意见
     *
     * @param task        当前待办
     * @param businessKey 业务key
     * @param userId      处理人id
     * @param message     意见内容
     * @param actionType  动作类型
     */
    void saveComment(Task task, String businessKey, String userId, String message, String actionType);

    List<Map> getComentList(String key, String BusinssKey);
}
