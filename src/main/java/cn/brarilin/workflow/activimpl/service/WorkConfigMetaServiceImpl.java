/*
 * Thin service over WorkConfigMetaDao for configuration metadata records. saveBean and updateBean
 * behave the same way: a bean with a non-blank ID is updated, any other bean is inserted, and the
 * same bean is returned, with null for a null bean. Lookups pass straight to the DAO, and the
 * one-argument list query passes a null itemKey.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.dao.WorkConfigMetaDao;
import cn.brarilin.workflow.activimpl.entity.WorkConfigMeta;
import cn.brarilin.workflow.common.service.WorkConfigMetaService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkConfigMetaServiceImpl implements WorkConfigMetaService {

    @Autowired
    private WorkConfigMetaDao workConfigMetaDao;

    @Override
    public WorkConfigMeta saveBean(WorkConfigMeta bean) {
        if(bean == null) {
            return null;
        }
        if(StringUtil.isNotBlank(bean.getID())) {
            workConfigMetaDao.updateBean(bean);
        } else {
            workConfigMetaDao.saveBean(bean);
        }
        return bean;
    }

    @Override
    public WorkConfigMeta updateBean(WorkConfigMeta bean) {
        if(bean == null) {
            return null;
        }
        if(StringUtil.isNotBlank(bean.getID())) {
            workConfigMetaDao.updateBean(bean);
        } else {
            workConfigMetaDao.saveBean(bean);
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
            return workConfigMetaDao.deleteBean(ids);
        }
        return null;
    }

    /**
     * The id is passed to the DAO unchecked, unlike the null guard in the module services.
     */
    @Override
    public Map<String, Object> getConfigMeta(String id) {
        return workConfigMetaDao.getConfigMeta(id);
    }

    @Override
    public List<Map> getConfigMetaList(String type) {
        return workConfigMetaDao.getConfigMetaList(type, null);
    }

    @Override
    public List<Map> getConfigMetaList(String type, String itemKey) {
        return workConfigMetaDao.getConfigMetaList(type, itemKey);
    }
}
