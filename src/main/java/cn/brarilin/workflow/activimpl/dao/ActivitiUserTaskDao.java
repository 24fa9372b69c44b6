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

    /**
     * queryWaitingTask has three overloads that differ only in their parameter lists; the
     * seven-argument one adds title, time range and status filters.
     */
    public List<Map> queryWaitingTask(String userId,String processKey,String businessKey);

    public List<Map> queryWaitingTask(String userId);
    
    public List<Map> queryWaitingTaskPage(String userId);

    public List<Map> queryWaitingTaskByWorkKeys(String[] workKey,String userId);

    public List<Map> queryMyStartTask(String userId);

    public List<Map> queryJoinTask(String userId,String processKey,String businessKey);

    public List<Map> queryJoinTask(String userId);

    public List<Map> queryJoinTaskByWorkKeys(String[] workKey,String userId);

    /**
     * Takes several work keys in one call; rows are untyped column maps.
     */
    public List<Map> findCurrentUsers(String[] WorkKeys);

    public List<Map> findTask(String userId,String taskName);
    
    /**
     * Argument order differs from queryWaitingTaskByBatchOption, which takes title before userId;
     * check the order when switching between them.
     */
    public List<Map> queryWaitingTask(String userId,String title,String processKey, String businessKey, Date startTime, Date endTime,String status);

    public List<Map> queryWaitingTaskByBatchOption(String title, String userId,String processKey,String businessKey, Date startTime, Date endTime,String status);

    public List<Map> queryJoinTask(String userId,String title,String processKey,String businessKey, Date startTime, Date endTime,String status,String taskNodeType);

    public List<Map> queryOutTimeTodoTask();
   
    public List<Map> getAuthListGroup(String userid);


    public List<Map> getEndAuthListGroup(String userid);

}
