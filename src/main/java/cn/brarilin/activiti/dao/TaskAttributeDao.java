package cn.brarilin.activiti.dao;

import cn.brarilin.system.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * Queries on task attribute rows, keyed by process id and task definition key.
 */
public interface TaskAttributeDao extends BaseDao {

	/**删除任务属性
	 * @param processId
	 */
	public void deleteTaskAtt(String processId);

	/**根据进程id查询任务属性
	 * @param processId
	 * @return
	 */
	public List<Map> findTaskAtt(String processId);

	/**根据进程id和节点id查询
	 * @param processId
	 * @param activityId
	 * @return
	 */
	public List<Map> getTaskAtt(String processId, String activityId);


	/**根据processId查询
	 * @param processId
	 * @return
	 */
	public List<Map> getApplySelectActivity(String processId);

}
