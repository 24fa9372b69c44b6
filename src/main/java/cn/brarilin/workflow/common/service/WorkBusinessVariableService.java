package cn.brarilin.workflow.common.service;

import java.util.Map;

/**
 * All maps are raw types; the nested layout described below is the contract callers rely on.
 */
public interface WorkBusinessVariableService {
	/***
	 *  拆分实体参数，带模块参数的值 {模块key：{ key:xxx , type:xxx , value:xxx }}
	 * 
	 * @param bus_key
	 * @param entity
	 */
	Map splitVaribleMap(String bus_key, Map entity);

	/***
	 *   保存业务变量值，实体类 key-value 格式
	 */
	void saveBusinessVarible(Map entity);

	/***
	 *  拼装实体参数，带模块参数的值 {模块key：{ key:xxx , type:xxx , value:xxx }} 例如：[模块1：[字段1：值1，
	 *  字段2：值2 ]]
	 */
	Map queryBusKeyAndValue(String bus_key, String mod_key);

	Map queryBusVariByTaskId(String taskId);

	Map findTaskVariables(String taskId);

	/**
	 * Takes a process instance id, while the other methods here take a task id or business key.
	 */
	void deleteVariables(String processInstanceId);
}
