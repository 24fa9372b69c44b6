/*
 * Declares persistence and lookup for WorkConfigModuleFlow entities: save and update return the
 * entity, delete takes varargs ids, and reads return maps or lists.
 */
package cn.brarilin.workflow.common.service;

import cn.brarilin.workflow.activimpl.entity.WorkConfigModuleFlow;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface WorkConfigModuleFlowService {
	public WorkConfigModuleFlow saveBean(WorkConfigModuleFlow bean);

	public WorkConfigModuleFlow updateBean(WorkConfigModuleFlow bean);

	public Integer deleteBean(String... ids);

	public Map<String, Object> getModuleFlow(String id);

	public List<Map> getModuleFlowList(String moduleId);

	public List<Map> getAllModuleFlowList();

	public List<Map> getModuleFlowListByModuleType(String moduleType);

	/**
	 * Returns a Set, so duplicate values collapse, unlike the List form of the same module-type
	 * query above.
	 */
	public Set<String> getModuleFlowSetByModuleType(String moduleType);
}
