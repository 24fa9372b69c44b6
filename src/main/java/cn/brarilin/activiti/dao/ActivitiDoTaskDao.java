/*
 * Declares task queries that each return rows as raw maps. Overloads narrow the rows by work key,
 * user id and description, or by an array of work keys. The longer forms add a time window, an
 * applicant and a corporate organisation id.
 */
package cn.brarilin.activiti.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 待办、已办任务查询；由 ActivitiDoTaskDaoImpl 实现
 */
public interface ActivitiDoTaskDao {

    public List<Map> queryWaitingTask(String workKey, String userId, String description);

    public List<Map> queryWaitingTask(String userId);

    public List<Map> queryWaitingTaskPage(String userId);

    public List<Map> queryWaitingTaskByWorkKeys(String[] workKeys, String userId);

    public List<Map> queryJoinTask(String workKey, String userId, String description);

    public List<Map> queryJoinTask(String userId);

    public List<Map> queryJoinTaskByWorkKeys(String[] workKeys, String userId);

    public List<Map> queryMyStartTask(String userId);

    /**
     * Takes an array of business keys, so one call covers several keys at once.
     */
    public List<Map> findCurrentUsers(String[] businessKey);

    public List<Map> findTask(String workKey, String businessKey);

    public List<Map> queryWaitingTaskByBatchOption(String workKey, String userId, String description, Date beginTime,
            Date endTime, String applyUser, String corpOrgId);

    public List<Map> queryWaitingTask(String workKey, String userId, String description, Date beginTime, Date endTime,
            String applyUser, String corpOrgId);

    /**
     * Unlike the matching waiting-task overload, this one also takes an action argument before the
     * organisation id.
     */
    public List<Map> queryJoinTask(String workKey, String userId, String description, Date beginTime, Date endTime,
            String applyUser, String action, String corpOrgId);

    /**
     * This lookup and the two grouping lookups below are the only methods here that take no
     * arguments.
     */
    public List<Map> queryOutTimeTodoTask();

    public List<Map> getAuthListGroup();

    public List<Map> getEndAuthListGroup();

}
