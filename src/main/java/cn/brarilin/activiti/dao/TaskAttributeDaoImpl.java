/*
 * Reads and deletes task-attribute rows for a process through DBHelper on the TaskAttribute table,
 * matching PROCESS_ID and, where needed, the task key or action. Each method builds its own helper
 * and runs a single delete or unpaged query.
 */
package cn.brarilin.activiti.dao;

import cn.brarilin.activiti.entity.TaskAttribute;
import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.dao.BaseDaoImpl;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class TaskAttributeDaoImpl extends BaseDaoImpl implements TaskAttributeDao {

	@Override
	public void deleteTaskAtt(String processId) {
		DBHelper dbHelper = DBHelper.getInstances(TaskAttribute.class);
		dbHelper.addCondition(Expression.eq("PROCESS_ID", processId));
		dbHelper.delete();
	}

	@Override
	public List<Map> findTaskAtt(String processId) {
		DBHelper dbHelper = DBHelper.getInstances(TaskAttribute.class);
		dbHelper.addCondition(Expression.eq("PROCESS_ID", processId));
		return dbHelper.querySql();
	}

	@Override
	public List<Map> getTaskAtt(String processId, String activityId) {
		DBHelper dbHelper = DBHelper.getInstances(TaskAttribute.class);
		dbHelper.addCondition(Expression.eq("PROCESS_ID", processId));
		// The column is spelled TAKS_DEF_KEY here and in getApplySelectActivity, and must match
		// the mapped column name exactly.
		dbHelper.addCondition(Expression.eq("TAKS_DEF_KEY", activityId));
		return dbHelper.querySql();
	}

	@Override
	public List<Map> getApplySelectActivity(String processId) {
		DBHelper dbHelper = DBHelper.getInstances(TaskAttribute.class);
		dbHelper.setQueryColumn("TAKS_DEF_KEY,STATE,ACTION");
		dbHelper.addCondition(Expression.eq("PROCESS_ID", processId));
		// Only rows whose ACTION is one of the two applicant-select values are returned, limited
		// to the three listed columns.
		dbHelper.addCondition(Expression.in("ACTION", new String[] {"applyerSelect","applyerSelectText"}));
		return dbHelper.querySql();
	}

}
