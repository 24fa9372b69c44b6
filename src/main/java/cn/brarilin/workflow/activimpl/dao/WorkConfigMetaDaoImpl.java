/*
 * Persists and reads WorkConfigMeta rows by building a new DBHelper for the entity on every call.
 * Save and update wrap the given bean in a one-element array and return that same bean. The
 * lookups return raw column maps.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.entity.BaseEntity;
import cn.brarilin.workflow.activimpl.entity.WorkConfigMeta;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class WorkConfigMetaDaoImpl implements WorkConfigMetaDao {

    @Override
    public WorkConfigMeta saveBean(WorkConfigMeta bean) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigMeta.class);
        dbHelper.save(new BaseEntity[]{bean});
        return bean;
    }

    @Override
    public WorkConfigMeta updateBean(WorkConfigMeta bean) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigMeta.class);
        dbHelper.update(new BaseEntity[]{bean});
        return bean;
    }

    /**
     * Ids are matched with IN, so several rows can be removed in one call; the result is whatever
     * DBHelper.delete() reports.
     */
    @Override
    public Integer deleteBean(String... ids) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigMeta.class);
        dbHelper.addCondition(Expression.in("ID",ids));
        return dbHelper.delete();
    }

    @Override
    public Map<String, Object> getConfigMeta(String id) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigMeta.class);
        dbHelper.addCondition(Expression.eq("ID",id));
        List<Map> list = dbHelper.querySql();
        if (list != null && list.size() > 0) {
            Map map = list.get(0);
            return map;
        }
        // No match returns the shared immutable empty map rather than null, so callers can read
        // from it but must not put entries into it.
        return Collections.EMPTY_MAP;
    }

    @Override
    public List<Map> getConfigMetaList(String type, String itemKey) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigMeta.class);
        dbHelper.addCondition(Expression.eq("TYPE",type));
        dbHelper.addCondition(Expression.eq("ITEM_KEY",itemKey));
        // Rows must match both TYPE and ITEM_KEY and are then ordered by ORDER_S.
        dbHelper.addCondition(Expression.order("ORDER_S"));
        List<Map> list = dbHelper.querySql();
        return list;
    }
}
