/*
 * Reads and deletes TaskAttribute rows through DBHelper. Each call builds a fresh helper for the
 * entity and filters on PROCESS_ID, so no state is shared between calls. getTaskAtt narrows the
 * rows to one task definition key. getApplySelectActivity keeps only rows whose ACTION is one of
 * two fixed values and returns just three columns.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.dao.BaseDaoImpl;
import cn.brarilin.workflow.activimpl.entity.TaskAttribute;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class WorkTaskAttributeDaoImpl extends BaseDaoImpl implements WorkTaskAttributeDao {

	/**
	 * deleteTaskAtt
	 */
	@Override
	public void deleteTaskAtt(String processId) {
		DBHelper sqlHelper = DBHelper.getInstances(TaskAttribute.class);
		sqlHelper.addCondition(Expression.eq("PROCESS_ID", processId));
		// Removes the attribute rows that match the process id.
		sqlHelper.delete();
	}

	/**
	 * findTaskAtt
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List<Map> findTaskAtt(String processId) {
		DBHelper sqlHelper = DBHelper.getInstances(TaskAttribute.class);
		sqlHelper.addCondition(Expression.eq("PROCESS_ID", processId));
		return sqlHelper.querySql();
	}

	/**
	 * getTaskAtt
	 */
	@SuppressWarnings({ "rawtypes" })
	@Override
	public List<Map> getTaskAtt(String id, String taks_def_key) {
		DBHelper sqlHelper = DBHelper.getInstances(TaskAttribute.class);
		sqlHelper.addCondition(Expression.eq("PROCESS_ID", id));
		// The column is spelled TAKS_DEF_KEY, and the condition must use that spelling exactly.
		sqlHelper.addCondition(Expression.eq("TAKS_DEF_KEY", taks_def_key));
		return sqlHelper.querySql();
	}

	/**
	 * getApplySelectActivity
	 */
	@SuppressWarnings({ "rawtypes" })
	@Override
	public List<Map> getApplySelectActivity(String processId) {
		DBHelper sqlHelper = DBHelper.getInstances(TaskAttribute.class);
		// Only these three columns are selected, so the returned maps hold no other keys.
		sqlHelper.setQueryColumn("TAKS_DEF_KEY,STATE,ACTION");
		sqlHelper.addCondition(Expression.eq("PROCESS_ID", processId));
		// An IN condition keeps rows whose ACTION equals either of the two listed strings.
		sqlHelper.addCondition(Expression.in("ACTION", new String[] { "applyerSelect", "applyerSelectText" }));
		return sqlHelper.querySql();
	}

}
