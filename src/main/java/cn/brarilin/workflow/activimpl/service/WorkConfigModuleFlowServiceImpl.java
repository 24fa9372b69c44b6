/*
 * Manages the records that link configuration modules to workflow definitions, stored through
 * WorkConfigModuleFlowDao, and resolves a module type to its flows through WorkConfigModuleDao.
 * Save and update share one rule: a non-blank ID means update, any other ID means insert, and null
 * input returns null. The module-type lookups first fetch the module map by type, take its ID
 * column, and then list the flows for that id.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.dao.WorkConfigModuleDao;
import cn.brarilin.workflow.activimpl.dao.WorkConfigModuleFlowDao;
import cn.brarilin.workflow.activimpl.entity.WorkConfigModuleFlow;
import cn.brarilin.workflow.common.service.WorkConfigModuleFlowService;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkConfigModuleFlowServiceImpl implements WorkConfigModuleFlowService {

    @Autowired
    private WorkConfigModuleFlowDao workConfigModuleFlowDao;
    @Autowired
    private WorkConfigModuleDao workConfigModuleDao;

    @Override
    public WorkConfigModuleFlow saveBean(WorkConfigModuleFlow bean) {
        if(bean == null) {
            return null;
        }
        if(StringUtil.isNotBlank(bean.getID())) {
            workConfigModuleFlowDao.updateBean(bean);
        } else {
            workConfigModuleFlowDao.saveBean(bean);
        }
        return bean;
    }

    @Override
    public WorkConfigModuleFlow updateBean(WorkConfigModuleFlow bean) {
        if(bean == null) {
            return null;
        }
        if(StringUtil.isNotBlank(bean.getID())) {
            workConfigModuleFlowDao.updateBean(bean);
        } else {
            workConfigModuleFlowDao.saveBean(bean);
        }
        return bean;
    }

    /**
     * A null or empty id array returns null without calling the DAO.
     */
    @Override
    public Integer deleteBean(String... ids) {
        if(ids == null) {
            return null;
        }
        if(ids.length > 0) {
            return workConfigModuleFlowDao.deleteBean(ids);
        }
        return null;
    }

    /**
     * A null id returns null without a DAO call; any other id, including an empty string, goes to
     * the DAO.
     */
    @Override
    public Map<String, Object> getModuleFlow(String id) {
        if(id == null) {
            return null;
        }
        return workConfigModuleFlowDao.getModuleFlow(id);
    }

    /**
     * A null moduleId returns null rather than an empty list.
     */
    @Override
    public List<Map> getModuleFlowList(String moduleId) {
        if(moduleId == null) {
            return null;
        }
        return workConfigModuleFlowDao.getModuleFlowList(moduleId);
    }

    /**
     * Returns null when no module has this type or its ID is blank. The type is passed unchanged,
     * unlike getModuleFlowSetByModuleType, which upper-cases it first.
     */
    @Override
    public List<Map> getModuleFlowListByModuleType(String moduleType) {
        Map<String,Object> moudleMap = workConfigModuleDao.getWorkConfigModuleByType(moduleType);
        if(moudleMap != null) {
            String moduleId = (String) moudleMap.get("ID");
            if(StringUtil.isNotBlank(moduleId)) {
                return workConfigModuleFlowDao.getModuleFlowList(moduleId);
            }
        }
        return null;
    }
    
    /**
     * Never returns null: a blank type, an unknown module, a blank module id or an empty flow list
     * all give an empty set. Because FLOW_KEY values go into a set, duplicates collapse; rows with
     * k1, k2, k1 give {k1, k2}, and a row without FLOW_KEY adds a null element.
     */
    @Override
    public Set<String> getModuleFlowSetByModuleType(String moduleType) {
    	Set<String> resultSet = new HashSet<String>();
    	if(StringUtil.isNotBlank(moduleType)) {
    		// 将moduleType转大写
    		moduleType = moduleType.toUpperCase();
    		Map<String, Object> moudleMap = workConfigModuleDao.getWorkConfigModuleByType(moduleType);
    		if (moudleMap != null) {
    			String moduleId = (String) moudleMap.get("ID");
    			if (StringUtil.isNotBlank(moduleId)) {
    				List<Map> flowList = workConfigModuleFlowDao.getModuleFlowList(moduleId);
    				if(flowList!=null && flowList.size()>0) {
    					for (Map map : flowList) {
    						// 流程的key
    						String workKey = (String) map.get("FLOW_KEY");
    						resultSet.add(workKey);
    					}
    				}
    			}
    		}
    	}
    	return resultSet;
    }

    @Override
    public List<Map> getAllModuleFlowList() {
        return workConfigModuleFlowDao.getAllModuleFlowList();
    }
}
