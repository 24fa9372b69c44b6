/*
 * Stores and reads per-workflow configuration values through WorkConfigValueDao, and reshapes the
 * raw row maps the DAO returns. Lookups narrow by workflow key, then optionally by execution
 * context key and item key, passing null for any key left out. The map variants fold the rows into
 * CONFIG_ITEM_KEY to CONFIG_ITEM_VALUE entries through getMapFromList. Writes either replace a
 * workflow's stored values in one batch or save a single bean, choosing insert or update by
 * whether its ID is blank.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.dao.WorkConfigValueDao;
import cn.brarilin.workflow.activimpl.entity.WorkConfigValue;
import cn.brarilin.workflow.common.service.WorkConfigValueService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkConfigValueServiceImpl implements WorkConfigValueService {
	@Autowired
	private WorkConfigValueDao workConfigValueDao;

	@Override
	public void saveBeans(WorkConfigValue... beans) {
		// The first bean's workflow key is deleted before all beans are inserted, so the batch
		// replaces that workflow's values; beans with another workflow key are inserted without
		// their old values being removed. An empty array throws ArrayIndexOutOfBoundsException on
		// beans[0] before anything is deleted.
		workConfigValueDao.deleteBean(beans[0].getWORKFLOW_KEY());
		workConfigValueDao.saveBeans(beans);
	}

	@Override
	public WorkConfigValue saveBean(WorkConfigValue bean) {
		if (bean == null)
			return null;
		// A non-blank ID sends the bean to update, and a blank or null ID to insert. The same bean
		// object is returned either way, and null input returns null without touching the DAO.
		if (StringUtil.isNotBlank(bean.getID())){
			workConfigValueDao.updateBean(bean);
		}else{
			//新增数据
			workConfigValueDao.saveBean(bean);
		}

		return bean;
	}

	@Override
	public WorkConfigValue updateBean(WorkConfigValue bean) {
		if (bean == null)
			return null;
		// Takes the same branch as saveBean, so a bean with a blank ID is inserted here rather
		// than rejected.
		if (StringUtil.isNotBlank(bean.getID())){
			workConfigValueDao.updateBean(bean);
		}else{
			//新增数据
			workConfigValueDao.saveBean(bean);
		}

		return bean;
	}

	@Override
	public Integer deleteBean(String... ids) {
		// Null and empty arrays both return null rather than a count; only a non-empty array
		// reaches the DAO, whose result is passed through.
		if (ids == null)
			return null;
		if (ids.length > 0)
			return workConfigValueDao.deleteBean(ids);

		return null;
	}

	@Override
	public Map<String, Object> getConfigValue(String id) {
		return workConfigValueDao.getConfigValue(id);
	}

	@Override
	public List<Map> getConfigValueList(String workflowKey) {
		// Null is passed for the context and item keys; the two overloads below supply more of the
		// three keys to the same DAO query.
		return workConfigValueDao.getConfigValueList(workflowKey, null, null);
	}

	@Override
	public List<Map> getConfigValueList(String workflowKey, String exeContextKey) {
		return workConfigValueDao.getConfigValueList(workflowKey, exeContextKey, null);
	}

	@Override
	public List<Map> getConfigValueList(String workflowKey, String exeContextKey, String itemKey) {
		return workConfigValueDao.getConfigValueList(workflowKey, exeContextKey, itemKey);
	}

	@Override
	public Map<String, Object> getConfigValueMap(String workflowKey) {
		List<Map> mapList = getConfigValueList(workflowKey);
		return getMapFromList(mapList);
	}

	@Override
	public Map<String, Object> getConfigValueMap(String workflowKey, String exeContextKey) {
		List<Map> mapList = getConfigValueList(workflowKey, exeContextKey);
		return getMapFromList(mapList);
	}

	@Override
	public Map<String, Object> getConfigValueMap(String workflowKey, String exeContextKey, String itemKey) {
		List<Map> mapList = getConfigValueList(workflowKey, exeContextKey, itemKey);
		return getMapFromList(mapList);
	}

	@Override
	public List<String> getAllWorkFlowKeys(){
		List<Map> mapList = workConfigValueDao.getAllWorkFlowKeys();
		List<String> resultList = null;
		// Returns null, not an empty list, when the DAO finds no rows; otherwise one WORKFLOW_KEY
		// string per row, in row order, with duplicates kept.
		if(mapList != null && mapList.size()>0){
			resultList = new ArrayList<String>();
			for (Map map : mapList) {
				String workFlowKey = (String) map.get("WORKFLOW_KEY");
				resultList.add(workFlowKey);
			}
		}
		return resultList;
	}


	/**
	 * A later row with the same CONFIG_ITEM_KEY overwrites an earlier one, e.g. rows (a,1) then
	 * (a,2) give {a=2}. A null or empty list yields an empty map, never null.
	 */
	private Map<String, Object> getMapFromList(List<Map> mapList) {
		Map<String, Object> resultMap = new HashMap<String, Object>();
		if (mapList != null && mapList.size() > 0) {
			for (int i = 0; i < mapList.size(); i++) {
				Map map = mapList.get(i);
				resultMap.put((String)map.get("CONFIG_ITEM_KEY"), map.get("CONFIG_ITEM_VALUE"));
			}
		}
		return resultMap;
	}

}
