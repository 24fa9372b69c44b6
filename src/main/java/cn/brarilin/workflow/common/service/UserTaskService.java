/*
 * Declares one per-user query returning string-keyed map rows that may throw a checked Exception.
 */
package cn.brarilin.workflow.common.service;

import java.util.List;
import java.util.Map;

public interface UserTaskService {
	public List<Map<String, Object>> queryUserToDoWorkBusinessTypeList(String userId) throws Exception;
}
