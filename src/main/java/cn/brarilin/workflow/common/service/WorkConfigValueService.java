package cn.brarilin.workflow.common.service;

import cn.brarilin.workflow.activimpl.entity.WorkConfigValue;

import java.util.List;
import java.util.Map;

public interface WorkConfigValueService {
	/**
	 * Varargs counterpart of saveBean; returns nothing, so saved beans are not handed back.
	 */
	public void saveBeans(WorkConfigValue... beans);

	public WorkConfigValue saveBean(WorkConfigValue bean);

	public WorkConfigValue updateBean(WorkConfigValue bean);

	/**
	 * Varargs ids; a call with none is legal.
	 */
	public Integer deleteBean(String... ids);

	public Map<String, Object> getConfigValue(String id);

	/**
	 * 根据业务KEY获取KEY/VALUE，例如案例中的表单有多个 这个是 多个Form Key+Value的合集
	 * 
	 * @param workKey
	 * @return
	 */
	public List<Map> getConfigValueList(String workKey);

	/**
	 * 根据业务KEY获取KEY/VALUE，一个Form Key+Value
	 * 这个是 一个Form对应的的KEY+Value,例如案例中的表单有多个，但是根据module_key取唯一的表单的参数
	 * 
	 * @param workKey
	 * @param module_key
	 * @return
	 */
	public List<Map> getConfigValueList(String workKey, String module_key);

	/**
	 * Adds taskKey to the workKey and module_key lookup.
	 */
	public List<Map> getConfigValueList(String workKey, String module_key, String taskKey);

	/**
	 * 根据业务KEY获取KEY:VALUE与 业务配置
	 * 
	 * @param workKey
	 * @return
	 */
	public Map<String, Object> getConfigValueMap(String workKey);

	/**
	 * 根据业务KEY获取KEY:VALUE与 业务配置
	 * 
	 * @param workKey
	 * @return
	 */
	public Map<String, Object> getConfigValueMap(String workKey, String module_key);

	/**
	 * Map form of the three-key lookup; adds taskKey to workKey and module_key.
	 */
	public Map<String, Object> getConfigValueMap(String workKey, String module_key, String taskKey);

	/**
	 * 获取模块KEY
	 * 
	 * @return
	 */
	public List<String> getAllWorkFlowKeys();
}
