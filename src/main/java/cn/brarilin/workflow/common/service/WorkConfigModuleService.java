/*
 * Declares save, update, varargs delete, a lookup by id returning a string-keyed map, and an
 * unfiltered list of all WorkConfigModule records as maps.
 */
package cn.brarilin.workflow.common.service;

import cn.brarilin.workflow.activimpl.entity.WorkConfigModule;

import java.util.List;
import java.util.Map;

public interface WorkConfigModuleService {

	public WorkConfigModule saveBean(WorkConfigModule bean);

	public WorkConfigModule updateBean(WorkConfigModule bean);

	public Integer deleteBean(String... ids);

	public Map<String, Object> getWorkConfigModule(String id);

	public List<Map> getAllWorkConfigModuleList();
}
