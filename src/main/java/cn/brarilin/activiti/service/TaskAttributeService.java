/*
 * Declares the task attribute operations for a process: saving and deleting action/state rows, and
 * reading them back as maps or raw row lists.
 */
package cn.brarilin.activiti.service;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface TaskAttributeService {

	void sava(String processId, List<Map> listMap);

	void deleteTaskAtt(String processId);

	Map getTaskAttByProcessdefineId(String processId);

	List<Map> getTaskAttMap(String processId);

	Map getTaskAtt(String processId, String activityId);

	/**
	 * 获取have label select 通用操作的流程节点
	 *
	 */
	List<Map> getApplySelectActivity(String processDefId);


}
