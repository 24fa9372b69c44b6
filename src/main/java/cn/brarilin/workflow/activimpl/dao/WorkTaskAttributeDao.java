/*
 * Declares reads and deletes of task attributes scoped by process id, with one lookup narrowed
 * further by task definition key.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.dao.BaseDao;

import java.util.List;
import java.util.Map;

public interface WorkTaskAttributeDao extends BaseDao {

	void deleteTaskAtt(String processId);

	@SuppressWarnings("rawtypes")
	List<Map> findTaskAtt(String processId);

	@SuppressWarnings("rawtypes")
	List<Map> getTaskAtt(String id, String taks_def_key);

	@SuppressWarnings("rawtypes")
	List<Map> getApplySelectActivity(String processId);

}
