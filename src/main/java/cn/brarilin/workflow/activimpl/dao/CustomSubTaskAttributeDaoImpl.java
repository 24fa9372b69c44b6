/*
 * Implements those operations by building a fresh DBHelper bound to the CustomSubTaskAttribute
 * entity on each call and adding equality conditions before calling delete or querySql. No helper
 * or state is shared between calls, so the methods can be called in any order.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.dao.BaseDaoImpl;
import cn.brarilin.workflow.activimpl.entity.CustomSubTaskAttribute;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class CustomSubTaskAttributeDaoImpl extends BaseDaoImpl
        implements CustomSubTaskAttributeDao {

    @Override
    public void deleteTaskAttByProcessId(String processId) {
        DBHelper dbHelper = DBHelper.getInstances(CustomSubTaskAttribute.class);
        dbHelper.addCondition(Expression.eq("PROC_DEF_ID", processId));
        // Removes the attribute rows whose PROC_DEF_ID equals processId.
        dbHelper.delete();
    }

    @Override
    public void deleteTaskAttByTaskId(String taskId) {
        DBHelper dbHelper = DBHelper.getInstances(CustomSubTaskAttribute.class);
        dbHelper.addCondition(Expression.eq("TASK_ID", taskId));
        dbHelper.delete();
    }

    @Override
    public List<Map> findTaskAtt(String processDefId) {
        DBHelper dbHelper = DBHelper.getInstances(CustomSubTaskAttribute.class);
        dbHelper.addCondition(Expression.eq("PROC_DEF_ID", processDefId));
        // Returns the matching attribute rows of the process definition, each as a Map of columns.
        return dbHelper.querySql();
    }

    @Override
    public List<Map> getTaskAtt(String processDefId, String taskDefineKey) {
        DBHelper dbHelper = DBHelper.getInstances(CustomSubTaskAttribute.class);
        dbHelper.addCondition(Expression.eq("PROC_DEF_ID", processDefId));
        // Both conditions are added, so a row must match the definition id and the task key to be
        // returned.
        dbHelper.addCondition(Expression.eq("TAKS_DEF_KEY", taskDefineKey));
        return dbHelper.querySql();
    }

    @Override
    public List<Map> getTaskAttByTaskId(String taskId) {
        DBHelper dbHelper = DBHelper.getInstances(CustomSubTaskAttribute.class);
        dbHelper.addCondition(Expression.eq("TASK_ID", taskId));
        // Looks up by task instance id alone, without regard to process definition.
        return dbHelper.querySql();
    }
}
