/*
 * Declares a single parameterless query whose rows come back as raw maps.
 */
package cn.brarilin.activiti.dao;

import java.util.List;
import java.util.Map;

/**
 * 流程定义查询；由 WorkProcessDefintionDaoImpl 实现
 */
public interface ActivitiProcessDefintionDao {

    public List<Map> findAllProcessDefintion();

}
