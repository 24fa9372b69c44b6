/*
 * Stores and reads configuration module records through WorkConfigModuleDao. saveBean and
 * updateBean share one rule: they update when the bean's ID is non-blank and insert otherwise.
 * Both return the bean they were given, or null for a null bean.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.dao.WorkConfigModuleDao;
import cn.brarilin.workflow.activimpl.entity.WorkConfigModule;
import cn.brarilin.workflow.common.service.WorkConfigModuleService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkConfigModuleServiceImpl implements WorkConfigModuleService {

    @Autowired
    private WorkConfigModuleDao workConfigModuleDao;

    @Override
    public WorkConfigModule saveBean(WorkConfigModule bean) {
        if(bean == null) {
            return null;
        }
        if(StringUtil.isNotBlank(bean.getID())) {
            workConfigModuleDao.updateBean(bean);
        } else {
            workConfigModuleDao.saveBean(bean);
        }
        return bean;
    }

    @Override
    public WorkConfigModule updateBean(WorkConfigModule bean) {
        if(bean == null) {
            return null;
        }
        if(StringUtil.isNotBlank(bean.getID())) {
            workConfigModuleDao.updateBean(bean);
        } else {
            workConfigModuleDao.saveBean(bean);
        }
        return bean;
    }

    /**
     * Returns null for a null or empty id array without calling the DAO; otherwise it returns the
     * DAO's result for deleting those ids.
     */
    @Override
    public Integer deleteBean(String... ids) {
        if(ids == null) {
            return null;
        }
        if(ids.length > 0) {
            return workConfigModuleDao.deleteBean(ids);
        }
        return null;
    }

    /**
     * A null id returns null without a DAO call; any other id, including an empty string, goes to
     * the DAO.
     */
    @Override
    public Map<String, Object> getWorkConfigModule(String id) {
        if(id == null) {
            return null;
        }
        return workConfigModuleDao.getWorkConfigModule(id);
    }

    @Override
    public List<Map> getAllWorkConfigModuleList() {
        return workConfigModuleDao.getAllWorkConfigModuleList();
    }
}
