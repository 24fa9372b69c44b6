/*
 * Stores and reads task attributes, where each attribute is an ACTION and STATE pair tied to a
 * task definition key within a process. Saving builds one TaskAttribute per input map and writes
 * them through the DAO in one call, then replaces the process's CacheActiviti entry with a map
 * built from the same input. The read methods query the DAO and reshape the rows into maps keyed
 * differently for each caller.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.activiti.dao.TaskAttributeDao;
import cn.brarilin.activiti.entity.TaskAttribute;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.system.web.ServletUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TaskAttributeServiceImpl implements TaskAttributeService {

	@Autowired
	private TaskAttributeDao taskAttributeDao;

	@Override
	public void sava(String processId, List<Map> listMap) {
		// 待保存列表
		int i = 0;
		// The array is sized to the input, so each map becomes exactly one row; an empty list
		// saves an empty array and caches an empty map.
		TaskAttribute[] list = new TaskAttribute[listMap.size()];
		Map att = new HashMap();
		for (Map map : listMap) {
			TaskAttribute taskAttribute = new TaskAttribute();
			taskAttribute.setPROCESS_ID(processId);
			taskAttribute.setACTION((String) map.get("ACTION"));
			taskAttribute.setTAKS_DEF_KEY((String) map.get("TAKS_DEF_KEY"));
			taskAttribute.setSTATE((String) map.get("STATE"));
			taskAttribute.setCORP_ORG_ID(ServletUtil.getCurrentOrgUnitId());
			list[i++] = taskAttribute;
			// Only the state "TRUE" reaches the cache, as on a reload from the database.
			if ("TRUE".equals((String) map.get("STATE"))) {
				// Enabled actions on the same task key are joined with "#", e.g. actions A then B
				// on key K give K -> "A#B".
				if (att.get(map.get("TAKS_DEF_KEY")) != null) {
					att.put(map.get("TAKS_DEF_KEY"),
							att.get(map.get("TAKS_DEF_KEY")) + "#" + (String) map.get("ACTION"));
				} else {
					att.put(map.get("TAKS_DEF_KEY"), (String) map.get("ACTION"));

				}
			}
		}
		taskAttributeDao.save(list);
		// 存入缓存
		CacheActiviti.putTaskAtt(processId, att);

	}

	@Override
	public void deleteTaskAtt(String processId) {
		taskAttributeDao.deleteTaskAtt(processId);
	}

	@Override
	public Map getTaskAttByProcessdefineId(String processId) {
		Map map = new HashMap();
		List<Map> attmap = taskAttributeDao.findTaskAtt(processId);
		if (attmap.size() > 0) {
			for (Map att : attmap) {
				// The key joins task key and action with "&&", e.g. K and A give "K&&A" -> STATE;
				// a repeated pair keeps the last row's state.
				map.put(att.get("TAKS_DEF_KEY") + "&&" + att.get("ACTION"), att.get("STATE"));
			}
		}
		return map;
	}

	@Override
	public List<Map> getTaskAttMap(String processId) {

		return taskAttributeDao.findTaskAtt(processId);
	}

	@Override
	public Map getTaskAtt(String processId, String activityId) {
		List<Map> listmap = taskAttributeDao.getTaskAtt(processId, activityId);
		Map attmap = new HashMap();
		for (Map map : listmap) {
			attmap.put(map.get("ACTION"), map.get("STATE"));
		}
		return attmap;
	}

	/**
	 * 获取have label select 通用操作的流程节点
	 */
	@Override
	public List<Map> getApplySelectActivity(String processDefId) {
		return taskAttributeDao.getApplySelectActivity(processDefId);
	}

}
