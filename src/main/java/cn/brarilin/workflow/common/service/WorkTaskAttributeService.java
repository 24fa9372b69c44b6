/*
 * Declares saving a list of attribute maps for a module name, deleting by id, and reading
 * attribute maps by id or by process definition id.
 */
package cn.brarilin.workflow.common.service;

import java.util.List;
import java.util.Map;

public interface WorkTaskAttributeService {

	void sava(String modlname, List<Map> st, String currentUserId);

	void deleteTaskAtt(String formAttId);

	Map getTaskAttByProcessdefineId(String taskAttId);

	List<Map> getTaskAttMap(String processDefineId);

	Map getTaskAtt(String processdefineId, String taskId);

	List<Map> getApplySelectActivity(String processDefineId);
}
