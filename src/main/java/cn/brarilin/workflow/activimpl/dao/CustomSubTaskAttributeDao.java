/*
 * Declares deletion and lookup of sub-task attribute rows by process definition id, by task id, or
 * by definition id plus task definition key, on top of BaseDao.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.dao.BaseDao;

import java.util.List;
import java.util.Map;

public interface CustomSubTaskAttributeDao extends BaseDao {

    void deleteTaskAttByProcessId(String processId);

    void deleteTaskAttByTaskId(String taskId);

    List<Map> findTaskAtt(String processDefId);

    List<Map> getTaskAtt(String processDefId, String taskDefineKey);

    List<Map> getTaskAttByTaskId(String taskId);
}
