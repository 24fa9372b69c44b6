/*
 * Passes every call through to TaskEntrustDao except createTaskEntrust. That method first asks the
 * overlap query for entries with the same source user and type. It saves only when none are found.
 */
package cn.brarilin.taskEntrust.service;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.entity.BaseEntity;
import cn.brarilin.taskEntrust.dao.TaskEntrustDao;
import cn.brarilin.taskEntrust.entity.TaskEntrust;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskEntrustServiceImpl implements TaskEntrustService {

	@Autowired
	private TaskEntrustDao taskEntrustDao;

	@Override
	public List<Map> queryMyTaskEntrust(String userId) {
		return taskEntrustDao.queryMyTaskEntrust(userId);
	}

	@Override
	public List<Map> queryMyHandleTaskEntrust(String userId) {
		return taskEntrustDao.queryMyHandleTaskEntrust(userId);
	}

	@Override
	public void createTaskEntrust(TaskEntrust taskEntrust) {
		String userId = taskEntrust.getSOURCE_USER();
		String type = taskEntrust.getTYPE();
		Date beginTime = taskEntrust.getBEGIN_TIME();
		Date endTime = taskEntrust.getEND_TIME();
		// Uses the validity-time query, so an overlap means the new period's span contains an
		// existing end, or an existing entry covers the new end.
		List list = this.queryTaskEntrustByValidityTime(userId, type, beginTime, endTime);
		if (list.size() > 0) {
			// The message key is passed as the exception text; the entity is not saved.
			throw new BaseRuningTimeException("activiti.entruts.isExistsByTime");
		}
		taskEntrustDao.save(new BaseEntity[] { taskEntrust });
	}

	@Override
	public void deleteTaskEntrust(String id) {
		// The id is wrapped in a one-element array for the DAO's batch delete.
		taskEntrustDao.delete(new String[] { id });
	}

	@Override
	public List<Map> queryTaskEntrustByEndTime(String userId, String type, Date endTime) {
		return taskEntrustDao.queryTaskEntrustByEndTime(userId, type, endTime);
	}

	@Override
	public List<Map> queryTaskEntrustByValidityTime(String userId, String type, Date beginTime, Date endTime) {
		return taskEntrustDao.queryTaskEntrustByValidityTime(userId, type, beginTime, endTime);
	}

	@Override
	public String queryHandleUser(String userId, String type) {
		return taskEntrustDao.queryHandleUser(userId, type);
	}

}
