/*
 * Declares reads and deletes of custom business variables stored per business key, optionally
 * narrowed by work key, task id or variable names; results come back as rows, id arrays or a
 * name-to-text map.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 自定义
 *
 */
public interface WorkBusinessVariableDao extends BaseDao {

    /**
     * 根据 业务id query 流程变量
     */
    public List<Map> queryBusKeyAndValue(String bussineKey,String workKey);

    /**
     * Looks variables up by task id instead of by business key.
     */
    public List<Map> queryBusVariByTaskId(String taskID);
    
    
    /**
     * 根据业务主键查询业务变量ID
     * 
     */
    public String[] queryBusinessVariableId(String bussineKey, String workKey);
    
    /**
     * 根据业务主键和变量名称查询业务变量ID
     * 
     */
    public String[] queryBusinessVariableIdByName(String bussineKey, String[] names);

    /**
     * 查询任务表单自定义变量
     */
    public Map findTaskVariables(String workKey,String businessKey);


    // 删除流程实例的自定义参数
    public void deleteVariables(String businessKey);
}
