/*
 * Declares save, update and delete for WorkConfigMeta entities plus map-shaped reads; the list
 * lookup is overloaded to filter by workKey alone or by workKey and module_key.
 */
package cn.brarilin.workflow.common.service;

import cn.brarilin.workflow.activimpl.entity.WorkConfigMeta;

import java.util.List;
import java.util.Map;

public interface WorkConfigMetaService {
	public WorkConfigMeta saveBean(WorkConfigMeta bean);

	public WorkConfigMeta updateBean(WorkConfigMeta bean);

	/**
	 * Accepts zero or more ids as varargs; the meaning of the Integer result is left to the
	 * implementation.
	 */
	public Integer deleteBean(String... ids);

	public Map<String, Object> getConfigMeta(String metaId);

	/**
	 * 根据业务KEY获取数据表定义
	 * 
	 * @param workKey
	 * @return
	 */
	public List<Map> getConfigMetaList(String workKey);

	/**
	 * 根据业务KEY / 模块KEY获取数据元定义
	 * 
	 * @param workKey
	 * @param module_key
	 * @return
	 */
	public List<Map> getConfigMetaList(String workKey, String module_key);
}
