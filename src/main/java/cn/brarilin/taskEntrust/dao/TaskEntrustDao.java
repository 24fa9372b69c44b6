/*
 * Declares the lookups on ACT_TASK_ENTRUST by source or handling user, task type and END_TIME
 * ranges, plus the current real handler; save and delete come from BaseDao.
 */
package cn.brarilin.taskEntrust.dao;

import cn.brarilin.system.dao.BaseDao;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface TaskEntrustDao extends BaseDao {

	/**
	 * 查询我申请的任务委托
	 */
	List<Map> queryMyTaskEntrust(String userId);

	/**
	 * 查询我处理的任务委托
	 */
	List<Map> queryMyHandleTaskEntrust(String userId);

	/**
	 * 根据时间查询委托任务
	 */
	List<Map> queryTaskEntrustByTime(String userId, String type, Date beginTime, Date endTime);

	/**
	 * Entries ending on or before endTime.
	 */
	List<Map> queryTaskEntrustByEndTime(String userId, String type, Date endTime);

	/**
	 * Entries whose period touches the span from beginTime to endTime; used to detect overlap.
	 */
	List<Map> queryTaskEntrustByValidityTime(String userId, String type, Date beginTime, Date endTime);

	/**
	 * 查询真实的执行人
	 */
	String queryHandleUser(String userId, String type);

}
