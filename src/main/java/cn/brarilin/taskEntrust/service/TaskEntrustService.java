/*
 * Lists delegations for the request layer, and creates, deletes and resolves them. Creation is the
 * only operation that checks anything before writing.
 */
package cn.brarilin.taskEntrust.service;

import cn.brarilin.system.common.BaseException;
import cn.brarilin.taskEntrust.entity.TaskEntrust;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface TaskEntrustService {

	/**
	 * 查询我申请的任务委托
	 */
	List<Map> queryMyTaskEntrust(String userId);

	/**
	 * 查询我处理的任务委托
	 */
	List<Map> queryMyHandleTaskEntrust(String userId);

	/**
	 * Although BaseException is declared, the implementation signals an overlap with
	 * BaseRuningTimeException.
	 */
	void createTaskEntrust(TaskEntrust taskEntrust) throws BaseException;

	void deleteTaskEntrust(String id);

	/**
	 * Returns entries ending on or before endTime.
	 */
	List<Map> queryTaskEntrustByEndTime(String userId, String type, Date endTime);

	List<Map> queryTaskEntrustByValidityTime(String userId, String type, Date beginTime, Date endTime);

	/**
	 * 查询真实的执行人
	 * 
	 * @param type
	 *            任务类型
	 */
	String queryHandleUser(String userId, String type);

}
