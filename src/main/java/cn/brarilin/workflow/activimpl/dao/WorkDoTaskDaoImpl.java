/*
 * Reads and deletes rows in the workflow engine's ACT_RU_ (running) and ACT_HI_ (history) tables
 * using hand-built Oracle SQL. It lists a user's waiting tasks, finished tasks, started
 * applications and added-user subtasks, and counts them per work key. Each method builds one
 * statement, either as a string with ? placeholders plus a matching Object[] or by adding
 * Expression conditions to an SQLHelper, then runs querySql, or queryPageSql for paged lists. The
 * work key is the part of PROC_DEF_ID_ before its first colon. For each work key, WorkCache
 * decides whether it is compared exactly or matched with LIKE against the definition id. Several
 * public methods are thin wrappers around shared private static builders that take a batch flag.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.common.Expression;
import cn.brarilin.system.common.MatchMode;
import cn.brarilin.system.common.SQLHelper;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.PageInfo;
import cn.brarilin.system.web.RequestContext;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.activimpl.utils.WorkVariable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Spring bean with no fields, so calls share no state. Each method creates its own SQLHelper and
 * throws it away when it returns.
 */
@Service
public class WorkDoTaskDaoImpl implements WorkDoTaskDao {

    /**
     * query wait do task
     *
     * @param workKey     work key
     * @param userId      user id
     * @param description description
     * @return
     */
    @Override
    public List<Map> queryWaitingTask(String workKey, String userId, String description) {
        // The quick-menu param is read before the SQL is built. When the work key has no cached
        // param, param is null and the query falls back to the exact work-key comparison below.
        WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
        // WORKKEY is computed in SQL. For PROC_DEF_ID_ "leave:3:2504", INSTR returns 6, so
        // SUBSTR(id,1,5) yields "leave". An id with no colon gives INSTR 0 and a length of -1, for
        // which Oracle's SUBSTR returns NULL, so such a row has no work key.
        String sql = "SELECT ART.*,SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY ,ARE.BUSINESS_KEY_ "
                + "FROM ACT_RU_TASK ART ,ACT_RU_EXECUTION ARE ";
        SQLHelper sqlHelper = new SQLHelper(sql);
        // Leaves out tasks of the "apply" step, so the form an applicant is still filling in does
        // not count as a task waiting on someone.
        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        // Only tasks with suspension state '1' are kept; tasks of suspended process instances
        // carry another value and are hidden.
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        // Joining on PROC_INST_ID_ pairs each task with every execution of its instance. The
        // BUSINESS_KEY_ filter on the next line narrows that to executions that carry a business
        // key, so instances started without one drop out entirely.
        sqlHelper.addCondition(Expression.eqProperty("ART.PROC_INST_ID_", "ARE.PROC_INST_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("ARE.BUSINESS_KEY_"));
        // With an empty userId, no user filter is added and tasks of all users come back. The raw
        // fragment carries its own leading AND and binds userId twice, first for the assignee and
        // then for the candidate identity link.
        if (StringUtil.isNotEmpty(userId)) {
            sqlHelper.addCondition(Expression.sql(
                    "AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (" + "SELECT ARI.TASK_ID_  "
                            + "FROM ACT_RU_IDENTITYLINK ARI " + "WHERE ARI.USER_ID_ = ? " + ") )",
                    new Object[]{userId, userId}));
        }
        // task flow, menu item value
        if (param != null && "TRUE".equals(param.getIsMultiTask())) {
            // When the work key's param has isMultiTask equal to exactly "TRUE" (case-sensitive),
            // the definition id is matched with MatchMode.END instead of the extracted prefix. Any
            // other value, including "true", takes the exact branch.
            sqlHelper.addCondition(Expression.like("ART.PROC_DEF_ID_", workKey, MatchMode.END));
        } else {
            sqlHelper.addCondition(
                    Expression.eq("SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1)", workKey));
        }

        // Description filtering is optional and matches the text anywhere inside DESCRIPTION_.
        if (StringUtil.isNotEmpty(description)) {
            sqlHelper.addCondition(Expression.like("ART.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        // Newest tasks come first; the order is added as the last condition so it follows all
        // filters.
        sqlHelper.addCondition(Expression.order("ART.CREATE_TIME_ DESC"));
        List assList = sqlHelper.queryPageSql();
        return assList;
    }

    /**
     * count the waiting tasks of a user grouped by work key
     *
     * @param userId user id
     * @return work keys with their task totals
     */
    @Override
    public List<Map> queryWaitingTask(String userId) {
        // Counts, per work key, the running non-apply tasks a user is assigned to or is a
        // candidate for. The inner select produces one WORKKEY per task, and the outer query
        // groups and counts them. Unlike the list queries, no business key is required here.
        StringBuffer tasksql = new StringBuffer();
        tasksql.append("SELECT A.WORKKEY,COUNT(*) TOTAL FROM ( ");
        tasksql.append("SELECT SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY FROM ACT_RU_TASK ART ");
        tasksql.append("WHERE ART.TASK_DEF_KEY_ <> 'apply' ");
        tasksql.append("AND ART.SUSPENSION_STATE_ = '1' ");
        // The candidate subquery takes only identity links tied to a task, skipping links whose
        // TASK_ID_ is null.
        tasksql.append(
                "AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (" + "SELECT ARI.TASK_ID_  " + "FROM ACT_RU_IDENTITYLINK ARI "
                        + "WHERE ARI.USER_ID_ = ? " + "AND ARI.TASK_ID_ IS NOT NULL " + ") ) ");
        tasksql.append(") A GROUP BY A.WORKKEY");
        // Both ? marks bind the same userId, in the order they appear in the string: assignee
        // first, then identity-link user.
        SQLHelper sqlHelper = new SQLHelper(tasksql.toString(), new Object[]{userId, userId});
        return sqlHelper.querySql();
    }

    /**
     * count the waiting tasks with a business key of a user grouped by work key
     *
     * @param userId user id
     * @return work keys with their task totals
     */
    @Override
    public List<Map> queryWaitingTaskNew(String userId) {
        // Differs from the single-argument queryWaitingTask in two ways: apply-step tasks are
        // included, and only tasks whose instance has an execution with a business key are
        // counted.
        StringBuffer tasksql = new StringBuffer();
        tasksql.append("SELECT A.WORKKEY,COUNT(*) TOTAL FROM ( ");
        tasksql.append(
                "SELECT SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY FROM ACT_RU_TASK ART, ACT_RU_EXECUTION ARE ");
        tasksql.append("WHERE ");

        tasksql.append(" ART.SUSPENSION_STATE_ = '1' ");
        tasksql.append(" AND ART.PROC_INST_ID_ = ARE.PROC_INST_ID_ ");
        tasksql.append(" AND ARE.BUSINESS_KEY_ IS NOT NULL ");

        tasksql.append(
                "AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (" + "SELECT ARI.TASK_ID_  " + "FROM ACT_RU_IDENTITYLINK ARI "
                        + "WHERE ARI.USER_ID_ = ? " + "AND ARI.TASK_ID_ IS NOT NULL " + ") ) ");
        tasksql.append(") A GROUP BY A.WORKKEY");
        SQLHelper sqlHelper = new SQLHelper(tasksql.toString(), new Object[]{userId, userId});
        return sqlHelper.querySql();
    }

    /**
     * query the business keys of the waiting tasks of a user
     *
     * @param userId user id
     * @return business keys
     */
    @Override
    public List<Map> queryWaitingTaskBusinessKeyNew(String userId) {
        // Returns one BUSINESS_KEY_ row per matching task, with no DISTINCT. A business key with
        // two waiting tasks for the user therefore appears twice.
        StringBuffer tasksql = new StringBuffer();
        tasksql.append("SELECT ARE.BUSINESS_KEY_ FROM ACT_RU_TASK ART, ACT_RU_EXECUTION ARE ");

        tasksql.append("WHERE ART.SUSPENSION_STATE_ = '1'  ");
        tasksql.append(" AND ART.PROC_INST_ID_ = ARE.PROC_INST_ID_ AND ARE.BUSINESS_KEY_ IS NOT NULL ");
        tasksql.append(
                "AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (" + "SELECT ARI.TASK_ID_  " + "FROM ACT_RU_IDENTITYLINK ARI "
                        + "WHERE ARI.USER_ID_ = ? " + "AND ARI.TASK_ID_ IS NOT NULL " + ") ) ");
        SQLHelper sqlHelper = new SQLHelper(tasksql.toString(), new Object[]{userId, userId});
        return sqlHelper.querySql();
    }

    @Override
    public List<Map> queryWaitingTaskPage(String userId) {
        // Paged list of all the user's active, non-apply tasks, with no work-key or business-key
        // restriction and no explicit ordering.
        String sql = "SELECT ART.*, SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY "
                + "FROM ACT_RU_TASK ART ";
        SQLHelper sqlHelper = new SQLHelper(sql);
        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        sqlHelper.addCondition(Expression.sql(
                "AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (" + "SELECT ARI.TASK_ID_  " + "FROM ACT_RU_IDENTITYLINK ARI "
                        + "WHERE ARI.USER_ID_ = ? " + ") )",
                new Object[]{userId, userId}));
        List allTask = sqlHelper.queryPageSql();
        return allTask;
    }

    /**
     * query task by workKeys
     *
     * @param workKeys
     * @param userId
     * @return
     */
    @Override
    public List<Map> queryWaitingTaskByWorkKeys(String[] workKeys, String userId) {
        String sql = "SELECT ART.*,SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY "
                + "FROM ACT_RU_TASK ART ";
        SQLHelper sqlHelper = new SQLHelper(sql);
        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        sqlHelper.addCondition(Expression.sql(
                "AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (" + "SELECT ARI.TASK_ID_  " + "FROM ACT_RU_IDENTITYLINK ARI "
                        + "WHERE ARI.USER_ID_ = ? " + ") )",
                new Object[]{userId, userId}));
        // The work keys go through an IN on the extracted prefix for every key. The isMultiTask
        // flag is not consulted here, so each key must equal a definition key exactly.
        sqlHelper.addCondition(Expression.in("SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1)", workKeys));
        List allTask = sqlHelper.queryPageSql();
        return allTask;
    }

    /**
     * query completed task by user and work key
     *
     * @param workKey
     * @param userId
     * @param description
     * @return
     */
    @Override
    public List<Map> queryJoinTask(String workKey, String userId, String description) {
        // Lists the user's completed history tasks for one work key. The same multi-task rule as
        // the waiting query decides between an end match and an exact prefix comparison.
        WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
        String sql = "SELECT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY,AHP.BUSINESS_KEY_ "
                + "FROM  ACT_HI_TASKINST AHT  ";
        // The business-key condition sits in the ON clause of a LEFT JOIN, not in WHERE. Tasks of
        // instances without a business key are still returned, just with BUSINESS_KEY_ null.
        sql += "LEFT JOIN ACT_HI_PROCINST AHP ON " + "AHP.PROC_INST_ID_ = AHT.PROC_INST_ID_ AND AHP.BUSINESS_KEY_ "
                + "IS NOT NULL  ";
        SQLHelper sqlHelper = new SQLHelper(sql);
        // task flow sign, menu item value
        if (param != null && "TRUE".equals(param.getIsMultiTask())) {
            sqlHelper.addCondition(Expression.like("AHT.PROC_DEF_ID_", workKey, MatchMode.END));
        } else {
            sqlHelper.addCondition(
                    Expression.eq("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1)", workKey));
        }
        // An empty userId drops the assignee filter, so completed tasks of every assignee are
        // listed.
        if (StringUtil.isNotEmpty(userId)) {
            sqlHelper.addCondition(Expression.eq("AHT.ASSIGNEE_", userId));
        }
        sqlHelper.addCondition(Expression.ne("AHT.TASK_DEF_KEY_", "apply"));
        // Keeps only history rows whose end reason is 'completed', so tasks ended any other way
        // are left out.
        sqlHelper.addCondition(Expression.eq("AHT.DELETE_REASON_", "completed"));
        if (StringUtil.isNotEmpty(description)) {
            sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        // Most recently finished tasks come first.
        sqlHelper.addCondition(Expression.order("AHT.END_TIME_ DESC"));
        List list = sqlHelper.queryPageSql();
        return list;
    }

    /**
     * query completed task by user
     *
     * @param userId
     * @return
     */
    @Override
    public List<Map> queryJoinTask(String userId) {
        // Same result as the three-argument version without a work-key or description filter. The
        // userId is always bound, so a null or empty value matches no assignee rather than all of
        // them.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY,AHP.BUSINESS_KEY_ "
                + "FROM  ACT_HI_TASKINST AHT  ");
        sb.append("LEFT JOIN ACT_HI_PROCINST AHP ON "
                + "AHP.PROC_INST_ID_ = AHT.PROC_INST_ID_  AND AHP.BUSINESS_KEY_ IS NOT NULL  ");
        sb.append("WHERE AHT.ASSIGNEE_ = ?  ");
        sb.append("AND AHT.TASK_DEF_KEY_ <> 'apply'  ");
        sb.append("AND AHT.DELETE_REASON_ = 'completed'  ");
        sb.append("ORDER BY AHT.END_TIME_ DESC  ");
        SQLHelper helper = new SQLHelper(sb.toString(),
                new Object[]{userId});
        List list = helper.queryPageSql();
        return list;
    }

    /**
     * query finished task by workKeys
     *
     * @param workKeys
     * @param userId
     * @return
     */
    @Override
    public List<Map> queryJoinTaskByWorkKeys(String[] workKeys, String userId) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY,AHP.BUSINESS_KEY_ "
                + "FROM  ACT_HI_TASKINST AHT  ");
        // The work keys are written into the SQL as quoted literals by getParams, while userId
        // stays a bind parameter. This LEFT JOIN has no business-key condition, so every history
        // process row of the instance is joined.
        sb.append("LEFT JOIN ACT_HI_PROCINST AHP ON " + "AHP.PROC_INST_ID_ = AHT.PROC_INST_ID_  ");
        sb.append("WHERE ");
        sb.append("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) in (" + getParams(workKeys) + ")  ");
        sb.append("AND AHT.ASSIGNEE_ = ?  ");
        sb.append("AND AHT.TASK_DEF_KEY_ <> 'apply'  ");
        sb.append("AND AHT.DELETE_REASON_ = 'completed' ");
        sb.append("ORDER BY AHT.END_TIME_ DESC ");

        SQLHelper helper = new SQLHelper(sb.toString(), new Object[]{userId});
        List list = helper.queryPageSql();
        return list;
    }

    /**
     * query finished task num by workKeys
     *
     * @param workKeys
     * @param userId
     * @return
     */
    @Override
    public List<Map> queryJoinTaskNumByWorkKeys(String[] workKeys, String userId) {
        StringBuffer sb = new StringBuffer();
        // Returns a single row whose TOTAL counts distinct business keys among the user's
        // completed tasks. Tasks whose instance has no business key give NULL, which
        // COUNT(DISTINCT) ignores.
        sb.append("SELECT COUNT(DISTINCT AHP.BUSINESS_KEY_) AS TOTAL FROM  ACT_HI_TASKINST AHT  ");
        sb.append("LEFT JOIN ACT_HI_PROCINST AHP ON AHP.PROC_INST_ID_ = AHT.PROC_INST_ID_  ");
        sb.append("WHERE ");
        sb.append("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) in (" + getParams(workKeys) + ")  ");
        sb.append("AND AHT.ASSIGNEE_ = ?  ");
        sb.append("AND AHT.TASK_DEF_KEY_ <> 'apply'  ");
        sb.append("AND AHT.DELETE_REASON_ = 'completed' ");

        SQLHelper helper = new SQLHelper(sb.toString(), new Object[]{userId});
        List list = helper.querySql();
        return list;
    }

    /**
     * query my start task
     *
     * @param userId
     * @return
     */
    @Override
    public List<Map> queryMyStartTask(String userId) {
        // Lists the running "apply" tasks assigned to the user, with only the work key and
        // description of each.
        StringBuffer oracleSql = new StringBuffer();
        oracleSql.append("SELECT SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY,"
                + "DESCRIPTION_ DESCRIPTION FROM ACT_RU_TASK ART ");
        oracleSql.append("WHERE ART.ASSIGNEE_ = ? AND ART.TASK_DEF_KEY_ = 'apply'  ");
        SQLHelper helper = new SQLHelper(oracleSql.toString(),
                new Object[]{userId});
        List list = helper.querySql();
        return list;
    }

    // builds a quoted, comma separated list for an IN clause
    private String getParams(String[] params) {
        // Each value is wrapped in single quotes, with embedded quotes doubled. For {"a","o'b"}
        // the result is 'a','o''b'. A null element becomes the literal 'null' via String.valueOf.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < params.length; i++) {
            sb.append("'");
            sb.append(String.valueOf(params[i]).replace("'", "''"));
            sb.append("'");
            sb.append(",");
        }
        // Removes the trailing comma. With an empty array the buffer is empty, so deleteCharAt(-1)
        // throws StringIndexOutOfBoundsException; callers must pass at least one value.
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Query the current person in charge according to the business Key
     *
     * @param businessKey
     * @return
     */
    @Override
    public List<Map> findCurrentUsers(String[] businessKey) {
        // Both public names run the same query.
        return this.findCurrentUsersNew(businessKey);
    }

    @Override
    public List<Map> findCurrentUsersNew(String[] businessKey) {
        StringBuffer sb = new StringBuffer();
        // The first half of the UNION reports the assignee of every assigned running task whose
        // instance execution carries one of the given business keys, aliasing ASSIGNEE_ as
        // USER_ID.
        sb.append("SELECT ART.ID_,ART.ASSIGNEE_ USER_ID,ARE.BUSINESS_KEY_,ART.TASK_DEF_KEY_,ART.NAME_ ,ART.PROC_INST_ID_ ,ART.EXECUTION_ID_  "
                + "FROM ACT_RU_TASK ART,ACT_RU_EXECUTION ARE\t");
        sb.append("WHERE  ARE.PROC_INST_ID_ = ART.PROC_INST_ID_ AND ARE.BUSINESS_KEY_  IN ("
                + this.getParams(businessKey) + ")  ");
        sb.append("AND ART.ASSIGNEE_ IS NOT NULL  ");

        // UNION, not UNION ALL, so identical rows from the two halves collapse into one.
        sb.append("UNION ");

        // The second half reports, for tasks with no assignee, every user linked to the task in
        // the runtime identity links. An unclaimed task with three candidates yields three rows.
        sb.append("SELECT ART.ID_,ARI.USER_ID_ USER_ID,ARE.BUSINESS_KEY_ ,ART.TASK_DEF_KEY_,ART.NAME_ ,ART.PROC_INST_ID_ ,ART.EXECUTION_ID_  "
                + "FROM ACT_RU_IDENTITYLINK ARI,ACT_RU_TASK ART,ACT_RU_EXECUTION ARE ");
        sb.append("WHERE  ARI.TASK_ID_ = ART.ID_ ");
        sb.append("AND ART.PROC_INST_ID_ = ARE.PROC_INST_ID_  ");
        sb.append("AND ARE.BUSINESS_KEY_ IN (" + this.getParams(businessKey) + ") ");
        // Treats both NULL and the empty string as unassigned, matching the first half's IS NOT
        // NULL test as its complement.
        sb.append("AND (ART.ASSIGNEE_ IS NULL OR ART.ASSIGNEE_='' )");

        SQLHelper asshelper = new SQLHelper(sb.toString());
        List assMap = asshelper.querySql();
        return assMap;
    }

    /**
     * Query the running tasks according to the business Key
     *
     * @param workKey
     * @param businessKey
     * @return
     */
    @Override
    public List<Map> findTask(String workKey, String businessKey) {
        StringBuffer sb = new StringBuffer();
        // Returns every running task of any instance whose execution has this business key, across
        // all workflows and categories.
        sb.append("SELECT A.* FROM ACT_RU_TASK A WHERE A.PROC_INST_ID_ IN ");
        sb.append("(SELECT T.PROC_INST_ID_ FROM ACT_RU_EXECUTION T WHERE  T.BUSINESS_KEY_ = ? ) ");
        SQLHelper asshelper = new SQLHelper(sb.toString(), new Object[]{businessKey});
        List assMap = asshelper.querySql();
        return assMap;
    }

    /**
     * Query the running subtasks of a parent task
     *
     * @param parentTaskId
     * @return
     */
    @Override
    public List<Map> findSubTaskByParentTaskId(String parentTaskId) {
        // A blank parent id returns null instead of an empty list, so callers must handle null.
        if (StringUtil.isBlank(parentTaskId)) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT A.* FROM ACT_RU_TASK A WHERE ");
        sb.append("  A.PARENT_TASK_ID_=? ");
        // only subtasks of the added-user category
        sb.append(" AND A.CATEGORY_='").append("custom.add.user.subtask").append("' ");
        // sort subtask by create_time
        sb.append(" ORDER BY CREATE_TIME_ ASC ");
        // The category is written into the SQL as a literal, so only the parent task id is bound.
        SQLHelper asshelper = new SQLHelper(sb.toString(), new Object[]{parentTaskId});
        List assMap = asshelper.querySql();
        return assMap;
    }

    /**
     * Query the running subtasks according to the business Key
     *
     * @param workKey
     * @param businessKey
     * @return
     */
    @Override
    public List<Map> findSubTask(String workKey, String businessKey) {
        // Lists the running added-user subtasks for one business key within a single workflow,
        // oldest first.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT A.* FROM ACT_RU_TASK A WHERE A.PROC_INST_ID_ IN ");
        sb.append("(SELECT T.PROC_INST_ID_ FROM ACT_RU_EXECUTION T WHERE  T.BUSINESS_KEY_ = ? ) ");
        // restrict to the given workflow
        sb.append(" AND A.PROC_DEF_ID_ like ? ");
        // only subtasks of the added-user category
        sb.append("and A.CATEGORY_='").append("custom.add.user.subtask").append("' ");
        // sort subtask by create_time
        sb.append(" ORDER BY CREATE_TIME_ ASC ");
        // Parameters follow placeholder order: business key, then the definition prefix. The
        // prefix ends with ":": "leave:%" accepts "leave:3:2504" but not "leaveExtra:1:9".
        SQLHelper asshelper = new SQLHelper(sb.toString(), new Object[]{businessKey, workKey + ":%"});
        List assMap = asshelper.querySql();
        return assMap;
    }

    /**
     * Query the running subtasks according to the business Key and task key
     *
     * @param workKey
     * @param businessKey
     * @param taskKey
     * @return
     */
    @Override
    public List<Map> findSubTaskByTaskKey(String workKey, String businessKey, String taskKey) {
        StringBuffer sb = new StringBuffer();
        // The initial array is always replaced by one of the two branches below. Its value only
        // matters as a default if the branch structure changes.
        Object[] objArr = new Object[]{businessKey, taskKey, workKey + ":%"};
        sb.append("SELECT A.* FROM ACT_RU_TASK A WHERE A.PROC_INST_ID_ IN ");
        sb.append("(SELECT T.PROC_INST_ID_ FROM ACT_RU_EXECUTION T WHERE  T.BUSINESS_KEY_ = ? ) ");
        // The parameter array must match the placeholders actually appended. With a blank taskKey
        // there is no TASK_DEF_KEY_ placeholder, so the array shrinks to {businessKey, workKey +
        // ":%"}.
        if (StringUtil.isNotBlank(taskKey)) {
            sb.append(" AND A.TASK_DEF_KEY_ = ? ");
            objArr = new Object[]{businessKey, taskKey, workKey + ":%"};
        } else {
            objArr = new Object[]{businessKey, workKey + ":%"};
        }
        // restrict to the given workflow
        sb.append(" AND A.PROC_DEF_ID_ like ? ");
        // only subtasks of the added-user category
        sb.append("and A.CATEGORY_='").append("custom.add.user.subtask").append("' ");

        // sort subtask by create_time
        sb.append(" ORDER BY CREATE_TIME_ ASC ");
        SQLHelper asshelper = new SQLHelper(sb.toString(), objArr);
        List assMap = asshelper.querySql();
        return assMap;
    }

    /**
     * Query the running subtasks of a user according to the business Key and task key
     *
     * @param workKey
     * @param businessKey
     * @param taskKey
     * @param currentUserId
     * @return
     */
    @Override
    public List<Map> findSubTask(String workKey, String businessKey, String taskKey, String currentUserId) {
        StringBuffer sb = new StringBuffer();
        // The initial array is always replaced below. The bound order must follow the SQL:
        // business key, optional task key, assignee, then definition prefix.
        Object[] objArr = new Object[]{businessKey, taskKey, currentUserId, workKey + ":%"};
        sb.append("SELECT A.* FROM ACT_RU_TASK A WHERE A.PROC_INST_ID_ IN ");
        sb.append("(SELECT T.PROC_INST_ID_ FROM ACT_RU_EXECUTION T WHERE  T.BUSINESS_KEY_ = ? ) ");
        // With taskKey "audit", four values are bound. With a blank taskKey the TASK_DEF_KEY_ test
        // is skipped and the array holds {businessKey, currentUserId, workKey + ":%"}.
        if (StringUtil.isNotBlank(taskKey)) {
            sb.append(" AND A.TASK_DEF_KEY_ = ? ");
            objArr = new Object[]{businessKey, taskKey, currentUserId, workKey + ":%"};
        } else {
            objArr = new Object[]{businessKey, currentUserId, workKey + ":%"};
        }
        // The assignee test comes after the optional task-key test, which is why currentUserId
        // sits after taskKey in the four-value array.
        sb.append(" AND A.ASSIGNEE_=? ");
        // restrict to the given workflow
        sb.append(" AND A.PROC_DEF_ID_ like ? ");
        // only subtasks of the added-user category
        sb.append("and A.CATEGORY_='").append("custom.add.user.subtask").append("' ");
        // sort subtask by create_time
        sb.append(" ORDER BY CREATE_TIME_ ASC ");
        SQLHelper asshelper = new SQLHelper(sb.toString(), objArr);
        List assMap = asshelper.querySql();
        return assMap;
    }

    /**
     * Query the running subtasks of a user according to the business Key
     *
     * @param workKey
     * @param businessKey
     * @param userId
     * @return
     */
    @Override
    public List<Map> findSubTask(String workKey, String businessKey, String userId) {
        // Same filters as the four-argument findSubTask with a blank task key. This variant has no
        // ORDER BY, so row order is whatever the database returns.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT A.* FROM ACT_RU_TASK A WHERE A.PROC_INST_ID_ IN ");
        sb.append("(SELECT T.PROC_INST_ID_ FROM ACT_RU_EXECUTION T WHERE  T.BUSINESS_KEY_ = ? ) ");
        sb.append(" AND A.ASSIGNEE_=? ");
        // restrict to the given workflow
        sb.append(" AND A.PROC_DEF_ID_ like ? ");
        // only subtasks of the added-user category
        sb.append("and A.CATEGORY_='").append("custom.add.user.subtask").append("' ");
        SQLHelper asshelper = new SQLHelper(sb.toString(), new Object[]{businessKey, userId, workKey + ":%"});
        List assMap = asshelper.querySql();
        return assMap;
    }

    /**
     * Query the non-deleted subtasks of a user in ACT_HI by given parentTaskId
     *
     * @param parentTaskId
     * @param businessKey
     * @param userId
     * @return
     */
    @Override
    public List<Map> findSubTaskInHiTask(String parentTaskId, String businessKey, String userId) {
        StringBuffer sb = new StringBuffer();
        // Reads history rows of added-user subtasks of one parent task, assigned to the given
        // user.
        sb.append(" SELECT B.* FROM ACT_HI_TASKINST B WHERE B.CATEGORY_='");
        sb.append("custom.add.user.subtask").append("' ");
        // ignore deleted task
        sb.append(" AND B.DELETE_REASON_!='deleted' ");
        sb.append(" AND B.PARENT_TASK_ID_=? ");
        // The business key is matched as a substring of DESCRIPTION_, so key "B12" also matches a
        // description holding "B123".
        sb.append(" AND B.DESCRIPTION_ like ? ");
        sb.append(" AND B.ASSIGNEE_=? ");
        // Rows are ordered by finish time, earliest first.
        sb.append(" ORDER BY B.END_TIME_ ASC ");
        SQLHelper asshelper = new SQLHelper(sb.toString(),
                new Object[]{parentTaskId, "%" + businessKey + "%", userId});
        List assMap = asshelper.querySql();
        return assMap;
    }

    /**
     * Query completed subtask in ACT_HI by given parentTaskId
     *
     * @param parentTaskId
     * @param businessKey
     * @return
     */
    @Override
    public List<Map> findCompletedSubTaskInHiTask(String parentTaskId, String businessKey) {
        // Lists completed added-user subtasks of a parent task for any assignee. Like
        // findSubTaskInHiTask, it finds the business key by a substring match on DESCRIPTION_.
        StringBuffer sb = new StringBuffer();
        sb.append(" SELECT B.* FROM ACT_HI_TASKINST B WHERE B.CATEGORY_='");
        sb.append("custom.add.user.subtask").append("' ");
        // completed task
        sb.append(" AND B.DELETE_REASON_='completed' ");
        sb.append(" AND B.PARENT_TASK_ID_=? ");
        sb.append(" AND B.DESCRIPTION_ like ? ");
        sb.append(" ORDER BY B.END_TIME_ ASC ");
        SQLHelper asshelper = new SQLHelper(sb.toString(),
                new Object[]{parentTaskId, "%" + businessKey + "%"});
        List assMap = asshelper.querySql();
        return assMap;
    }

    /**
     * Query a running task by its id
     *
     * @param taskId
     * @return
     */
    @Override
    public List<Map> findSubTaskById(String taskId) {
        StringBuffer sb = new StringBuffer();
        // Looks up any running task by id, with no subtask category filter. The result is a list
        // with one row or none.
        sb.append("SELECT A.* FROM ACT_RU_TASK A WHERE A.ID_=? ");
        SQLHelper asshelper = new SQLHelper(sb.toString(), new Object[]{taskId});
        List assMap = asshelper.querySql();
        return assMap;
    }

    @Override
    public List<Map> queryWaitingTaskNew(final String workKey, final String userId, final String description
            , final Date beginTime, final Date endTime
            , final String applyUser, final String corpOrgId) {
        // Non-batch entry point: calls the shared builder with isBatchOption false, so no
        // ACT_TASK_ATTRIBUTE join is added.
        return queryWaitingTaskNew(workKey, userId, description, beginTime, endTime, applyUser, corpOrgId, false);
    }

    @Override
    public List<Map> queryWaitingTaskByBatchOptionNew(final String workKey, final String userId, final String description
            , final Date beginTime, final Date endTime
            , final String applyUser, final String corpOrgId) {
        // Batch entry point: the same search limited to task definitions configured for batch
        // approval.
        return queryWaitingTaskNew(workKey, userId, description, beginTime, endTime, applyUser, corpOrgId, true);
    }

    /**
     * Builds the waiting-task list with subtask counters. Unlike the private queryWaitingTask, it
     * does not exclude the "apply" step, and it sorts by process instance. The paging choice
     * depends on the current request's PageInfo.
     */
    private static List<Map> queryWaitingTaskNew(final String workKey, final String userId, final String description
            , final Date beginTime, final Date endTime
            , final String applyUser, final String corpOrgId, boolean isBatchOption) {
        StringBuffer oracleSql = new StringBuffer();
        oracleSql.append("SELECT ART.*,SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY ,ARE" +
                ".BUSINESS_KEY_ ,");
        // 获取待办的子任务数量 start
        oracleSql.append(" (SELECT count(atc.ID_) " +
                "FROM  ACT_RU_TASK atc where atc.PARENT_TASK_ID_= art.ID_ )   subTaskInprocessCount, ");
        // subTaskCompletedCount counts only history rows of the added-user category that ended as
        // 'completed'.
        oracleSql.append(" (SELECT count(*) " +
                "FROM ACT_HI_TASKINST B WHERE B.CATEGORY_='custom.add.user.subtask' AND B.DELETE_REASON_='completed' AND B" +
                ".PARENT_TASK_ID_=art.ID_) subTaskCompletedCount  ");
        // 获取待办的子任务数量 end
        oracleSql.append("  FROM ACT_RU_TASK ART  ");
        //获取批量审批任务
        if (isBatchOption) {
            // The INNER JOIN is written right after ACT_RU_TASK ART and before the comma-listed
            // execution table, because its ON clause refers to ART. It keeps only tasks whose
            // definition and step have a 'batchApprove' attribute with STATE 'TRUE'.
            oracleSql.append("INNER JOIN ACT_TASK_ATTRIBUTE ATA ON ART.PROC_DEF_ID_=ATA.PROCESS_ID AND " +
                    "ART.TASK_DEF_KEY_=ATA.TAKS_DEF_KEY AND ATA.ACTION = 'batchApprove" +
                    "' AND ATA.STATE ='TRUE' ");
        }
        oracleSql.append(",ACT_RU_EXECUTION ARE ");
        SQLHelper sqlHelper = new SQLHelper(oracleSql.toString());
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        // The tenant filter applies only when corpOrgId is given; otherwise tasks of all tenants
        // are returned.
        if (StringUtil.isNotEmpty(corpOrgId)) {
            sqlHelper.addCondition(Expression.eq("ART.TENANT_ID_", corpOrgId));
        }
        sqlHelper.addCondition(Expression.eqProperty("ART.PROC_INST_ID_", "ARE.PROC_INST_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("ARE.BUSINESS_KEY_"));
        // task flow, menu item value
        if (StringUtil.isNotEmpty(workKey)) {
            WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
            if (param != null && "TRUE".equals(param.getIsMultiTask())) {
                sqlHelper.addCondition(Expression.like("ART.PROC_DEF_ID_", workKey, MatchMode.END));
            } else {
                sqlHelper.addCondition(
                        Expression.eq("SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1)", workKey));
            }
        }
        //获取userId的待办任务 可认领和可办理的任务
        if (StringUtil.isNotEmpty(userId)) {
            // A candidate link counts only while the task has no assignee, so a task claimed by
            // someone else no longer appears for the other candidates.
            sqlHelper.addCondition(Expression.sql(
                    "AND ( ART.ASSIGNEE_=? OR (ART.ASSIGNEE_ IS NULL AND ART.ID_ IN (" + "SELECT ARI.TASK_ID_  " +
                            "FROM ACT_RU_IDENTITYLINK ARI " + "WHERE ARI.USER_ID_ = ? " + ")) )",
                    new Object[]{userId, userId}));
        }
        if (StringUtil.isNotEmpty(description)) {
            sqlHelper.addCondition(Expression.like("ART.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        // The time window is half-open on CREATE_TIME_: begin inclusive, end exclusive. A begin of
        // Monday 00:00 and an end of Tuesday 00:00 covers exactly Monday.
        if (beginTime != null) {
            sqlHelper.addCondition(Expression.ge("ART.CREATE_TIME_", beginTime));
        }
        if (endTime != null) {
            sqlHelper.addCondition(Expression.lt("ART.CREATE_TIME_", endTime));
        }
        if (StringUtil.isNotEmpty(applyUser)) {
            // applyUser is searched as the text "applyUser":"<value>" with its closing quote, so
            // only the whole value matches, as in the finished-task queries.
            sqlHelper.addCondition(
                    Expression.like("ART.DESCRIPTION_", "\"applyUser\":\"" + applyUser + "\"", MatchMode.ANYWHERE));
        }
        sqlHelper.addCondition(Expression.order("ART.PROC_INST_ID_ DESC"));
        // Paging follows the request. Without a PageInfo in the RequestContext the full list is
        // fetched; with one, queryPageSql is used.
        PageInfo pageInfo = RequestContext.getContext().getPageInfo();
        // The empty list is always replaced by one of the two query results.
        List<Map> assList = new ArrayList<>();
        if (pageInfo == null) {
            assList = sqlHelper.querySql();
        } else {
            assList = sqlHelper.queryPageSql();
        }
        return assList;
    }

    @Override
    public List<Map> queryWaitingTaskOdKeys(final String[] workKeys, final String userId, final String description
            , final Date beginTime, final Date endTime
            , final String applyUser, final String corpOrgId) {
        return queryWaitingTaskOdKeys(workKeys, userId, description, beginTime, endTime, applyUser, corpOrgId, false);
    }

    @Override
    public List<Map> queryWaitingTaskByBatchOptionOdKeys(final String[] workKeys, final String userId,
                                                         final String description, final Date beginTime,
                                                         final Date endTime, final String applyUser,
                                                         final String corpOrgId) {
        return queryWaitingTaskOdKeys(workKeys, userId, description, beginTime, endTime, applyUser, corpOrgId, true);
    }

    /**
     * Multi-key form of the waiting-task builder. Each work key is sorted into an end-match list
     * or an exact-match list by its isMultiTask flag, and each list becomes one condition.
     */
    private static List<Map> queryWaitingTaskOdKeys(final String[] workKeys, final String userId,
                                                    final String description, final Date beginTime, final Date endTime,
                                                    final String applyUser, final String corpOrgId,
                                                    boolean isBatchOption) {
        StringBuffer oracleSql = new StringBuffer();
        oracleSql.append("SELECT ART.*,SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY ,ARE" +
                ".BUSINESS_KEY_ ,");
        // 获取待办的子任务数量 start
        oracleSql.append(" (SELECT count(atc.ID_) " +
                "FROM  ACT_RU_TASK atc where atc.PARENT_TASK_ID_= art.ID_ )   subTaskInprocessCount, ");
        oracleSql.append(" (SELECT count(*) " +
                "FROM ACT_HI_TASKINST B WHERE B.CATEGORY_='custom.add.user.subtask' AND B.DELETE_REASON_='completed' AND B" +
                ".PARENT_TASK_ID_=art.ID_) subTaskCompletedCount  ");
        // 获取待办的子任务数量 end
        oracleSql.append("  FROM ACT_RU_TASK ART  ");
        //获取批量审批任务
        if (isBatchOption) {
            oracleSql.append("INNER JOIN ACT_TASK_ATTRIBUTE ATA ON ART.PROC_DEF_ID_=ATA.PROCESS_ID AND " +
                    "ART.TASK_DEF_KEY_=ATA.TAKS_DEF_KEY AND ATA.ACTION = 'batchApprove" +
                    "' AND ATA.STATE ='TRUE' ");
        }
        oracleSql.append(",ACT_RU_EXECUTION ARE ");
        SQLHelper sqlHelper = new SQLHelper(oracleSql.toString());
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        if (StringUtil.isNotEmpty(corpOrgId)) {
            sqlHelper.addCondition(Expression.eq("ART.TENANT_ID_", corpOrgId));
        }
        sqlHelper.addCondition(Expression.eqProperty("ART.PROC_INST_ID_", "ARE.PROC_INST_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("ARE.BUSINESS_KEY_"));
        // task flow, menu item value
        if (workKeys != null && workKeys.length > 0) {
            List<String> workKeyMultiList = new ArrayList<String>();
            List<String> workKeyList = new ArrayList<String>();
            for (String workKey : workKeys) {
                WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
                if (param != null && "TRUE".equals(param.getIsMultiTask())) {
                    workKeyMultiList.add(workKey);
                } else {
                    workKeyList.add(workKey);
                }
            }

            // Multi-task keys are combined with OR so a task matching any of them passes. For keys
            // A, B, C the condition is or(or(like A, like B), like C).
            if (workKeyMultiList != null && workKeyMultiList.size() > 0) {
                int len = workKeyMultiList.size();

                if (len == 1) {
                    sqlHelper.addCondition(
                            Expression.like("ART.PROC_DEF_ID_", workKeyMultiList.get(0), MatchMode.END));
                } else if (len > 1) {
                    Expression expression1 = Expression.like("ART.PROC_DEF_ID_", workKeyMultiList.get(0),
                            MatchMode.END);
                    Expression expression2 = Expression.like("ART.PROC_DEF_ID_", workKeyMultiList.get(1),
                            MatchMode.END);
                    Expression expression = Expression.or(expression1, expression2);

                    for (int i = 2; i < workKeyMultiList.size(); i++) {
                        Expression expressionTemp = Expression.like("ART.PROC_DEF_ID_",
                                workKeyMultiList.get(i), MatchMode.END);
                        expression = WorkDoTaskDaoImpl
                                .getExpressionOr(expression, expressionTemp);
                    }
                    sqlHelper.addCondition(expression);
                }

            }

            // Exact-match keys become one IN on the extracted prefix. When both lists are
            // non-empty, their two conditions are added separately, so a task must satisfy both.
            if (workKeyList != null && workKeyList.size() > 0) {
                sqlHelper.addCondition(Expression.in("SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1)",
                        workKeyList.toArray(new String[0])));
            }
        }
        //获取userId的待办任务 可认领和可办理的任务
        if (StringUtil.isNotEmpty(userId)) {
            sqlHelper.addCondition(Expression.sql(
                    "AND ( ART.ASSIGNEE_=? OR (ART.ASSIGNEE_ IS NULL AND ART.ID_ IN (" + "SELECT ARI.TASK_ID_  " +
                            "FROM ACT_RU_IDENTITYLINK ARI " + "WHERE ARI.USER_ID_ = ? )) )",
                    new Object[]{userId, userId}));
        }
        if (StringUtil.isNotEmpty(description)) {
            sqlHelper.addCondition(Expression.like("ART.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        if (beginTime != null) {
            sqlHelper.addCondition(Expression.ge("ART.CREATE_TIME_", beginTime));
        }
        if (endTime != null) {
            sqlHelper.addCondition(Expression.lt("ART.CREATE_TIME_", endTime));
        }
        if (StringUtil.isNotEmpty(applyUser)) {
            sqlHelper.addCondition(
                    Expression.like("ART.DESCRIPTION_", "\"applyUser\":\"" + applyUser + "\"", MatchMode.ANYWHERE));
        }
        // Sorted by CREATE_TIME_ descending, whereas the single-key queryWaitingTaskNew sorts by
        // PROC_INST_ID_.
        sqlHelper.addCondition(Expression.order("ART.CREATE_TIME_ DESC"));
        PageInfo pageInfo = RequestContext.getContext().getPageInfo();
        List<Map> assList = new ArrayList<>();
        if (pageInfo == null) {
            assList = sqlHelper.querySql();
        } else {
            assList = sqlHelper.queryPageSql();
        }
        return assList;
    }

    @Override
    public List<Map> queryWaitingTaskByBatchOption(final String workKey, final String userId,
                                                   final String description, final Date beginTime,
                                                   final Date endTime, final String applyUser,
                                                   final String corpOrgId) {
        // Batch entry point for the older waiting-task builder, which passes true to add the
        // batchApprove attribute join.
        return queryWaitingTask(workKey, userId, description, beginTime, endTime, applyUser, corpOrgId, true);
    }

    @Override
    public List<Map> queryWaitingTask(final String workKey, final String userId, final String description,
                                      final Date beginTime, final Date endTime, final String applyUser,
                                      final String corpOrgId) {
        // Non-batch entry point for the same builder.
        return queryWaitingTask(workKey, userId, description, beginTime, endTime, applyUser, corpOrgId, false);
    }

    /**
     * Unlike queryWaitingTaskNew, this builder excludes "apply" tasks and returns no subtask
     * counters. Candidate tasks are kept even when they already have an assignee.
     */
    private static List<Map> queryWaitingTask(final String workKey, final String userId, final String description,
                                              final Date beginTime, final Date endTime, final String applyUser,
                                              final String corpOrgId, boolean isBatchOption) {
        StringBuffer oracleSql = new StringBuffer();
        oracleSql.append("SELECT ART.*,SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY ,ARE" +
                ".BUSINESS_KEY_ FROM ACT_RU_TASK ART  ");
        if (isBatchOption) {
            oracleSql.append("INNER JOIN ACT_TASK_ATTRIBUTE ATA ON ART.PROC_DEF_ID_=ATA.PROCESS_ID AND " +
                    "ART.TASK_DEF_KEY_=ATA.TAKS_DEF_KEY AND ATA.ACTION = 'batchApprove" +
                    "' AND ATA.STATE ='TRUE' ");
        }
        oracleSql.append(",ACT_RU_EXECUTION ARE ");
        SQLHelper sqlHelper = new SQLHelper(oracleSql.toString());
        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        if (StringUtil.isNotEmpty(corpOrgId)) {
            sqlHelper.addCondition(Expression.eq("ART.TENANT_ID_", corpOrgId));
        }
        sqlHelper.addCondition(Expression.eqProperty("ART.PROC_INST_ID_", "ARE.PROC_INST_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("ARE.BUSINESS_KEY_"));
        // task flow, menu item value
        if (StringUtil.isNotEmpty(workKey)) {
            WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
            if (param != null && "TRUE".equals(param.getIsMultiTask())) {
                sqlHelper.addCondition(Expression.like("ART.PROC_DEF_ID_", workKey, MatchMode.END));
            } else {
                sqlHelper.addCondition(
                        Expression.eq("SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1)", workKey));
            }
        }
        if (StringUtil.isNotEmpty(userId)) {
            // Binds userId twice, for the assignee and the identity-link user, in that order.
            sqlHelper.addCondition(Expression.sql(
                    "AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (" + "SELECT ARI.TASK_ID_  " + "FROM ACT_RU_IDENTITYLINK" +
                            " ARI " + "WHERE ARI.USER_ID_ = ? " + ") )",
                    new Object[]{userId, userId}));
        }
        if (StringUtil.isNotEmpty(description)) {
            sqlHelper.addCondition(Expression.like("ART.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        if (beginTime != null) {
            sqlHelper.addCondition(Expression.ge("ART.CREATE_TIME_", beginTime));
        }
        if (endTime != null) {
            sqlHelper.addCondition(Expression.lt("ART.CREATE_TIME_", endTime));
        }
        if (StringUtil.isNotEmpty(applyUser)) {
            sqlHelper.addCondition(
                    Expression.like("ART.DESCRIPTION_", "\"applyUser\":\"" + applyUser + "\"", MatchMode.ANYWHERE));
        }
        sqlHelper.addCondition(Expression.order("ART.CREATE_TIME_ DESC"));
        PageInfo pageInfo = RequestContext.getContext().getPageInfo();
        List<Map> assList = new ArrayList<>();
        if (pageInfo == null) {
            assList = sqlHelper.querySql();
        } else {
            assList = sqlHelper.queryPageSql();
        }
        return assList;
    }

    @Override
    public List<Map> queryJoinTask(final String workKey, final String userId, final String description,
                                   final Date beginTime, final Date endTime, final String applyUser,
                                   String action, final String corpOrgId) {
        // Lists finished tasks the user took part in. For each process instance and assignee, only
        // their most recently finished task is shown, with RU_STATE_ 2 when the instance still has
        // a running task and 1 otherwise.
        StringBuffer mysql = new StringBuffer();
        // DISTINCT collapses the copies produced when an instance has several running tasks, since
        // each would otherwise repeat the same history row.
        mysql.append("SELECT DISTINCT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY," +
                "AHP.BUSINESS_KEY_, (CASE WHEN ART.PROC_INST_ID_>0 THEN 2 ELSE 1 END CASE) AS RU_STATE_ FROM  ACT_HI_TASKINST AHT  ");
        // MAXTIME holds each (instance, assignee) pair's latest END_TIME_. If a user finished
        // tasks in one instance at 10:00 and 11:00, only the 11:00 row survives the join added at
        // the end.
        mysql.append(",(SELECT PROC_INST_ID_ ,ASSIGNEE_, max(END_TIME_) END_TIME_  from ACT_HI_TASKINST GROUP BY " +
                "PROC_INST_ID_ ,ASSIGNEE_) MAXTIME  ");
        // Only the runtime task table carries the SYSUSER schema prefix. It is joined as an Oracle
        // outer join in the final raw condition.
        mysql.append(",ACT_HI_PROCINST AHP, SYSUSER.ACT_RU_TASK ART  ");

        SQLHelper sqlHelper = new SQLHelper(mysql.toString());
        sqlHelper.addCondition(Expression.ne("AHT.TASK_DEF_KEY_", "apply"));
        if (StringUtil.isNotEmpty(corpOrgId)) {
            sqlHelper.addCondition(Expression.eq("AHT.TENANT_ID_", corpOrgId));
        }
        sqlHelper.addCondition(Expression.isNotNull("AHT.PROC_DEF_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("AHT.ASSIGNEE_"));
        sqlHelper.addCondition(Expression.eq("AHT.DELETE_REASON_", "completed"));
        sqlHelper.addCondition(Expression.eqProperty("AHP.PROC_INST_ID_", "AHT.PROC_INST_ID_ "));
        sqlHelper.addCondition(Expression.isNotNull("AHP.BUSINESS_KEY_"));

        if (StringUtil.isNotEmpty(userId)) {
            sqlHelper.addCondition(Expression.eq("AHT.ASSIGNEE_", userId));
        }
        // task flow sign, menu item value
        if (StringUtil.isNotEmpty(workKey)) {
            WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
            if (param != null && "TRUE".equals(param.getIsMultiTask())) {
                sqlHelper.addCondition(Expression.like("AHT.PROC_DEF_ID_", workKey, MatchMode.END));
            } else {
                sqlHelper.addCondition(
                        Expression.eq("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1)", workKey));
            }
        }
        if (StringUtil.isNotEmpty(description)) {
            sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        if (StringUtil.isNotEmpty(applyUser)) {
            sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", "\"applyUser\":\"" + applyUser + "\"",
                    MatchMode.ANYWHERE));
        }
        // The action filter looks for ":\"<type name>\"" inside DESCRIPTION_, with the type name
        // supplied by WorkVariable. "approve" also accepts the auto_approve type name through an
        // OR.
        if (StringUtil.isNotEmpty(action)) {
            if ("approve".equals(action)) {
                // Reassigning the action parameter only affects this call's local copy.
                action = ":\"" + WorkVariable.getTypeName(action) + "\"";
                String authAgree = ":\"" + WorkVariable.getTypeName("auto_approve") + "\"";
                sqlHelper.addCondition(Expression.or(
                        Expression.like("AHT.DESCRIPTION_", action, MatchMode.ANYWHERE),
                        Expression.like("AHT.DESCRIPTION_", authAgree, MatchMode.ANYWHERE)));
            } else {
                action = ":\"" + WorkVariable.getTypeName(action) + "\"";
                sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", action, MatchMode.ANYWHERE));
            }
        }
        // Here the range applies to END_TIME_, begin inclusive and end exclusive.
        if (beginTime != null) {
            sqlHelper.addCondition(Expression.ge("AHT.END_TIME_", beginTime));
        }
        if (endTime != null) {
            sqlHelper.addCondition(Expression.lt("AHT.END_TIME_", endTime));
        }
        // The (+) marks ART as the optional side. Instances with no running task keep their rows
        // with ART columns NULL, and the suspension test lets those rows through along with active
        // ones.
        sqlHelper.addCondition(Expression.sql(" AND AHT.PROC_INST_ID_=MAXTIME.PROC_INST_ID_ AND AHT.ASSIGNEE_ = " +
                "MAXTIME.ASSIGNEE_ AND AHT.END_TIME_ = MAXTIME.END_TIME_ AND AHT.PROC_INST_ID_= ART.PROC_INST_ID_(+) " +
                " AND (ART.SUSPENSION_STATE_ = '1' or ART.SUSPENSION_STATE_ is null)"));
        // Instances still running (RU_STATE_ 2) sort before finished ones; within each group,
        // latest finish comes first.
        sqlHelper.addCondition(Expression.order("RU_STATE_ DESC, AHT.END_TIME_ DESC "));
        List list = sqlHelper.queryPageSql();
        return list;
    }

    @Override
    public List<Map> queryMyEndTaskKeys(final String[] workKeys, final String userId, final String description,
                                        final Date beginTime, final Date endTime, final String applyUser,
                                        final String action, final String corpOrgId) {
        // Lists finished processes that ended approved. Work keys are split into end-match and
        // exact lists as in the waiting queries, but matched here with prefix LIKE placeholders.
        List<String> workKeyMultiList = new ArrayList<String>();
        List<String> workKeyList = new ArrayList<String>();
        if (workKeys != null && workKeys.length > 0) {
            for (String workKey : workKeys) {
                WorkFlowQuickMenuParam param =
                        WorkCache.getWorkFlowQuickMenu(workKey);
                if (param != null && "TRUE".equals(param.getIsMultiTask())) {
                    workKeyMultiList.add(workKey);
                } else {
                    workKeyList.add(workKey);
                }
            }
        }
        List<Object> params = new ArrayList<Object>();
        StringBuffer mysql = new StringBuffer();

        mysql.append(" SELECT SUBSTR(AHTN.PROC_DEF_ID_ ,1,INSTR(AHTN.PROC_DEF_ID_,':')-1) WORKKEY , AHTN.* " +
                "FROM ");
        // AHTN keeps history tasks of instances with no running task whose process variable
        // 'action' has text 'approve'. DISTINCT removes duplicates caused by joining several
        // runtime or variable rows.
        mysql.append(" (SELECT DISTINCT AHT.PROC_DEF_ID_ ,AHT.PROC_INST_ID_ ,  AHT.TASK_DEF_KEY_ , AHT" +
                ".PARENT_TASK_ID_ , AHT.NAME_ , AHT.DESCRIPTION_ ,AHT.OWNER_ , AHT.ASSIGNEE_ , AHT.CLAIM_TIME_ , AHT" +
                ".END_TIME_ , AHT.DELETE_REASON_ , AHT.FORM_KEY_ , AHT.DUE_DATE_ ,AHT.TENANT_ID_ , AHT.CATEGORY_ " +
                "FROM ACT_HI_TASKINST AHT ");
        mysql.append(" LEFT JOIN ACT_RU_TASK ART ON AHT.PROC_INST_ID_=ART.PROC_INST_ID_ ");
        mysql.append(" LEFT JOIN ACT_HI_VARINST AHV ON AHT.PROC_INST_ID_=AHV.PROC_INST_ID_ ");
        mysql.append(" WHERE ART.PROC_INST_ID_ IS NULL AND AHV.NAME_='action' AND AHV.TEXT_='approve' ) " +
                "AHTN, ");
        // This MAXTIME is per instance, not per assignee, so only the last finished task of each
        // whole process remains.
        mysql.append("  (SELECT PROC_INST_ID_ ,MAX(END_TIME_) END_TIME_ FROM ACT_HI_TASKINST ");
        mysql.append(" GROUP BY  PROC_INST_ID_ ) MAXTIME ");
        mysql.append(" WHERE AHTN.PROC_INST_ID_=MAXTIME.PROC_INST_ID_  AND AHTN.END_TIME_ = MAXTIME.END_TIME_ ");
        mysql.append(" AND AHTN.TASK_DEF_KEY_<>'apply' AND AHTN.DELETE_REASON_ ='completed' ");

        // Multi-task keys are bound as workKey + "%". "leave" therefore matches "leave:3:2504" and
        // also "leaveExtra:1:9".
        if (workKeyMultiList != null && workKeyMultiList.size() > 0) {
            int len = workKeyMultiList.size();
            if (len == 1) {
                mysql.append(" AND AHTN.PROC_DEF_ID_ like  ?   ");
                params.add(workKeyMultiList.get(0) + "%");
            } else if (len > 1) {
                mysql.append(" AND ( AHTN.PROC_DEF_ID_ like  ?   ");
                params.add(workKeyMultiList.get(0) + "%");
                for (int i = 1; i < workKeyMultiList.size(); i++) {
                    mysql.append(" OR  AHTN.PROC_DEF_ID_ like  ?   ");
                    params.add(workKeyMultiList.get(i) + "%");
                }
                mysql.append(" ) ");
            }
        }
        // One ? is appended per exact work key, and each value is added to params in the same
        // order, keeping placeholders and values aligned.
        if (workKeyList != null && workKeyList.size() > 0) {
            mysql.append(" AND SUBSTR(AHTN.PROC_DEF_ID_ ,1,INSTR(AHTN.PROC_DEF_ID_,':')-1)  in (? ");
            String wks = workKeyList.get(0);
            params.add(wks);
            for (int i = 1; i < workKeyList.size(); i++) {
                wks = workKeyList.get(i);
                mysql.append(" ,? ");
                params.add(wks);
            }
            mysql.append(" ) ");
        }

        if (StringUtil.isNotEmpty(description)) {
            mysql.append(" AND   AHTN.PROC_DEF_ID_ LIKE  ?   ");
            params.add("%" + description + "%");
        }
        if (StringUtil.isNotEmpty(applyUser)) {
            mysql.append(" AND   AHTN.DESCRIPTION_  LIKE ?   ");
            params.add("%\"applyUser\":\"" + applyUser + "\"%");
        }
        // Both bounds are strict here: rows finishing exactly at beginTime or endTime are
        // excluded.
        if (beginTime != null) {
            mysql.append(" AND   AHTN.END_TIME_ > ?   ");
            params.add(beginTime);
        }
        if (endTime != null) {
            mysql.append(" AND   AHTN.END_TIME_ < ?   ");
            params.add(endTime);
        }
        mysql.append(" ORDER BY MAXTIME.END_TIME_ DESC  ");

        String sqlcustom = mysql.toString();
        // params was filled in the exact order the ? marks were written, and that order is what
        // SQLHelper receives.
        Object oprama[] = params.toArray(new Object[0]);
        SQLHelper sqlHelper = new SQLHelper(sqlcustom, oprama);
        List list = sqlHelper.queryPageSql();
        return list;
    }

    @Override
    public List<Map> queryJoinTaskKeys(final String[] workKeys, final String userId, final String description,
                                       final Date beginTime, final Date endTime, final String applyUser,
                                       String action, final String corpOrgId) {
        // Builds a UNION of two finished-task lists: regular history tasks, and subtasks whose
        // definition data comes from ACT_SUBTASK_ATTRIBUTE. The union is then outer-joined to
        // running tasks to set RU_STATE_.
        List<String> workKeyMultiList = new ArrayList<String>();
        List<String> workKeyList = new ArrayList<String>();
        if (workKeys != null && workKeys.length > 0) {
            for (String workKey : workKeys) {
                WorkFlowQuickMenuParam param =
                        WorkCache.getWorkFlowQuickMenu(workKey);
                if (param != null && "TRUE".equals(param.getIsMultiTask())) {
                    workKeyMultiList.add(workKey);
                } else {
                    workKeyList.add(workKey);
                }
            }
        }
        List<Object> params = new ArrayList<Object>();
        StringBuffer mysql = new StringBuffer();

        mysql.append("  select data.*,(CASE WHEN ART.PROC_INST_ID_>0 THEN 2 ELSE 1 END CASE) AS RU_STATE_ from   ( ");
        mysql.append(
                "  SELECT AHT.ID_ ,AHT.PROC_DEF_ID_,AHT.TASK_DEF_KEY_ ,AHT.PROC_INST_ID_ ,AHT.EXECUTION_ID_ ,AHT" +
                        ".PARENT_TASK_ID_ ,AHT.NAME_ ,AHT.DESCRIPTION_ ,AHT.OWNER_ ,AHT.ASSIGNEE_ ,AHT.START_TIME_ " +
                        ",AHT.CLAIM_TIME_ ,AHT.END_TIME_ ,AHT.DURATION_ ,AHT.DELETE_REASON_ ,AHT.PRIORITY_ ,AHT" +
                        ".DUE_DATE_ ,AHT.FORM_KEY_ ,AHT.CATEGORY_ ,AHT.TENANT_ID_ ," +
                        "AHT.UPDATE_TIME ,AHT.SECRET_LEVEL ,AHT.ETL_FLAG ,  ");
        mysql.append(
                "   SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY,AHP.BUSINESS_KEY_   ");
        mysql.append(" FROM    ACT_HI_TASKINST AHT  , ");
        // Per (instance, assignee), keeps only the latest finished task, as MAXTIME does in
        // queryJoinTask.
        mysql.append(
                "   (SELECT PROC_INST_ID_ ,ASSIGNEE_, max(END_TIME_) END_TIME_ from ACT_HI_TASKINST GROUP BY " +
                        "PROC_INST_ID_ ,ASSIGNEE_) MAXTIME  ,  ");
        mysql.append(" ACT_HI_PROCINST AHP   where 1=1  ");
        mysql.append(" and AHT.TASK_DEF_KEY_ <> 'apply'  and AHT.PROC_DEF_ID_ is not null    ");
        mysql.append(" and AHT.ASSIGNEE_ is not null  and AHT.DELETE_REASON_ = 'completed'    ");
        mysql.append(" and AHP.PROC_INST_ID_ = AHT.PROC_INST_ID_  and AHP.BUSINESS_KEY_ is not null    ");
        mysql.append(
                " AND AHT.PROC_INST_ID_=MAXTIME.PROC_INST_ID_ AND AHT.ASSIGNEE_ = MAXTIME.ASSIGNEE_ AND AHT" +
                        ".END_TIME_ = MAXTIME.END_TIME_    ");

        if (StringUtil.isNotEmpty(userId)) {
            // A comma-separated userId becomes an IN list: "u1,u2" appends "in (? ,? )" and binds
            // u1 then u2. Because the test is indexOf > 0, a value starting with a comma takes the
            // equality branch instead.
            if (userId.indexOf(",") > 0) {
                mysql.append(" and AHT.ASSIGNEE_ in (? ");
                String[] arrs = userId.split(",");
                params.add(arrs[0]);
                for (int i = 1; i < arrs.length; i++) {
                    mysql.append(" ,? ");
                    params.add(arrs[i]);
                }
                mysql.append(" ) ");
            } else {
                mysql.append(" AND  AHT.ASSIGNEE_ = ?  ");
                params.add(userId);
            }
        }
        // These filters mirror the ones in queryMyEndTaskKeys and bind values in the same order
        // they are appended.
        if (workKeyMultiList != null && workKeyMultiList.size() > 0) {
            int len = workKeyMultiList.size();
            if (len == 1) {
                mysql.append(" and AHT.PROC_DEF_ID_ like  ?   ");
                params.add(workKeyMultiList.get(0) + "%");
            } else if (len > 1) {
                mysql.append(" AND ( AHT.PROC_DEF_ID_ like  ?   ");
                params.add(workKeyMultiList.get(0) + "%");
                for (int i = 1; i < workKeyMultiList.size(); i++) {
                    mysql.append(" or  AHT.PROC_DEF_ID_ like  ?   ");
                    params.add(workKeyMultiList.get(i) + "%");
                }
                mysql.append(" ) ");
            }
        }
        if (workKeyList != null && workKeyList.size() > 0) {
            mysql.append(" and SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1)  in (? ");
            String wks = workKeyList.get(0);
            params.add(wks);
            for (int i = 1; i < workKeyList.size(); i++) {
                wks = workKeyList.get(i);
                mysql.append(" ,? ");
                params.add(wks);
            }
            mysql.append(" ) ");
        }

        if (StringUtil.isNotEmpty(description)) {
            mysql.append(" and   AHT.PROC_DEF_ID_ like  ?   ");
            params.add("%" + description + "%");
        }
        if (StringUtil.isNotEmpty(applyUser)) {
            mysql.append(" and   AHT.DESCRIPTION_  like ?   ");
            params.add("%\"applyUser\":\"" + applyUser + "\"%");
        }
        // The action filter uses the same WorkVariable type-name pattern as queryJoinTask, but
        // bound as parameters. "approve" binds two patterns.
        if (StringUtil.isNotEmpty(action)) {
            if ("approve".equals(action)) {
                action = ":\"" + WorkVariable.getTypeName(action) + "\"";
                String authAgree = ":\"" + WorkVariable.getTypeName("auto_approve") + "\"";
                mysql.append(" and  ( AHT.DESCRIPTION_ like ?   or AHT.DESCRIPTION_ like ? ) ");
                params.add("%" + action + "%");
                params.add("%" + authAgree + "%");
            } else {
                action = ":\"" + WorkVariable.getTypeName(action) + "\"";
                mysql.append(" and   AHT.DESCRIPTION_ like ?   ");
                params.add("%" + action + "%");
            }
        }
        if (beginTime != null) {
            mysql.append(" and   AHT.END_TIME_ > ?   ");
            params.add(beginTime);
        }
        if (endTime != null) {
            mysql.append(" and   AHT.END_TIME_ < ?   ");
            params.add(endTime);
        }

        // Everything appended after this point belongs to the second SELECT. Its parameters are
        // appended after all of the first half's, matching placeholder order.
        mysql.append("  union   ");

        // The second half covers history tasks with no PROC_DEF_ID_, taking definition, instance,
        // execution and business id from ACT_SUBTASK_ATTRIBUTE and renaming them to the first
        // half's column names so the UNION lines up.
        mysql.append(
                " SELECT  DISTINCT  AHT.ID_ ,ASA.PROC_DEF_ID  PROC_DEF_ID_,AHT.TASK_DEF_KEY_ ,ASA.PROC_INST_ID  " +
                        "    PROC_INST_ID_ ,ASA.EXECUTION_ID  EXECUTION_ID_ ,AHT.PARENT_TASK_ID_ ,AHT.NAME_ ,AHT" +
                        ".DESCRIPTION_ ,AHT.OWNER_ ,AHT.ASSIGNEE_ ,AHT.START_TIME_ ,AHT.CLAIM_TIME_ ,AHT.END_TIME_ " +
                        ",AHT.DURATION_ ,AHT.DELETE_REASON_ ,AHT.PRIORITY_ ,AHT.DUE_DATE_ ,AHT.FORM_KEY_ ,AHT" +
                        ".CATEGORY_ ,AHT.TENANT_ID_ ,AHT.UPDATE_TIME ,AHT.SECRET_LEVEL ,AHT.ETL_FLAG ,   ");
        mysql.append(
                "  SUBSTR(asa.PROC_DEF_ID ,1,INSTR(asa.PROC_DEF_ID,':')-1) WORKKEY,  asa.BUSINESS_ID  " +
                        "BUSINESS_KEY_    ");
        mysql.append(" FROM   ACT_HI_TASKINST AHT ,ACT_SUBTASK_ATTRIBUTE ASA  ,   ");
        // This MAXTIME groups the attribute-linked subtasks by their attribute's instance and
        // assignee, giving the latest finish per pair.
        mysql.append(
                "  (SELECT ASAM.PROC_INST_ID  PROC_INST_ID_ ,ASSIGNEE_, max(END_TIME_) END_TIME_  from " +
                        "ACT_HI_TASKINST AHTM,ACT_SUBTASK_ATTRIBUTE ASAM  where AHTM.ID_ =ASAM.TASK_ID and AHTM" +
                        ".TASK_DEF_KEY_ <> 'apply'   and  AHTM.PROC_DEF_ID_ is  null     GROUP BY " +
                        "ASAM.PROC_INST_ID,ASSIGNEE_) MAXTIME     ");
        mysql.append(
                "   where  1=1  and AHT.TASK_DEF_KEY_ <> 'apply'   and  AHT.PROC_DEF_ID_ is  null    ");
        mysql.append("   and   ASA.BUSINESS_ID is not null and  AHT.ID_ =ASA.TASK_ID  ");
        mysql.append(
                "  AND ASA.PROC_INST_ID=MAXTIME.PROC_INST_ID_ AND AHT.ASSIGNEE_ = MAXTIME.ASSIGNEE_ AND AHT" +
                        ".END_TIME_ = MAXTIME.END_TIME_  ");
        // This user filter repeats the first half's comma-split logic so the second half is
        // restricted to the same assignees.
        if (userId.indexOf(",") > 0) {
            mysql.append(" and AHT.ASSIGNEE_ in (? ");
            String[] arrs = userId.split(",");
            params.add(arrs[0]);
            for (int i = 1; i < arrs.length; i++) {
                mysql.append(" ,? ");
                params.add(arrs[i]);
            }
            mysql.append(" ) ");
        } else {
            mysql.append(" AND  AHT.ASSIGNEE_ = ?  ");
            params.add(userId);
        }
        if (workKeyMultiList != null && workKeyMultiList.size() > 0) {
            int len = workKeyMultiList.size();
            if (len == 1) {
                mysql.append(" and ASA.PROC_DEF_ID  like  ?   ");
                params.add(workKeyMultiList.get(0) + "%");
            } else if (len > 1) {
                mysql.append(" AND ( ASA.PROC_DEF_ID  like  ?   ");
                params.add(workKeyMultiList.get(0) + "%");
                for (int i = 1; i < workKeyMultiList.size(); i++) {
                    mysql.append(" or  ASA.PROC_DEF_ID  like  ?   ");
                    params.add(workKeyMultiList.get(i) + "%");
                }
                mysql.append(" ) ");
            }
        }
        if (workKeyList != null && workKeyList.size() > 0) {
            mysql.append(" and SUBSTR(ASA.PROC_DEF_ID  ,1,INSTR(ASA.PROC_DEF_ID ,':')-1) in (? ");
            String wks = workKeyList.get(0);
            params.add(wks);
            for (int i = 1; i < workKeyList.size(); i++) {
                wks = workKeyList.get(i);
                mysql.append(" ,? ");
                params.add(wks);
            }
            mysql.append(" ) ");
        }

        if (StringUtil.isNotEmpty(description)) {
            mysql.append(" and   ASA.PROC_DEF_ID  like  ?   ");
            params.add("%" + description + "%");
        }
        if (StringUtil.isNotEmpty(applyUser)) {
            mysql.append(" and   AHT.DESCRIPTION_  like ?   ");
            params.add("%\"applyUser\":\"" + applyUser + "\"%");
        }
        if (StringUtil.isNotEmpty(action)) {
            if ("approve".equals(action)) {
                action = ":\"" + WorkVariable.getTypeName(action) + "\"";
                String authAgree = ":\"" + WorkVariable.getTypeName("auto_approve") + "\"";
                mysql.append(" and  ( AHT.DESCRIPTION_ like ?   or AHT.DESCRIPTION_ like ? ) ");
                params.add("%" + action + "%");
                params.add("%" + authAgree + "%");
            } else {
                action = ":\"" + WorkVariable.getTypeName(action) + "\"";
                mysql.append(" and   AHT.DESCRIPTION_ like ?   ");
                params.add("%" + action + "%");
            }
        }
        if (beginTime != null) {
            mysql.append(" and   AHT.END_TIME_ > ?   ");
            params.add(beginTime);
        }
        if (endTime != null) {
            mysql.append(" and   AHT.END_TIME_ < ?   ");
            params.add(endTime);
        }

        // data is joined to ACT_RU_TASK with (+), so unmatched rows still appear and RU_STATE_
        // tells running instances (2) from ended ones (1).
        mysql.append(" )  data ,ACT_RU_TASK ART  WHERE data.PROC_INST_ID_=ART.PROC_INST_ID_(+) order by RU_STATE_ DESC, data" +
                ".END_TIME_ DESC  ");
        String sqlcustom = mysql.toString();
        Object oprama[] = params.toArray(new Object[0]);
        SQLHelper sqlHelper = new SQLHelper(sqlcustom, oprama);
        List list = sqlHelper.queryPageSql();
        return list;
    }

    @Override
    public List<Map> queryJoinTaskOd(final String workKey, final String userId, final String description,
                                     final Date beginTime, final Date endTime, final String applyUser,
                                     String action, final String corpOrgId) {
        // Finished-task list limited to instances that still have running tasks, because
        // ACT_RU_TASK is joined with a plain equality rather than an outer join. Per instance and
        // assignee, only the latest finished row is kept.
        StringBuffer mysql = new StringBuffer();
        mysql.append("SELECT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY,AHP" +
                ".BUSINESS_KEY_ FROM  ACT_HI_TASKINST AHT  ");
        mysql.append(",(SELECT PROC_INST_ID_ ,ASSIGNEE_, max(END_TIME_) END_TIME_  from ACT_HI_TASKINST GROUP BY " +
                "PROC_INST_ID_ ,ASSIGNEE_) MAXTIME  ");
        mysql.append(",ACT_HI_PROCINST AHP,ACT_RU_TASK ART  ");

        SQLHelper sqlHelper = new SQLHelper(mysql.toString());

        sqlHelper.addCondition(Expression.eqProperty("AHT.PROC_INST_ID_", "ART.PROC_INST_ID_ "));
        if (StringUtil.isNotEmpty(corpOrgId)) {
            sqlHelper.addCondition(Expression.eq("AHT.TENANT_ID_", corpOrgId));
        }
        sqlHelper.addCondition(Expression.isNotNull("AHT.PROC_DEF_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("AHT.ASSIGNEE_"));
        sqlHelper.addCondition(Expression.eq("AHT.DELETE_REASON_", "completed"));
        sqlHelper.addCondition(Expression.eqProperty("AHP.PROC_INST_ID_", "AHT.PROC_INST_ID_ "));
        sqlHelper.addCondition(Expression.isNotNull("AHP.BUSINESS_KEY_"));
        if (StringUtil.isNotEmpty(userId)) {
            sqlHelper.addCondition(Expression.eq("AHT.ASSIGNEE_", userId));
        }
        // task flow sign, menu item value
        if (StringUtil.isNotEmpty(workKey)) {
            WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
            if (param != null && "TRUE".equals(param.getIsMultiTask())) {
                sqlHelper.addCondition(Expression.like("AHT.PROC_DEF_ID_", workKey, MatchMode.END));
            } else {
                sqlHelper.addCondition(
                        Expression.eq("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1)", workKey));
            }
        }
        if (StringUtil.isNotEmpty(description)) {
            sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        if (StringUtil.isNotEmpty(applyUser)) {
            sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", "\"applyUser\":\"" + applyUser + "\"",
                    MatchMode.ANYWHERE));
        }
        if (StringUtil.isNotEmpty(action)) {
            if ("approve".equals(action)) {
                action = ":\"" + WorkVariable.getTypeName(action) + "\"";
                String authAgree = ":\"" + WorkVariable.getTypeName("auto_approve") + "\"";
                sqlHelper.addCondition(Expression.or(
                        Expression.like("AHT.DESCRIPTION_", action, MatchMode.ANYWHERE),
                        Expression.like("AHT.DESCRIPTION_", authAgree, MatchMode.ANYWHERE)));
            } else {
                action = ":\"" + WorkVariable.getTypeName(action) + "\"";
                sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", action, MatchMode.ANYWHERE));
            }
        }
        if (beginTime != null) {
            sqlHelper.addCondition(Expression.ge("AHT.END_TIME_", beginTime));
        }
        if (endTime != null) {
            sqlHelper.addCondition(Expression.lt("AHT.END_TIME_", endTime));
        }
        sqlHelper.addCondition(Expression.sql(" AND AHT.PROC_INST_ID_=MAXTIME.PROC_INST_ID_ AND AHT.ASSIGNEE_ = " +
                "MAXTIME.ASSIGNEE_ AND AHT.END_TIME_ = MAXTIME.END_TIME_"));
        sqlHelper.addCondition(Expression.order("AHT.END_TIME_ DESC "));

        List list = sqlHelper.queryPageSql();
        return list;
    }

    @Override
    public List<Map> queryJoinTaskOdKeys(final String[] workKeys, final String userId, final String description,
                                         final Date beginTime, final Date endTime, final String applyUser,
                                         String action, final String corpOrgId) {
        // An empty or null work-key array returns null instead of running an unfiltered query.
        if (workKeys == null || workKeys.length == 0)
            return null;
        StringBuffer mysql = new StringBuffer();
        mysql.append("SELECT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY,AHP" +
                ".BUSINESS_KEY_ FROM  ACT_HI_TASKINST AHT  ");
        mysql.append(",(SELECT PROC_INST_ID_ ,ASSIGNEE_, max(END_TIME_) END_TIME_  from ACT_HI_TASKINST GROUP BY " +
                "PROC_INST_ID_ ,ASSIGNEE_) MAXTIME  ");
        mysql.append(",ACT_HI_PROCINST AHP,ACT_RU_TASK ART  ");

        SQLHelper sqlHelper = new SQLHelper(mysql.toString());

        // A plain equality join with the running tasks, so only instances still in progress are
        // listed.
        sqlHelper.addCondition(Expression.eqProperty("AHT.PROC_INST_ID_", "ART.PROC_INST_ID_ "));
        if (StringUtil.isNotEmpty(corpOrgId)) {
            sqlHelper.addCondition(Expression.eq("AHT.TENANT_ID_", corpOrgId));
        }
        sqlHelper.addCondition(Expression.isNotNull("AHT.PROC_DEF_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("AHT.ASSIGNEE_"));
        sqlHelper.addCondition(Expression.eq("AHT.DELETE_REASON_", "completed"));
        sqlHelper.addCondition(Expression.eqProperty("AHP.PROC_INST_ID_", "AHT.PROC_INST_ID_ "));
        sqlHelper.addCondition(Expression.isNotNull("AHP.BUSINESS_KEY_"));
        if (StringUtil.isNotEmpty(userId)) {
            sqlHelper.addCondition(Expression.eq("AHT.ASSIGNEE_", userId));
        }

        if (workKeys != null && workKeys.length > 0) {
            List<String> workKeyMultiList = new ArrayList<String>();
            List<String> workKeyList = new ArrayList<String>();
            for (String workKey : workKeys) {
                WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
                if (param != null && "TRUE".equals(param.getIsMultiTask())) {
                    workKeyMultiList.add(workKey);
                } else {
                    workKeyList.add(workKey);
                }
            }

            // Multi-task keys are OR-combined end matches and the rest go into one IN, as in
            // queryWaitingTaskOdKeys.
            if (workKeyMultiList != null && workKeyMultiList.size() > 0) {
                int len = workKeyMultiList.size();

                if (len == 1) {
                    sqlHelper.addCondition(
                            Expression.like("AHT.PROC_DEF_ID_", workKeyMultiList.get(0), MatchMode.END));
                } else if (len > 1) {
                    Expression expression1 = Expression.like("AHT.PROC_DEF_ID_", workKeyMultiList.get(0),
                            MatchMode.END);
                    Expression expression2 = Expression.like("AHT.PROC_DEF_ID_", workKeyMultiList.get(1),
                            MatchMode.END);
                    Expression expression = Expression.or(expression1, expression2);

                    for (int i = 2; i < workKeyMultiList.size(); i++) {
                        Expression expressionTemp = Expression.like("AHT.PROC_DEF_ID_",
                                workKeyMultiList.get(i), MatchMode.END);
                        expression = WorkDoTaskDaoImpl
                                .getExpressionOr(expression, expressionTemp);
                    }
                    sqlHelper.addCondition(expression);
                }

            }

            if (workKeyList != null && workKeyList.size() > 0) {
                sqlHelper.addCondition(Expression.in("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1)",
                        workKeyList.toArray(new String[0])));
            }
        }

        if (StringUtil.isNotEmpty(description)) {
            sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        if (StringUtil.isNotEmpty(applyUser)) {
            sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", "\"applyUser\":\"" + applyUser + "\"",
                    MatchMode.ANYWHERE));
        }
        if (StringUtil.isNotEmpty(action)) {
            if ("approve".equals(action)) {
                action = ":\"" + WorkVariable.getTypeName(action) + "\"";
                String authAgree = ":\"" + WorkVariable.getTypeName("auto_approve") + "\"";
                sqlHelper.addCondition(Expression.or(
                        Expression.like("AHT.DESCRIPTION_", action, MatchMode.ANYWHERE),
                        Expression.like("AHT.DESCRIPTION_", authAgree, MatchMode.ANYWHERE)));
            } else {
                action = ":\"" + WorkVariable.getTypeName(action) + "\"";
                sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", action, MatchMode.ANYWHERE));
            }
        }
        if (beginTime != null) {
            sqlHelper.addCondition(Expression.ge("AHT.END_TIME_", beginTime));
        }
        if (endTime != null) {
            sqlHelper.addCondition(Expression.lt("AHT.END_TIME_", endTime));
        }
        sqlHelper.addCondition(Expression.sql(" AND AHT.PROC_INST_ID_=MAXTIME.PROC_INST_ID_ AND AHT.ASSIGNEE_ = " +
                "MAXTIME.ASSIGNEE_ AND AHT.END_TIME_ = MAXTIME.END_TIME_"));
        sqlHelper.addCondition(Expression.order("AHT.END_TIME_ DESC "));

        List list = sqlHelper.queryPageSql();
        return list;
    }

    /**
     * Wraps Expression.or so each loop step adds one more like-expression to the growing OR.
     */
    private static Expression getExpressionOr(Expression expression1, Expression expression2) {
        return Expression.or(expression1, expression2);
    }

    @Override
    public List<Map> queryOutTimeTodoTask() {
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ART.*,ATA.STATE OUTDAY FROM ACT_RU_TASK ART,ACT_TASK_ATTRIBUTE ATA ");
        SQLHelper sqlHelper = new SQLHelper(sql.toString());
        sqlHelper.addCondition(Expression.eqProperty("ART.PROC_DEF_ID_", "ATA.PROCESS_ID"));
        sqlHelper.addCondition(Expression.eqProperty("ART.TASK_DEF_KEY_", "ATA.TAKS_DEF_KEY"));
        sqlHelper.addCondition(Expression.eq("ATA.ACTION", "todoOutTimeDay"));
        return sqlHelper.querySql();
    }

    @Override
    public List<Map> getAuthListGroup(final String currentUserId) {
        // Counts the user's active running tasks per work key, including "apply" steps, for
        // instances with a business-key execution.
        StringBuffer oracleSql = new StringBuffer();
        oracleSql.append(
                "SELECT SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY, count(*) COUNT  " +
                        "FROM ACT_RU_TASK ART,ACT_RU_EXECUTION ARE ");
        SQLHelper sqlHelper = new SQLHelper(oracleSql.toString());
        sqlHelper.addCondition(Expression.eqProperty("ART.PROC_INST_ID_", "ARE.PROC_INST_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("ARE.BUSINESS_KEY_ "));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        sqlHelper.addCondition(Expression.sql(
                "AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (" + "SELECT ARI.TASK_ID_  " + "FROM ACT_RU_IDENTITYLINK ARI "
                        + "WHERE ARI.USER_ID_ = ? " + ") ) ",
                new Object[]{currentUserId, currentUserId}));
        // GROUP BY is passed as a raw condition with no parameters, so it must stay the last
        // addCondition; any condition added after it would land after the grouping clause.
        sqlHelper.addCondition(Expression.sql(
                "GROUP BY SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) ", new Object[]{}));
        return sqlHelper.querySql();
    }

    @Override
    public List<Map> getEndAuthListGroup(final String currentUserId) {
        StringBuffer mysql = new StringBuffer();
        // Counts, per work key, the user's latest completed non-apply history task in each
        // instance, using the per-assignee MAXTIME filter.
        mysql.append("SELECT "
                + "SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY , count(*) COUNT "
                + "FROM  ACT_HI_TASKINST AHT ,"
                + "(SELECT PROC_INST_ID_ ,ASSIGNEE_ , max(END_TIME_) END_TIME_  from ACT_HI_TASKINST "
                + "GROUP BY PROC_INST_ID_,ASSIGNEE_ ) MAXTIME  ");
        SQLHelper sqlHelper = new SQLHelper(mysql.toString());
        sqlHelper.addCondition(Expression.ne("AHT.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.isNotNull("AHT.PROC_DEF_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("AHT.ASSIGNEE_"));
        sqlHelper.addCondition(
                Expression.isNotNull("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1)"));
        sqlHelper.addCondition(Expression.eq("AHT.DELETE_REASON_", "completed"));
        sqlHelper.addCondition(Expression.eq("AHT.ASSIGNEE_", currentUserId));
        sqlHelper.addCondition(Expression.sql(" AND AHT.PROC_INST_ID_=MAXTIME.PROC_INST_ID_ AND AHT" +
                ".ASSIGNEE_ = MAXTIME.ASSIGNEE_  "
                + "AND AHT.END_TIME_ = MAXTIME.END_TIME_ "));
        // As in getAuthListGroup, the GROUP BY must remain the final condition added.
        sqlHelper.addCondition(
                Expression.sql("GROUP BY SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) ",
                        new Object[]{}));
        return sqlHelper.querySql();
    }

    /**
     * count the finished approved processes mentioning the user, grouped by work key
     *
     * @param currentUserId
     * @return
     */
    @Override
    public List<Map> getMyApplyAndEndAuthListGroup(final String currentUserId) {

        StringBuffer mysql = new StringBuffer();
        // A blank user id returns null without querying.
        if (StringUtil.isNotBlank(currentUserId)) {
            mysql.append(" SELECT SUBSTR(AHTN.PROC_DEF_ID_ ,1,INSTR(AHTN.PROC_DEF_ID_,':')-1) WORKKEY" +
                    " , count(*) COUNT  ");
            mysql.append(" FROM ");

            mysql.append(" ( ");
            mysql.append(" SELECT AHT.* FROM SYSUSER.ACT_HI_TASKINST AHT ");
            mysql.append(" LEFT JOIN SYSUSER.ACT_RU_TASK ART ON AHT.PROC_INST_ID_=ART.PROC_INST_ID_ ");
            mysql.append(" LEFT JOIN SYSUSER.ACT_HI_VARINST  AHV ON AHT.PROC_INST_ID_=AHV.PROC_INST_ID_ ");
            mysql.append(" WHERE ART.PROC_INST_ID_ IS NULL ");
            mysql.append(" AND AHV.NAME_='action' AND AHV.TEXT_='approve' ");
            // The user is matched as a substring of the task description, so id "u1" also matches
            // descriptions mentioning "u10".
            mysql.append(" AND AHT.DESCRIPTION_  LIKE ? ");
            mysql.append(" ) AHTN, ");

            // MAXTIME here is per instance, so each counted process contributes only its last
            // finished task.
            mysql.append(
                    " (SELECT PROC_INST_ID_  ,max(END_TIME_) END_TIME_  FROM SYSUSER.ACT_HI_TASKINST GROUP BY" +
                            " PROC_INST_ID_ ) MAXTIME ");

            mysql.append(" WHERE AHTN.PROC_INST_ID_=MAXTIME.PROC_INST_ID_  AND AHTN.END_TIME_ = " +
                    "MAXTIME.END_TIME_  ");
            mysql.append(" AND AHTN.TASK_DEF_KEY_<>'apply' ");
            mysql.append(" AND AHTN.DELETE_REASON_ ='completed' ");


            mysql.append(" GROUP BY SUBSTR(AHTN.PROC_DEF_ID_ ,1,INSTR(AHTN.PROC_DEF_ID_,':')-1) ");

            // The only bind value is the wrapped user id for the DESCRIPTION_ LIKE.
            SQLHelper sqlHelper = new SQLHelper(mysql.toString(), new Object[]{"%" + currentUserId + "%"});
            return sqlHelper.querySql();
        }
        return null;
    }

    /**
     * delete act_hi and act_ru info by businessId
     *
     * @param businessId
     * @param workKey
     * @return
     */
    @Override
    public boolean deleteTaskInfoCascade(final String businessId, final String workKey) {
        // Deletes all history and runtime rows of one process instance located through its
        // business id. It returns true only when an instance was found and every delete ran; a
        // blank businessId or no match returns false.
        boolean flag = false;
        if (StringUtil.isNotBlank(businessId)) {
            StringBuffer mysql = new StringBuffer();
            List<Object> queryParams = new ArrayList<Object>();
            // The instance is found by the business id appearing anywhere in a history task's
            // description, optionally narrowed to one workflow.
            mysql.append("SELECT DISTINCT PROC_INST_ID_ FROM  ACT_HI_TASKINST WHERE DESCRIPTION_ LIKE ? ");
            queryParams.add("%" + businessId + "%");
            if (StringUtil.isNotBlank(workKey)) {
                mysql.append(" AND PROC_DEF_ID_ LIKE ? ");
                // The ":%" suffix limits the match to definitions whose key is exactly workKey.
                queryParams.add(workKey + ":%");
            }
            SQLHelper sqlHelper = new SQLHelper(mysql.toString(), queryParams.toArray(new Object[0]));
            List<Map> taskList = sqlHelper.querySql();
            if (taskList != null && taskList.size() > 0) {

                // Only the first returned instance id is used, even if the description match finds
                // several.
                Map map = taskList.get(0);
                String processId = "";
                if (map != null) {
                    processId = (String) map.get("PROC_INST_ID_");

                    // act_hi_actinst
                    String deleteSql = " DELETE FROM ACT_HI_ACTINST ";
                    sqlHelper = new SQLHelper(deleteSql);
                    sqlHelper.addCondition(Expression.eq("PROC_INST_ID_", processId));
                    sqlHelper.delete();
                    // act_hi_attachment
                    deleteSql = " DELETE FROM ACT_HI_ATTACHMENT ";
                    sqlHelper = new SQLHelper(deleteSql);
                    sqlHelper.addCondition(Expression.eq("PROC_INST_ID_", processId));
                    sqlHelper.delete();
                    // act_hi_comment
                    deleteSql = " DELETE FROM ACT_HI_COMMENT ";
                    sqlHelper = new SQLHelper(deleteSql);
                    sqlHelper.addCondition(Expression.eq("PROC_INST_ID_", processId));
                    sqlHelper.delete();
                    // act_hi_detail
                    deleteSql = " DELETE FROM ACT_HI_DETAIL ";
                    sqlHelper = new SQLHelper(deleteSql);
                    sqlHelper.addCondition(Expression.eq("PROC_INST_ID_", processId));
                    sqlHelper.delete();
                    // act_hi_identitylink
                    String selectSql = "SELECT ID_ FROM ACT_HI_TASKINST WHERE PROC_INST_ID_ = ? ";
                    sqlHelper = new SQLHelper(selectSql, new Object[]{processId});
                    taskList = sqlHelper.querySql();
                    if (taskList != null && taskList.size() > 0) {
                        String[] taskIdArr = new String[taskList.size()];
                        for (int i = 0; i < taskList.size(); i++) {
                            taskIdArr[i] = (String) taskList.get(i).get("ID_");
                        }

                        deleteSql = " DELETE FROM ACT_HI_IDENTITYLINK ";
                        sqlHelper = new SQLHelper(deleteSql);
                        sqlHelper.addCondition(Expression.in("TASK_ID_", taskIdArr));
                        sqlHelper.delete();
                    }
                    deleteSql = " DELETE FROM ACT_HI_IDENTITYLINK ";
                    sqlHelper = new SQLHelper(deleteSql);
                    sqlHelper.addCondition(Expression.eq("PROC_INST_ID_", processId));
                    sqlHelper.delete();
                    // act_hi_procinst
                    deleteSql = " DELETE FROM ACT_HI_PROCINST ";
                    sqlHelper = new SQLHelper(deleteSql);
                    sqlHelper.addCondition(Expression.eq("PROC_INST_ID_", processId));
                    sqlHelper.delete();
                    // act_hi_taskinst
                    deleteSql = " DELETE FROM ACT_HI_TASKINST ";
                    sqlHelper = new SQLHelper(deleteSql);
                    sqlHelper.addCondition(Expression.eq("PROC_INST_ID_", processId));
                    sqlHelper.delete();
                    // act_hi_varinst
                    deleteSql = " DELETE FROM ACT_HI_VARINST ";
                    sqlHelper = new SQLHelper(deleteSql);
                    sqlHelper.addCondition(Expression.eq("PROC_INST_ID_", processId));
                    sqlHelper.delete();

                    // act_ru_event_subscr
                    deleteSql = " DELETE FROM ACT_RU_EVENT_SUBSCR ";
                    sqlHelper = new SQLHelper(deleteSql);
                    sqlHelper.addCondition(Expression.eq("PROC_INST_ID_", processId));
                    sqlHelper.delete();

                    // act_ru_identitylink
                    selectSql = "SELECT ID_ FROM ACT_RU_TASK WHERE PROC_INST_ID_ = ? ";
                    sqlHelper = new SQLHelper(selectSql, new Object[]{processId});
                    taskList = sqlHelper.querySql();
                    if (taskList != null && taskList.size() > 0) {
                        String[] taskIdArr = new String[taskList.size()];
                        for (int i = 0; i < taskList.size(); i++) {
                            taskIdArr[i] = (String) taskList.get(i).get("ID_");
                        }

                        deleteSql = " DELETE FROM ACT_RU_IDENTITYLINK ";
                        sqlHelper = new SQLHelper(deleteSql);
                        sqlHelper.addCondition(Expression.in("TASK_ID_", taskIdArr));
                        sqlHelper.delete();
                    }
                    deleteSql = " DELETE FROM ACT_RU_IDENTITYLINK ";
                    sqlHelper = new SQLHelper(deleteSql);
                    sqlHelper.addCondition(Expression.eq("PROC_INST_ID_", processId));
                    sqlHelper.delete();

                    // act_ru_task
                    deleteSql = " DELETE FROM ACT_RU_TASK ";
                    sqlHelper = new SQLHelper(deleteSql);
                    sqlHelper.addCondition(Expression.eq("PROC_INST_ID_", processId));
                    sqlHelper.delete();
                    // act_ru_variable
                    deleteSql = " DELETE FROM ACT_RU_VARIABLE ";
                    sqlHelper = new SQLHelper(deleteSql);
                    sqlHelper.addCondition(Expression.eq("PROC_INST_ID_", processId));
                    sqlHelper.delete();
                    // act_ru_execution
                    deleteSql = " DELETE FROM ACT_RU_EXECUTION ";
                    sqlHelper = new SQLHelper(deleteSql);
                    sqlHelper.addCondition(Expression.eq("PROC_INST_ID_", processId));
                    sqlHelper.delete();
                    flag = true;
                }
            }
        }
        return flag;
    }

    @Override
    public List<Map> queryExcutionTasks(String processInstanceId) {
        StringBuffer sb = new StringBuffer();
        // Returns every execution row of the instance, including child executions, in no
        // particular order.
        sb.append(" SELECT * FROM ACT_RU_EXECUTION  ARE ");
        sb.append(" WHERE ARE.PROC_INST_ID_ = ?  ");
        SQLHelper helper = new SQLHelper(sb.toString(), new Object[]{processInstanceId});
        List list = helper.querySql();
        return list;
    }
}
