/*
 * Extends BaseDao with lookups of business variables by business key, work key, task id or
 * variable names, and a delete keyed by business key.
 */
package cn.brarilin.activiti.dao;

import cn.brarilin.system.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 业务变量；由 WorkBusinessVariableDaoImpl 实现
 */
public interface BusinessVariableDao extends BaseDao {

    public List<Map> queryBusKeyAndValue(String bussineKey, String workKey);

    public List<Map> queryBusVariByTaskId(String taskID);

    public String[] queryBusinessVariableIdByName(String bussineKey, String[] names);

    /**
     * Returns one map, unlike the list-returning lookups above.
     */
    public Map findTaskVariables(String workKey, String businessKey);

    public void deleteVariables(String businessKey);

}
