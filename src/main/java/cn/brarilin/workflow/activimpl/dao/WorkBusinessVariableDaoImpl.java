/*
 * Reads and deletes rows of custom business variables, most through a per-call DBHelper bound to
 * WorkBusinessVariable and one through hand-written SQL on ACT_BUSINESS_VARIABLE. Lookups key on
 * BUSINESS_KEY and then narrow by work key, task id or variable names. The id lookups turn rows
 * into String arrays, and findTaskVariables folds rows into a NAME-to-TEXT map. No state is kept
 * between calls.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.activiti.dao.BusinessVariableDao;
import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.common.SQLHelper;
import cn.brarilin.system.dao.BaseDaoImpl;
import cn.brarilin.system.util.ArrayUtils;
import cn.brarilin.workflow.activimpl.entity.WorkBusinessVariable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Implements both WorkBusinessVariableDao and BusinessVariableDao, so one repository bean serves
 * callers of either interface.
 */
@Repository
public class WorkBusinessVariableDaoImpl extends BaseDaoImpl implements WorkBusinessVariableDao, BusinessVariableDao {

    /**
     * 根据 业务id query 流程变量
     */
    @Override
    public List<Map> queryBusKeyAndValue(String bussineKey, String workKey) {
        DBHelper dbHelper = DBHelper.getInstances(WorkBusinessVariable.class);
        // Only NAME and TEXT are selected, so each returned row map holds just those two keys.
        dbHelper.setQueryColumn("NAME,TEXT");
        dbHelper.addCondition(Expression.eq("BUSINESS_KEY",bussineKey));
        // The WORK_KEY filter is added only when workKey is neither null nor empty; otherwise
        // variables of every work key under the business key are returned.
        if(!"".equals(workKey)&&null!=workKey){
            dbHelper.addCondition(Expression.eq("WORK_KEY",workKey));
        }
        List list = dbHelper.querySql();
        return list;
    }

    @Override
    public List<Map> queryBusVariByTaskId(String taskID) {
        DBHelper dbHelper = DBHelper.getInstances(WorkBusinessVariable.class);
        dbHelper.setQueryColumn("NAME,TEXT");
        dbHelper.addCondition(Expression.eq("TASK_ID",taskID));
        List list = dbHelper.querySql();
        return list;
    }

    /**
     * 根据业务主键查询业务变量ID
     * @param bussineKey 业务主键  workKey 业务名
     */
    @Override
    public String[] queryBusinessVariableId(String bussineKey, String workKey) {
        DBHelper dbHelper = DBHelper.getInstances(WorkBusinessVariable.class);
        dbHelper.setQueryColumn("ID");
        dbHelper.addCondition(Expression.eq("BUSINESS_KEY",bussineKey));
        dbHelper.addCondition(Expression.eq("WORK_KEY",workKey));
        List ids = dbHelper.querySql();
        // An empty result gives null rather than an empty array, so callers must check for null.
        if(ids.size()>0){
            // Collects the ID value of each row into a String array, in the order of the query
            // result.
            String [] id = ArrayUtils.toArray(ids, "ID");
            return id;
        }
        return null;
    }
    /**
     * 根据业务主键和变量名称查询业务变量ID
     * @param bussineKey 业务主键  name 变量名称
     */
    @Override
    public String[] queryBusinessVariableIdByName(String bussineKey,String[] name) {
        DBHelper dbHelper = DBHelper.getInstances(WorkBusinessVariable.class);
        dbHelper.setQueryColumn("ID");
        dbHelper.addCondition(Expression.eq("BUSINESS_KEY",bussineKey));
        // Matches any of the given names; with names {"a","b"} only ids of variables called a or b
        // under this business key come back.
        dbHelper.addCondition(Expression.in("NAME",name));
        List ids = dbHelper.querySql();
        if(ids.size()>0){
            String [] id = ArrayUtils.toArray(ids, "ID");
            return id;
        }
        return null;
    }

    /**
     * 查询任务表单自定义变量
     */
    @Override
    public Map findTaskVariables(String workKey, String businessKey) {
        Map map = new HashMap();
        StringBuffer osb = new StringBuffer();
        // Filters on BUSINESS_KEY and, when given, WORK_KEY; a null or empty workKey spans every
        // work key under that business key.
        osb.append("SELECT ABV.NAME NAME,ABV.TEXT AS TEXT FROM ACT_BUSINESS_VARIABLE ABV WHERE ABV.BUSINESS_KEY = ? ");
        // The params array grows to two entries only when the WORK_KEY clause is appended, which
        // keeps the placeholders and bound values the same in number and order.
        Object[] params = new Object[]{businessKey};
        if(!"".equals(workKey)&&null!=workKey){
            osb.append("AND ABV.WORK_KEY = ? ");
            params = new Object[]{businessKey, workKey};
        }
        SQLHelper sqlHelper = new SQLHelper(osb.toString(),params);
        List<Map> busVariables = sqlHelper.querySql();
        // Rows sharing a NAME collapse into one entry, and the later row's TEXT overwrites the
        // earlier one.
        for (Map m : busVariables) {
            map.put(m.get("NAME"),m.get("TEXT"));
        }
        return map;
    }

    // 删除流程实例的自定义参数
    @Override
    public void deleteVariables(String businessKey) {
        DBHelper dbHelper = DBHelper.getInstances(WorkBusinessVariable.class);
        dbHelper.addCondition(Expression.eq("BUSINESS_KEY",businessKey));
        // Deletes the business key's variables across every work key, since no WORK_KEY condition
        // is added.
        dbHelper.delete();
    }

}
