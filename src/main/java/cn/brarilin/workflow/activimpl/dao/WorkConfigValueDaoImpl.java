/*
 * Persists WorkConfigValue rows through DBHelper and answers lookups with column-name maps. The
 * filtered list builds its conditions only from the keys that are not blank. Listing workflow keys
 * runs a fixed SQL statement through SQLHelper instead of the entity helper. The two deleteBean
 * overloads differ in the column they match, and Java overload rules decide which one a call
 * reaches.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.common.SQLHelper;
import cn.brarilin.system.entity.BaseEntity;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.entity.WorkConfigValue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class WorkConfigValueDaoImpl implements WorkConfigValueDao {

    /**
     * Hands the whole varargs array to one save call; with no arguments an empty array is passed
     * on.
     */
    @Override
    public void saveBeans(WorkConfigValue... beans) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigValue.class);
        dbHelper.save(beans);
    }

    @Override
    public WorkConfigValue saveBean(WorkConfigValue bean) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigValue.class);
        dbHelper.save(new BaseEntity[] {bean});
        return bean;
    }

    @Override
    public WorkConfigValue updateBean(WorkConfigValue bean) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigValue.class);
        dbHelper.update(new BaseEntity[] {bean});
        return bean;
    }

    @Override
    public Integer deleteBean(String... ids) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigValue.class);
        dbHelper.addCondition(Expression.in("ID", ids));
        return dbHelper.delete();
    }

    /**
     * For a single String argument Java chooses this overload over deleteBean(String...), so
     * deleteBean(x) removes all rows whose WORKFLOW_KEY is x, not the row with ID x. To delete one
     * row by ID, pass a String[].
     */
    @Override
    public Integer deleteBean(String workflowKey) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigValue.class);
        dbHelper.addCondition(Expression.eq("WORKFLOW_KEY", workflowKey));
        return dbHelper.delete();
    }

    @Override
    public Map<String, Object> getConfigValue(String id) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigValue.class);
        dbHelper.addCondition(Expression.eq("ID", id));
        List<Map> list = dbHelper.querySql();
        if (list != null && list.size() > 0) {
            Map map = list.get(0);
            return map;
        }
        return Collections.EMPTY_MAP;
    }

    /**
     * Each non-blank key adds one equality filter and blank keys are skipped. Given only a
     * workflow key, it returns every value under that workflow; given three blank keys, it runs
     * the query with no condition at all.
     */
    @Override
    public List<Map> getConfigValueList(String workflowKey, String exeContextKey, String itemKey) {
        DBHelper dbHelper = DBHelper.getInstances(WorkConfigValue.class);
        if (StringUtil.isNotBlank(workflowKey)) {
            dbHelper.addCondition(Expression.eq("WORKFLOW_KEY", workflowKey));
        }
        if (StringUtil.isNotBlank(exeContextKey)) {
            dbHelper.addCondition(Expression.eq("EXECUTION_CONTEXT_KEY", exeContextKey));
        }
        if (StringUtil.isNotBlank(itemKey)) {
            dbHelper.addCondition(Expression.eq("CONFIG_ITEM_KEY", itemKey));
        }
        List<Map> list = dbHelper.querySql();
        return list;
    }

    /**
     * Runs raw SQL through SQLHelper with an empty parameter array, since the statement has no
     * placeholders. Each returned map holds only WORKFLOW_KEY, one row per distinct key in
     * ACT_CONFIG_VALUE.
     */
    @Override
    public List<Map> getAllWorkFlowKeys() {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT  DISTINCT WORKFLOW_KEY  FROM  ACT_CONFIG_VALUE");
        SQLHelper helper = new SQLHelper(sb.toString(), new Object[] {});
        List list = helper.querySql();
        return list;
    }
}
