/*
 * Extends BaseDao with one write, which takes an array of BusinessVariable entities to save as
 * history.
 */
package cn.brarilin.activiti.dao;

import cn.brarilin.activiti.entity.BusinessVariable;
import cn.brarilin.system.dao.BaseDao;

/**
 * 业务变量历史（旧版，实体为 cn.brarilin.activiti.entity.BusinessVariable）
 */
public interface HisBusinessVariableDao extends BaseDao {

    public void saveHisVariables(BusinessVariable[] businessVariables);

}
