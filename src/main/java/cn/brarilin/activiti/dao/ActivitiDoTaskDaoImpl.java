/*
 * Builds and runs SQL against the Activiti runtime tables (ACT_RU_*) and history tables
 * (ACT_HI_*). The queries list a user's pending tasks, completed tasks and tasks still at the
 * apply node, and count tasks per workflow. Most queries derive a workflow key from PROC_DEF_ID_
 * by cutting it at the first colon. When a key is given, they match it either exactly or, when the
 * cached quick-menu entry marks the workflow as multi-task, with a MatchMode.END LIKE on the full
 * PROC_DEF_ID_. Pending lists cover tasks assigned to the user or offered to them through identity
 * links, while done lists keep only history tasks with DELETE_REASON_ 'completed'. Each method
 * adds its filters to one SQLHelper and then makes a single querySql or queryPageSql call, and
 * bound values must follow the order of their placeholders.
 */
package cn.brarilin.activiti.dao;

import cn.brarilin.activiti.param.WorkFlowQuickMenuParam;
import cn.brarilin.activiti.util.ActivitiVariable;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.common.MatchMode;
import cn.brarilin.system.common.SQLHelper;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.PageInfo;
import cn.brarilin.system.web.RequestContext;
import cn.brarilin.system.web.ServletUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ActivitiDoTaskDaoImpl implements ActivitiDoTaskDao {

    /**
     * Lists the user's pending tasks for one workflow through queryPageSql, newest first. WORKKEY
     * is the text before the first colon: for "leave:3:2504", INSTR gives 6 and SUBSTR(...,1,5)
     * gives "leave". The ACT_RU_EXECUTION join adds the business key. An empty userId skips the
     * user filter, so every user's pending tasks come back.
     */
    @Override
    public List<Map> queryWaitingTask(String workKey, String userId, String description) {
        // A workKey without a cached quick-menu entry takes the exact key comparison.
        WorkFlowQuickMenuParam param = CacheActiviti.getWorkFlowQuickMenu(workKey);
        String sql = "SELECT ART.*,SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY ,ARE.BUSINESS_KEY_ " +
                "FROM ACT_RU_TASK ART ,ACT_RU_EXECUTION ARE ";
        SQLHelper sqlHelper = new SQLHelper(sql);
        // Tasks at the 'apply' node are the applicant's own step, so they never count as pending
        // approvals. SUSPENSION_STATE_ '1' keeps active tasks and drops suspended ones.
        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        // Both tables are comma-joined in FROM, so this equality is what turns them into an inner
        // join on process instance.
        sqlHelper.addCondition(Expression.eqProperty("ART.PROC_INST_ID_", "ARE.PROC_INST_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("ARE.BUSINESS_KEY_"));
        if (StringUtil.isNotEmpty(userId)) {
            // A user sees a task either as its assignee or as a candidate listed in
            // ACT_RU_IDENTITYLINK. userId is bound twice because the fragment has two
            // placeholders.
            sqlHelper.addCondition(Expression.sql("AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (SELECT ARI.TASK_ID_  FROM ACT_RU_IDENTITYLINK ARI WHERE ARI.USER_ID_ = ? ) )",
                    userId, userId));
        }
        // 判断是不是一个工作流对应多个审批
        if (param != null && "TRUE".equals(param.getIsMultiTask())) {
            // For multi-task workflows, workKey is compared with the end of the full PROC_DEF_ID_
            // rather than with the extracted key.
            sqlHelper.addCondition(Expression.like("ART.PROC_DEF_ID_", workKey, MatchMode.END));
        } else {
            sqlHelper.addCondition(Expression.eq("SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1)", workKey));
        }
        if (StringUtil.isNotEmpty(description)) {
            // MatchMode.ANYWHERE lets the description text match at any position in DESCRIPTION_.
            sqlHelper.addCondition(Expression.like("ART.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        sqlHelper.addCondition(Expression.order("ART.CREATE_TIME_ DESC"));
        List assList = sqlHelper.queryPageSql();
        return assList;
    }

    @Override
    public List<Map> queryWaitingTask(String userId) {
        // Counts the user's pending tasks per workflow key in one grouped, unpaged query. The
        // inner select extracts the key so the outer GROUP BY can use its alias.
        StringBuffer tasksql = new StringBuffer();
        tasksql.append("SELECT A.WORKKEY,COUNT(*) TOTAL FROM ( ");
        tasksql.append("SELECT SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY FROM ACT_RU_TASK ART ");
        tasksql.append("WHERE ART.TASK_DEF_KEY_ <> 'apply' ");
        tasksql.append("AND ART.SUSPENSION_STATE_ = '1' ");
        // ARI.TASK_ID_ IS NOT NULL drops identity links that carry no task id. The two
        // placeholders are filled by the two userId arguments passed to the SQLHelper constructor.
        tasksql.append("AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (SELECT ARI.TASK_ID_  " +
                "FROM ACT_RU_IDENTITYLINK ARI WHERE ARI.USER_ID_ = ? AND ARI.TASK_ID_ IS NOT NULL ) ) ");
        tasksql.append(") A GROUP BY A.WORKKEY");
        SQLHelper sqlHelper = new SQLHelper(tasksql.toString(), userId, userId);
        return sqlHelper.querySql();
    }

    @Override
    public List<Map> queryWaitingTaskPage(String userId) {
        // Uses the same user filter as the single-workflow list, but across all workflows, with no
        // business-key join and no ordering.
        String sql = "SELECT ART.*, SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY " +
                "FROM ACT_RU_TASK ART ";
        SQLHelper sqlHelper = new SQLHelper(sql);
        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        sqlHelper.addCondition(Expression.sql("AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (SELECT ARI.TASK_ID_ " +
                " FROM ACT_RU_IDENTITYLINK ARI WHERE ARI.USER_ID_ = ? ) )", userId, userId));
        List allTask = sqlHelper.queryPageSql();
        return allTask;
    }

    @Override
    public List<Map> queryWaitingTaskByWorkKeys(String[] workKeys, String userId) {
        String sql = "SELECT ART.*,SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY " +
                "FROM ACT_RU_TASK ART ";
        SQLHelper sqlHelper = new SQLHelper(sql);
        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        sqlHelper.addCondition(Expression.sql("AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (SELECT ARI.TASK_ID_ " +
                " FROM ACT_RU_IDENTITYLINK ARI WHERE ARI.USER_ID_ = ? ) )", userId, userId));
        // Expression.in receives the array and builds the IN list itself, whereas the
        // completed-task variant expands its placeholders with getParams.
        sqlHelper.addCondition(Expression.in("SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1)", workKeys));
        List allTask = sqlHelper.queryPageSql();
        return allTask;
    }

    @Override
    public List<Map> queryJoinTask(String workKey, String userId, String description) {
        WorkFlowQuickMenuParam param = CacheActiviti.getWorkFlowQuickMenu(workKey);
        // Only history tasks whose DELETE_REASON_ is 'completed' count as done, listed by
        // END_TIME_ with the latest first.
        String sql = "SELECT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY,AHP.BUSINESS_KEY_ " +
                "FROM  ACT_HI_TASKINST AHT  ";
        // The business-key check sits in the ON clause of a LEFT JOIN, so history tasks whose
        // instance has no business key still appear, with BUSINESS_KEY_ null.
        sql += "LEFT JOIN ACT_HI_PROCINST AHP ON AHP.PROC_INST_ID_ = AHT.PROC_INST_ID_ AND AHP.BUSINESS_KEY_ IS NOT NULL  ";
        SQLHelper sqlHelper = new SQLHelper(sql);
        // 判断是不是一个工作流对应多个审批
        if (param != null && "TRUE".equals(param.getIsMultiTask())) {
            sqlHelper.addCondition(Expression.like("AHT.PROC_DEF_ID_", workKey, MatchMode.END));
        } else {
            sqlHelper.addCondition(Expression.eq("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1)", workKey));
        }
        if (StringUtil.isNotEmpty(userId)) {
            // An empty userId skips this filter and returns completed tasks of every assignee for
            // the workflow.
            sqlHelper.addCondition(Expression.eq("AHT.ASSIGNEE_", userId));
        }
        sqlHelper.addCondition(Expression.ne("AHT.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("AHT.DELETE_REASON_", "completed"));
        if (StringUtil.isNotEmpty(description)) {
            sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        sqlHelper.addCondition(Expression.order("AHT.END_TIME_ DESC"));
        List list = sqlHelper.queryPageSql();
        return list;
    }

    @Override
    public List<Map> queryJoinTask(String userId) {
        StringBuffer sb = new StringBuffer();
        // Has no latest-per-instance reduction, so a user who completed several tasks in one
        // instance gets one row for each.
        sb.append("SELECT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY,AHP.BUSINESS_KEY_ " +
                "FROM  ACT_HI_TASKINST AHT  ");
        sb.append("LEFT JOIN ACT_HI_PROCINST AHP ON AHP.PROC_INST_ID_ = AHT.PROC_INST_ID_ " +
                " AND AHP.BUSINESS_KEY_ IS NOT NULL  ");
        sb.append("WHERE AHT.ASSIGNEE_ = ?  ");
        sb.append("AND AHT.TASK_DEF_KEY_ <> 'apply'  ");
        sb.append("AND AHT.DELETE_REASON_ = 'completed'  ");
        sb.append("ORDER BY AHT.END_TIME_ DESC  ");
        SQLHelper helper = new SQLHelper(sb.toString(), userId);
        List list = helper.queryPageSql();
        return list;
    }

    @Override
    public List<Map> queryJoinTaskByWorkKeys(String[] workKeys, String userId) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY," +
                "AHP.BUSINESS_KEY_ FROM  ACT_HI_TASKINST AHT  ");
        // This LEFT JOIN has no BUSINESS_KEY_ condition, so BUSINESS_KEY_ is returned whatever its
        // value.
        sb.append("LEFT JOIN ACT_HI_PROCINST AHP ON AHP.PROC_INST_ID_ = AHT.PROC_INST_ID_  ");
        sb.append("WHERE ");
        // getParams emits one placeholder per key, so three keys give "?,?,?", and the argument
        // list must hold the keys first and userId last.
        sb.append("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) in (" + getParams(workKeys) + ")  ");
        sb.append("AND AHT.ASSIGNEE_ = ?  ");
        sb.append("AND AHT.TASK_DEF_KEY_ <> 'apply'  ");
        sb.append("AND AHT.DELETE_REASON_ = 'completed' ");
        sb.append("ORDER BY AHT.END_TIME_ DESC ");
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before userId
        // is appended.
        List<Object> args = new ArrayList<>(Arrays.asList(workKeys));
        args.add(userId);
        SQLHelper helper = new SQLHelper(sb.toString(), args.toArray());
        List list = helper.queryPageSql();
        return list;
    }

    /**
     * 查询用户发起的、仍停留在申请节点的任务
     */
    @Override
    public List<Map> queryMyStartTask(String userId) {
        StringBuffer oracleSql = new StringBuffer();
        // Selects only the extracted key and DESCRIPTION_ for the user's apply-node tasks and
        // reads the whole result with querySql.
        oracleSql.append("SELECT SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY,DESCRIPTION_ " +
                "DESCRIPTION FROM ACT_RU_TASK ART ");
        oracleSql.append("WHERE ART.ASSIGNEE_ = ? AND ART.TASK_DEF_KEY_ = 'apply'  ");
        SQLHelper helper = new SQLHelper(oracleSql.toString(), userId);
        List list = helper.querySql();
        return list;
    }

    /**
     * 生成与参数个数相同的 IN 子句占位符
     */
    private String getParams(String[] params) {
        // Each element adds "?," and the trailing comma is then removed, so two elements give
        // "?,?". With an empty array, deleteCharAt(-1) throws StringIndexOutOfBoundsException, so
        // callers must pass at least one element.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < params.length; i++) {
            sb.append("?");
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * 根据多个业务ID查询流程审批人.
     */
    @Override
    public List<Map> findCurrentUsers(String[] businessKey) {
        StringBuffer sb = new StringBuffer();
        // The first branch returns each running task's assignee for the given business keys. The
        // second returns candidate users of tasks whose assignee is null or an empty string. UNION
        // merges both branches and removes duplicate rows.
        sb.append("SELECT ART.ID_,ART.ASSIGNEE_ USER_ID,ARE.BUSINESS_KEY_,ART.TASK_DEF_KEY_ " +
                "FROM ACT_RU_TASK ART,ACT_RU_EXECUTION ARE\t");
        sb.append("WHERE  ARE.PROC_INST_ID_ = ART.PROC_INST_ID_ AND ARE.BUSINESS_KEY_  IN (" + getParams(businessKey) + ")  ");
        sb.append("AND ART.ASSIGNEE_ IS NOT NULL  ");
        sb.append("UNION ");
        sb.append("SELECT ART.ID_,ARI.USER_ID_ USER_ID,ARE.BUSINESS_KEY_ ,ART.TASK_DEF_KEY_ " +
                "FROM ACT_RU_IDENTITYLINK ARI,ACT_RU_TASK ART,ACT_RU_EXECUTION ARE ");
        sb.append("WHERE ARI.TASK_ID_ = ART.ID_  ");
        sb.append("AND ART.PROC_INST_ID_ = ARE.PROC_INST_ID_  ");
        sb.append("AND ARE.BUSINESS_KEY_ IN (" + getParams(businessKey) + ") ");
        sb.append("AND (ART.ASSIGNEE_ IS NULL OR ART.ASSIGNEE_='' )");
        // The key list is added twice because each UNION branch has its own IN list, and binding
        // follows placeholder order: the first branch, then the second.
        List<Object> args = new ArrayList<>(Arrays.asList(businessKey));
        args.addAll(Arrays.asList(businessKey));
        SQLHelper asshelper = new SQLHelper(sb.toString(), args.toArray());
        List assMap = asshelper.querySql();
        return assMap;
    }

    @Override
    public List<Map> findTask(String workKey,String businessKey) {
        StringBuffer sb = new StringBuffer();
        // Returns every running task of the process instances whose execution carries this
        // business key.
        sb.append("SELECT A.* FROM ACT_RU_TASK A WHERE A.PROC_INST_ID_ IN ");
        sb.append("(SELECT T.PROC_INST_ID_ FROM ACT_RU_EXECUTION T " +
                "WHERE  T.BUSINESS_KEY_ = ? ) ");
        SQLHelper asshelper = new SQLHelper(sb.toString(),businessKey);
        List assMap = asshelper.querySql();
        return assMap;
    }

    /**
     * 分页待办任务，只取可批量审批的节点
     *
     * @param workKey      流程key
     * @param userId       用户id
     * @param description  描述
     * @param beginTime    开始时间
     * @param endTime      结束时间
     * @param applyUser    创建用户id
     * @param corpOrgId    创建机构id
     */
    @Override
    public List<Map> queryWaitingTaskByBatchOption(String workKey, String userId, String description,
                                                   Date beginTime, Date endTime, String applyUser, String corpOrgId) {
        // Runs the shared pending-task builder with isBatchOption true, so only nodes flagged for
        // batch approval are returned.
        return queryWaitingTask(workKey, userId, description, beginTime, endTime, applyUser, corpOrgId, true);
    }

    /**
     * 分页待办任务
     */
    @Override
    public List<Map> queryWaitingTask(String workKey, String userId, String description,
                                      Date beginTime, Date endTime, String applyUser, String corpOrgId) {
        return queryWaitingTask(workKey, userId, description, beginTime, endTime, applyUser, corpOrgId, false);
    }

    /**
     * Builds both seven-argument pending-task queries. Apart from the node, suspension-state and
     * execution-join conditions, each filter is skipped when its argument is null or empty.
     */
    private static List<Map> queryWaitingTask(String workKey, String userId, String description,
                                              Date beginTime, Date endTime, String applyUser,
                                              String corpOrgId, boolean isBatchOption) {
        StringBuffer oracleSql = new StringBuffer();
        oracleSql.append("SELECT ART.*,SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY " +
                ",ARE.BUSINESS_KEY_ FROM ACT_RU_TASK ART  ");
        if(isBatchOption){
            // The INNER JOIN refers to ART, so it is placed directly after ART and before the
            // comma-joined ACT_RU_EXECUTION. It keeps only nodes whose ACT_TASK_ATTRIBUTE row has
            // ACTION 'batchApprove' and STATE 'TRUE'.
            oracleSql.append("INNER JOIN ACT_TASK_ATTRIBUTE ATA ON ART.PROC_DEF_ID_=ATA.PROCESS_ID " +
                    "AND ART.TASK_DEF_KEY_=ATA.TAKS_DEF_KEY AND ATA.ACTION = 'batchApprove' AND ATA.STATE ='TRUE' ");
        }
        oracleSql.append(",ACT_RU_EXECUTION ARE ");
        SQLHelper sqlHelper = new SQLHelper(oracleSql.toString());
        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        if (StringUtil.isNotEmpty(corpOrgId)) {
            // A non-empty corpOrgId limits tasks to that TENANT_ID_.
            sqlHelper.addCondition(Expression.eq("ART.TENANT_ID_", corpOrgId));
        }
        sqlHelper.addCondition(Expression.eqProperty("ART.PROC_INST_ID_", "ARE.PROC_INST_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("ARE.BUSINESS_KEY_"));
        // An empty workKey lists pending tasks of all workflows, and the quick-menu cache is
        // consulted only when a key is given.
        if (StringUtil.isNotEmpty(workKey)) {
            WorkFlowQuickMenuParam param = CacheActiviti.getWorkFlowQuickMenu(workKey);
            // 判断是不是一个工作流对应多个审批
            if (param != null && "TRUE".equals(param.getIsMultiTask())) {
                sqlHelper.addCondition(Expression.like("ART.PROC_DEF_ID_", workKey, MatchMode.END));
            } else {
                sqlHelper.addCondition(Expression.eq("SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1)", workKey));
            }
        }
        if (StringUtil.isNotEmpty(userId)) {
            sqlHelper.addCondition(Expression.sql("AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (SELECT ARI.TASK_ID_  FROM " +
                    "ACT_RU_IDENTITYLINK ARI WHERE ARI.USER_ID_ = ? ) )", userId, userId));
        }
        if (StringUtil.isNotEmpty(description)) {
            sqlHelper.addCondition(Expression.like("ART.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        // 添加创建时间开始时间
        if (beginTime != null) {
            // The range is half-open: beginTime at midnight of day D and endTime at midnight of
            // day D+1 select tasks created on day D only.
            sqlHelper.addCondition(Expression.ge("ART.CREATE_TIME_", beginTime));
        }
        // 添加创建时间结束时间
        if (endTime != null) {
            sqlHelper.addCondition(Expression.lt("ART.CREATE_TIME_", endTime));
        }
        // 查询创建用户
        if (StringUtil.isNotEmpty(applyUser)) {
            // A closing quote follows applyUser, so only the exact value matches.
            sqlHelper.addCondition(Expression.like("ART.DESCRIPTION_", "\"applyUser\":\"" + applyUser + "\"", MatchMode.ANYWHERE));
        }
        sqlHelper.addCondition(Expression.order("ART.CREATE_TIME_ DESC"));
        // With no page info in the request context, the whole result is read with querySql;
        // otherwise queryPageSql returns a page.
        PageInfo pageInfo = RequestContext.getContext().getPageInfo();
        List assList = new ArrayList<>();
        if (pageInfo == null) {
            assList = sqlHelper.querySql();
        } else {
            assList = sqlHelper.queryPageSql();
        }
        return assList;
    }

    /**
     * 分页查询已办任务
     */
    @Override
    public List<Map> queryJoinTask(String workKey, String userId, String description, Date beginTime, Date endTime,
                                   String applyUser, String action, String corpOrgId) {
        StringBuffer mysql = new StringBuffer();
        mysql.append("SELECT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY,AHP.BUSINESS_KEY_ " +
                "FROM  ACT_HI_TASKINST AHT  ");
        // MAXTIME holds the latest END_TIME_ for each process instance and assignee. Together with
        // the condition added near the end, each user appears once per instance: approvals ending
        // at 10:00 and 11:00 leave only the 11:00 row.
        mysql.append(",(SELECT PROC_INST_ID_ ,ASSIGNEE_, max(END_TIME_) END_TIME_" +
                "  from ACT_HI_TASKINST GROUP BY PROC_INST_ID_ ,ASSIGNEE_) MAXTIME  ");
        mysql.append(",ACT_HI_PROCINST AHP  ");
        SQLHelper sqlHelper = new SQLHelper(mysql.toString());
        sqlHelper.addCondition(Expression.ne("AHT.TASK_DEF_KEY_", "apply"));
        if (StringUtil.isNotEmpty(corpOrgId)) {
            sqlHelper.addCondition(Expression.eq("AHT.TENANT_ID_", corpOrgId));
        }
        sqlHelper.addCondition(Expression.isNotNull("AHT.PROC_DEF_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("AHT.ASSIGNEE_"));
        sqlHelper.addCondition(Expression.eq("AHT.DELETE_REASON_", "completed"));
        // AHP is comma-joined, so this equality and the MAXTIME condition below are what link the
        // three FROM sources.
        sqlHelper.addCondition(Expression.eqProperty("AHP.PROC_INST_ID_", "AHT.PROC_INST_ID_ "));
        sqlHelper.addCondition(Expression.isNotNull("AHP.BUSINESS_KEY_"));

        if (StringUtil.isNotEmpty(userId)) {
            sqlHelper.addCondition(Expression.eq("AHT.ASSIGNEE_", userId));
        }
        if (StringUtil.isNotEmpty(workKey)) {
            WorkFlowQuickMenuParam param = CacheActiviti.getWorkFlowQuickMenu(workKey);
            // 判断是不是一个工作流对应多个审批
            if (param != null && "TRUE".equals(param.getIsMultiTask())) {
                sqlHelper.addCondition(Expression.like("AHT.PROC_DEF_ID_", workKey, MatchMode.END));
            } else {
                sqlHelper.addCondition(Expression.eq("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1)",
                        workKey));
            }
        }
        if (StringUtil.isNotEmpty(description)) {
            sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        // 查询创建用户
        if (StringUtil.isNotEmpty(applyUser)) {
            sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", "\"applyUser\":\"" + applyUser + "\"",
                    MatchMode.ANYWHERE));
        }
        if (StringUtil.isNotEmpty(action)) {
            // 增加默认审批通过的类型
            if ("approve".equals(action)) {
                // The action becomes :"<type name>", the way a JSON value appears in DESCRIPTION_.
                // For 'approve', the auto_approve type name is OR-ed in, so either one matches.
                action = ":\"" + ActivitiVariable.getTypeName(action) + "\"";
                String authAgree = ":\"" + ActivitiVariable.getTypeName("auto_approve") + "\"";
                sqlHelper.addCondition(Expression.or(Expression.like("AHT.DESCRIPTION_", action, MatchMode.ANYWHERE),
                        Expression.like("AHT.DESCRIPTION_", authAgree, MatchMode.ANYWHERE)));
            } else {
                action = ":\"" + ActivitiVariable.getTypeName(action) + "\"";
                sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", action, MatchMode.ANYWHERE));
            }
        }
        // 添加完成时间开始时间
        if (beginTime != null) {
            sqlHelper.addCondition(Expression.ge("AHT.END_TIME_", beginTime));
        }
        // 添加完成时间结束时间
        if (endTime != null) {
            sqlHelper.addCondition(Expression.lt("AHT.END_TIME_", endTime));
        }
        // Added as raw SQL because it compares columns of the derived table MAXTIME. Without it,
        // each task row would pair with every MAXTIME row.
        sqlHelper.addCondition(Expression.sql(" AND AHT.PROC_INST_ID_=MAXTIME.PROC_INST_ID_ AND AHT.ASSIGNEE_ = " +
                "MAXTIME.ASSIGNEE_ AND AHT.END_TIME_ = MAXTIME.END_TIME_"));
        sqlHelper.addCondition(Expression.order("AHT.END_TIME_ DESC "));
        List list = sqlHelper.queryPageSql();
        return list;
    }

    /**
     * 查询配置了待办超时天数的任务
     */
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

    /**
     * 获取用户待办分组总数
     */
    @Override
    public List<Map> getAuthListGroup() {
        StringBuffer oracleSql = new StringBuffer();
        oracleSql.append("SELECT SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY, count(*) COUNT " +
                " FROM ACT_RU_TASK ART ");
        SQLHelper sqlHelper = new SQLHelper(oracleSql.toString());
        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        // The user is read from the session rather than passed in, so this needs a request with a
        // logged-in user.
        String userId = ServletUtil.getSessionCurrentUser().getID();
        sqlHelper.addCondition(Expression.sql("AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (SELECT ARI.TASK_ID_  " +
                "FROM ACT_RU_IDENTITYLINK ARI WHERE ARI.USER_ID_ = ? ) ) ", userId, userId));
        // GROUP BY is appended as a raw condition after every filter, so any new filter belongs
        // before it.
        sqlHelper.addCondition(Expression.sql("GROUP BY SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) "));
        return sqlHelper.querySql();
    }

    /**
     * 获取用户已办分组总数
     */
    @Override
    public List<Map> getEndAuthListGroup() {
        StringBuffer mysql = new StringBuffer();
        // Counts the user's done tasks per workflow key with the same MAXTIME rule as the filtered
        // done list, so each instance counts once for the user.
        mysql.append("SELECT SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY , count(*) COUNT" +
                " FROM  ACT_HI_TASKINST AHT ,(SELECT PROC_INST_ID_ ,ASSIGNEE_ , max(END_TIME_) END_TIME_ " +
                " from ACT_HI_TASKINST GROUP BY PROC_INST_ID_,ASSIGNEE_ ) MAXTIME  ");
        SQLHelper sqlHelper = new SQLHelper(mysql.toString());
        sqlHelper.addCondition(Expression.ne("AHT.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.isNotNull("AHT.PROC_DEF_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("AHT.ASSIGNEE_"));
        // Also drops rows whose extracted key is null, so the grouping never yields a null
        // WORKKEY.
        sqlHelper.addCondition(Expression.isNotNull("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1)"));
        sqlHelper.addCondition(Expression.eq("AHT.DELETE_REASON_", "completed"));
        String userId = ServletUtil.getSessionCurrentUser().getID();
        sqlHelper.addCondition(Expression.eq("AHT.ASSIGNEE_", userId));
        sqlHelper.addCondition(Expression.sql(" AND AHT.PROC_INST_ID_=MAXTIME.PROC_INST_ID_ AND AHT.ASSIGNEE_ = " +
                "MAXTIME.ASSIGNEE_  AND AHT.END_TIME_ = MAXTIME.END_TIME_ "));
        // As in the pending-task counts, the GROUP BY fragment comes last, after the MAXTIME join
        // condition.
        sqlHelper.addCondition(Expression.sql("GROUP BY SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) "));
        return sqlHelper.querySql();
    }
}
