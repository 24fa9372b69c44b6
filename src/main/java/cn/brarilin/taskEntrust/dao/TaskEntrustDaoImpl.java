/*
 * Runs each query through a new DBHelper bound to TaskEntrust: conditions are added one by one,
 * then the query runs. The two list queries use queryPageSql. The range lookups use querySql and
 * return row maps. queryHandleUser uses queryObj so it can cast rows to TaskEntrust.
 */
package cn.brarilin.taskEntrust.dao;

import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.dao.BaseDaoImpl;
import cn.brarilin.taskEntrust.entity.TaskEntrust;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class TaskEntrustDaoImpl extends BaseDaoImpl implements TaskEntrustDao {

	/**
	 * 查询我申请的任务委托
	 */
	public List<Map> queryMyTaskEntrust(String userId) {
		DBHelper dbHelper = DBHelper.getInstances(TaskEntrust.class);
		dbHelper.addCondition(Expression.eq("SOURCE_USER", userId));
		// Latest END_TIME first; the handled-by-me query below adds no ordering.
		dbHelper.addCondition(Expression.order("END_TIME DESC"));
		List list = dbHelper.queryPageSql();
		return list;
	}

	/**
	 * 查询我处理的任务委托
	 */
	public List<Map> queryMyHandleTaskEntrust(String userId) {
		DBHelper dbHelper = DBHelper.getInstances(TaskEntrust.class);
		dbHelper.addCondition(Expression.eq("HANDLE_USER", userId));
		List list = dbHelper.queryPageSql();
		return list;
	}

	/**
	 * 根据时间查询委托任务
	 */
	public List<Map> queryTaskEntrustByTime(String userId, String type, Date beginTime, Date endTime) {
		DBHelper dbHelper = DBHelper.getInstances(TaskEntrust.class);
		dbHelper.addCondition(Expression.eq("SOURCE_USER", userId));
		dbHelper.addCondition(Expression.eq("TYPE", type));
		// Both bounds are inclusive (ge/le), so an entry ending exactly at beginTime or endTime
		// matches.
		dbHelper.addCondition(Expression.and(Expression.ge("END_TIME", beginTime), Expression.le("END_TIME", endTime)));
		List list = dbHelper.querySql();
		return list;
	}

	public List<Map> queryTaskEntrustByEndTime(String userId, String type, Date endTime) {
		DBHelper dbHelper = DBHelper.getInstances(TaskEntrust.class);
		dbHelper.addCondition(Expression.eq("SOURCE_USER", userId));
		dbHelper.addCondition(Expression.eq("TYPE", type));
		dbHelper.addCondition(Expression.le("END_TIME", endTime));
		List list = dbHelper.querySql();
		return list;
	}

	public List<Map> queryTaskEntrustByValidityTime(String userId, String type, Date beginTime, Date endTime) {
		DBHelper dbHelper = DBHelper.getInstances(TaskEntrust.class);
		dbHelper.addCondition(Expression.eq("SOURCE_USER", userId));
		dbHelper.addCondition(Expression.eq("TYPE", type));
		// An existing entry matches if it ends inside the new span, or if it covers the new end.
		// For a new span from the 1st to the 10th: the 5th–8th matches the first branch, the
		// 8th–20th matches the second (20 ≥ 10 and 8 ≤ 10), and the 12th–20th matches neither (20
		// > 10 and 12 > 10).
		dbHelper.addCondition(Expression.or(
				Expression.and(Expression.ge("END_TIME", beginTime), Expression.le("END_TIME", endTime)),
				Expression.and(Expression.ge("END_TIME", endTime), Expression.le("BEGIN_TIME", endTime))));
		List list = dbHelper.querySql();
		return list;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public String queryHandleUser(String userId, String type) {
		DBHelper dbHelper = DBHelper.getInstances(TaskEntrust.class);
		dbHelper.addCondition(Expression.eq("SOURCE_USER", userId));
		dbHelper.addCondition(Expression.eq("TYPE", type));
		// Keeps only entries whose END_TIME is at or after the current moment; BEGIN_TIME is not
		// part of this filter.
		dbHelper.addCondition(Expression.ge("END_TIME", new Date()));
		List list = dbHelper.queryObj();
		// If several rows match, the first one returned decides the handler. With none, the result
		// is an empty string, not null.
		if (list.size() > 0) {
			TaskEntrust taskEntrust = (TaskEntrust) list.get(0);
			return taskEntrust.getHANDLE_USER();
		}
		return "";
	}

}
