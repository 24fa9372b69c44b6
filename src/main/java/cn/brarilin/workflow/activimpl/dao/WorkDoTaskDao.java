/*
 * Declares the query contract for task lookups keyed by user id, workflow keys, task keys and
 * process instance ids. Every method returns a list of row maps, except deleteTaskInfoCascade,
 * which returns a boolean. Many names are overloaded with different arity, and several long
 * signatures take adjacent String parameters in differing orders. Callers must match the declared
 * order exactly, because swapped strings still compile.
 */
package cn.brarilin.workflow.activimpl.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface WorkDoTaskDao {

    /**
     * The three-String form takes userId, workKey and taskKey in that order, while the
     * one-argument overload below takes only userId.
     */
    public List<Map> queryWaitingTask(String userId, String workKey, String taskKey);

    public List<Map> queryWaitingTask(String userId);

    public List<Map> queryExcutionTasks(String userId);

    public List<Map> queryWaitingTaskNew(String userId);

    public List<Map> queryWaitingTaskBusinessKeyNew(String userId);

    public List<Map> queryWaitingTaskPage(String userId);

    /**
     * Variants that take several workflow keys put the String[] first and userId second, the
     * reverse of the single-key forms that lead with userId.
     */
    public List<Map> queryWaitingTaskByWorkKeys(String[] workKeys, String userId);

    public List<Map> queryMyStartTask(String userId);

    public List<Map> queryJoinTask(String userId, String workKey, String taskKey);

    public List<Map> queryJoinTask(String userId);

    public List<Map> queryJoinTaskByWorkKeys(String[] workKeys, String userId);

    public List<Map> queryJoinTaskNumByWorkKeys(String[] workKeys, String userId);

    /**
     * Takes an array of process instance ids, so many instances are looked up in one call.
     */
    public List<Map> findCurrentUsers(String[] processInstanceIds);

    public List<Map> findCurrentUsersNew(String[] processInstanceIds);

    public List<Map> findTask(String processInstanceId, String taskId);

    public List<Map> findSubTaskByParentTaskId(String parentTaskId);

    public List<Map> findSubTask(String processInstanceId, String taskId);

    public List<Map> findSubTask(String processInstanceId, String taskId, String executionId);

    /**
     * The findSubTask overloads grow from two to four arguments; each extra argument comes after
     * the process instance id and task id.
     */
    public List<Map> findSubTask(String processInstanceId, String taskId, String executionId, String exposeType);

    public List<Map> findSubTaskByTaskKey(String processInstanceId,String taskId, String taskKey);

    public List<Map> findSubTaskInHiTask(String processInstanceId,String taskId, String taskKey);

    public List<Map> findCompletedSubTaskInHiTask(String processInstanceId, String taskId);

    public List<Map> findSubTaskById(String id);

    /**
     * Here status comes before keyword. The OdKeys variants below take keyword before status, and
     * both are plain Strings, so a swapped call still compiles.
     */
    public List<Map> queryWaitingTaskNew(String userId, String workKey, String title, Date startTime, Date endTime,
        String status, String keyword);

    public List<Map> queryWaitingTaskByBatchOptionNew(String userId, String workKey, String title, Date startTime,
        Date endTime, String status, String keyword);

    public List<Map> queryWaitingTaskOdKeys(String[] workKeys, String userId, String title, Date startTime,
        Date endTime, String keyword, String status);

    public List<Map> queryWaitingTaskByBatchOptionOdKeys(String[] workKeys, String userId, String title, Date startTime,
        Date endTime, String keyword, String status);

    /**
     * This has exactly the same parameter list as queryWaitingTaskNew above; only the method name
     * selects between them.
     */
    public List<Map> queryWaitingTask(String userId, String workKey, String title, Date startTime, Date endTime,
        String status , String keyword);

    public List<Map> queryWaitingTaskByBatchOption(String userId, String workKey, String title, Date startTime,
        Date endTime, String status, String keyword);

    /**
     * The join-task searches take keyword, status and applyer in that order, unlike the
     * waiting-task searches, which end with status and keyword.
     */
    public List<Map> queryJoinTask(String userId, String workKey, String title, Date startTime, Date endTime,
        String keyword, String status, String applyer);

    public List<Map> queryJoinTaskKeys(String[] workKeys, String userId, String title, Date startTime, Date endTime,
        String keyword, String status, String applyer);

    public List<Map> queryMyEndTaskKeys(String[] workKeys, String userId, String title, Date startTime, Date endTime,
        String keyword, String status, String applyer);

    public List<Map> queryJoinTaskOd(String userId, String workKey, String title, Date startTime, Date endTime,
        String keyword, String status, String applyer);

    public List<Map> queryJoinTaskOdKeys(String[] workKeys, String userId, String title, Date startTime, Date endTime,
        String keyword, String status, String applyer);

    /**
     * Takes no arguments, so it is not scoped to any user or workflow key.
     */
    public List<Map> queryOutTimeTodoTask();

    public List<Map> getAuthListGroup(String userId);

    public List<Map> getEndAuthListGroup(String userId);

    public List<Map> getMyApplyAndEndAuthListGroup(String userId);

    /**
     * Takes both the process instance id and the task id and reports its outcome as a boolean.
     */
    public boolean deleteTaskInfoCascade(String processInstanceId, String taskId);
}
