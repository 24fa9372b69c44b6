/*
 * Stores and reads WorkConfigModuleFlow rows through DBHelper, one helper per call, with filters
 * and ordering both attached by addCondition before the single query. Single-row lookup falls back
 * to an immutable empty map. Both list lookups sort by ORDER_S, so the list order callers see
 * comes from that column.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.entity.BaseEntity;
import cn.brarilin.workflow.activimpl.entity.WorkConfigModuleFlow;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class WorkConfigModuleFlowDaoImpl implements WorkConfigModuleFlowDao {

    @Override
    public WorkConfigModuleFlow saveBean(WorkConfigModuleFlow bean) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigModuleFlow.class);
        dbHelper.save(new BaseEntity[] {bean});
        return bean;
    }

    @Override
    public WorkConfigModuleFlow updateBean(WorkConfigModuleFlow bean) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigModuleFlow.class);
        dbHelper.update(new BaseEntity[] {bean});
        return bean;
    }

    @Override
    public Integer deleteBean(String... ids) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigModuleFlow.class);
        // The IN condition lets one call remove any number of flows; the return value is the count
        // delete() reports.
        dbHelper.addCondition(Expression.in("ID", ids));
        return dbHelper.delete();
    }

    @Override
    public Map<String, Object> getModuleFlow(String id) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigModuleFlow.class);
        dbHelper.addCondition(Expression.eq("ID", id));
        List<Map> list = dbHelper.querySql();
        if (list != null && list.size() > 0) {
            Map map = list.get(0);
            return map;
        }
        // An empty immutable map stands for a missing id, so callers test isEmpty() rather than
        // null.
        return Collections.EMPTY_MAP;
    }

    @Override
    public List<Map> getModuleFlowList(String moduleId) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigModuleFlow.class);
        dbHelper.addCondition(Expression.eq("MODULE_ID", moduleId));
        // The ORDER_S sort is added on the same helper as the MODULE_ID filter, so a module's
        // flows come back in ORDER_S sequence; removing it leaves the order unspecified.
        dbHelper.addCondition(Expression.order("ORDER_S"));
        List<Map> list = dbHelper.querySql();
        return list;
    }

    @Override
    public List<Map> getAllModuleFlowList() {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigModuleFlow.class);
        // Same ORDER_S sort as the per-module list, but with no filter, so flows of all modules
        // come back together in one sequence.
        dbHelper.addCondition(Expression.order("ORDER_S"));
        List<Map> list = dbHelper.querySql();
        return list;
    }
}
