/*
 * Declares the user-task queries that callers rely on. Their names point to waiting, self-started
 * and joined tasks, lookups by work keys, filtered and batch searches, overdue tasks and
 * authorization groups. Every query returns rows as a List of raw Maps, so callers read columns by
 * key. queryWaitingTask and queryJoinTask are overloaded by parameter count, so the argument list
 * a caller passes picks which filter set applies.
 */
package cn.brarilin.workflow.activimpl.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 关于流程UserTask用户任务的SQL语句处理
 *
 */
@Service
public interface ActivitiUserTaskDao {

    public List<Map> queryWaitingTask(String userId,String processKey,String businessKey);

    public List<Map> queryWaitingTask(String userId);
    
    public List<Map> queryWaitingTaskPage(String userId);

    public List<Map> queryWaitingTaskByWorkKeys(String[] workKey,String userId);

    public List<Map> queryMyStartTask(String userId);

    public List<Map> queryJoinTask(String userId,String processKey,String businessKey);

    public List<Map> queryJoinTask(String userId);

    public List<Map> queryJoinTaskByWorkKeys(String[] workKey,String userId);

    public List<Map> findCurrentUsers(String[] WorkKeys);

    public List<Map> findTask(String userId,String taskName);
    
    /**
     * This seven-argument overload is chosen over the one- and three-argument versions purely by
     * the number and types of arguments.
     */
    public List<Map> queryWaitingTask(String workKey, String userId, String description, Date beginTime, Date endTime, String applyUser, String corpOrgId);

    public List<Map> queryWaitingTaskByBatchOption(String workKey, String userId, String description, Date beginTime, Date endTime, String applyUser, String corpOrgId);

    public List<Map> queryJoinTask(String workKey, String userId, String description, Date beginTime, Date endTime, String applyUser, String action, String corpOrgId);

    public List<Map> queryOutTimeTodoTask();
   
    public List<Map> getAuthListGroup(String userid);


    public List<Map> getEndAuthListGroup(String userid);

}
