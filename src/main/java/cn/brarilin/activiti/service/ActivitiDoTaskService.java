/*
 * Declares the to-do task queries. These are pending and joined tasks for a user, with overloads
 * taking one process definition key or an array of keys. Other variants return only business keys
 * or business key and form key maps, or filter by dates, type and time. There are also overdue
 * tasks and authorisation group lists. Results are TaskParam objects or untyped maps.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.workflow.activimpl.param.TaskParam;
import cn.brarilin.system.common.BaseRuningTimeException;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 待办操作
 */
@Service
public interface ActivitiDoTaskService {
    List<TaskParam> waitingTask(String key, String userName, String userId);

    List<TaskParam> waitingTask(String[] key, String userId);

    List<TaskParam> joinTask(String key, String userName, String userId);

    List<TaskParam> joinTask(String[] key, String userId);

    /**
     * The only joinTask variant that takes neither a key nor a user name.
     */
    List<TaskParam> joinTask(String userId);

    List<String> getBusinessKeyByWaitingTasks(String key, String userId);

    List<String> getBusinessKeyByWaitingTasks(String[] key, String userId);

    List<Map> getBusinessKeyAndFormKeyByWaitingTasks(String key, String userId);

    List<Map> getBusinessKeyAndFormKeyByWaitingTasks(String[] key, String userId);

    List<String> getBusinessKeyByJoinTasks(String key, String userId);

    List<String> getBusinessKeyByJoinTasks(String[] key, String userId);

    /**
     * The only method declared to throw BaseRuningTimeException; unlike the other queries it takes
     * no user argument.
     */
    List<Map> getCurrentUserTodoInfos() throws BaseRuningTimeException;

    List<Map> getCurrentUser(String[] key);

    List<TaskParam> findTask(String key, String BusKey);

    List<TaskParam> queryWaitingTask(String key, String userId, String userName, Date beginDate, Date endDate, String type, String time);

    List<TaskParam> queryWaitingTaskByBatchOption(String key, String userId, String userName, Date beginDate, Date endDate, String type, String time);

    List<TaskParam> queryJoinTask(String key, String userId, String userName, Date beginDate, Date endDate, String type, String time, String verifyType);

    List<Map> queryOutTimeTodoTask();
    
    List<Map> getAuthListGroup();

    List<Map> getEndAuthListGroup();
}
