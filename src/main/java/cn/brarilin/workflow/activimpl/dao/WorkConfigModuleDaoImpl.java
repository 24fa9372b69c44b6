/*
 * Saves, updates, deletes and looks up WorkConfigModule rows through DBHelper, handing rows back
 * as column-name maps. Every method gets a helper for the WorkConfigModule class from
 * DBHelper.getInstances and adds any filters with addCondition. It then makes exactly one save,
 * update, delete or querySql call. Nothing is kept in fields, so no call depends on an earlier
 * one.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.entity.BaseEntity;
import cn.brarilin.workflow.activimpl.entity.WorkConfigModule;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class WorkConfigModuleDaoImpl implements WorkConfigModuleDao {

    /**
     * Returns the same instance it was given, after save has run on it, so the caller holds
     * whatever state save left on that object.
     */
    @Override
    public WorkConfigModule saveBean(WorkConfigModule bean) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigModule.class);
        dbHelper.save(new BaseEntity[] {bean});
        return bean;
    }

    @Override
    public WorkConfigModule updateBean(WorkConfigModule bean) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigModule.class);
        dbHelper.update(new BaseEntity[] {bean});
        return bean;
    }

    /**
     * Deletes every row whose ID is among ids with one IN condition and returns the count that
     * delete() reports.
     */
    @Override
    public Integer deleteBean(String... ids) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigModule.class);
        dbHelper.addCondition(Expression.in("ID", ids));
        return dbHelper.delete();
    }

    @Override
    public Map<String, Object> getWorkConfigModule(String id) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigModule.class);
        dbHelper.addCondition(Expression.eq("ID", id));
        List<Map> list = dbHelper.querySql();
        if (list != null && list.size() > 0) {
            Map map = list.get(0);
            return map;
        }
        // Collections.EMPTY_MAP is immutable, so callers should check the result for emptiness and
        // never put entries into it.
        return Collections.EMPTY_MAP;
    }

    @Override
    public List<Map> getAllWorkConfigModuleList() {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigModule.class);
        List<Map> list = dbHelper.querySql();
        return list;
    }

    @Override
    public Map<String, Object> getWorkConfigModuleByType(String type) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigModule.class);
        dbHelper.addCondition(Expression.eq("MODULE_TYPE", type));
        List<Map> list = dbHelper.querySql();
        // Several modules may share a MODULE_TYPE; only the first returned row is used, and no
        // ordering is added, so which match wins is not fixed here.
        if (list != null && list.size() > 0) {
            Map map = list.get(0);
            return map;
        }
        return Collections.EMPTY_MAP;
    }

}
