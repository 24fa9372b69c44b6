/*
 * Extends BaseDao with a single bulk write that stores WorkBusinessVariable values as history
 * records.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.dao.BaseDao;
import cn.brarilin.workflow.activimpl.entity.WorkBusinessVariable;

public interface WorkHistoryBusinessVariableDao extends BaseDao {
    public void saveHisVariables(WorkBusinessVariable[] businessVariables);
}
