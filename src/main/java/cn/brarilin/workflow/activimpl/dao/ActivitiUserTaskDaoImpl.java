/*
 * Runs read-only SQL over the Activiti runtime and history tables to list or count a user's
 * pending tasks, completed tasks, started applications and current handlers, returning rows as
 * maps. Most methods start from a fixed SELECT, add filters through SQLHelper and Expression, and
 * then call querySql or queryPageSql. A few methods write the whole WHERE clause by hand and bind
 * positional arguments in placeholder order. A workflow key is read as the text of the
 * process-definition id before its first colon, unless the WorkCache quick-menu entry for that key
 * is marked multi-task, in which case the id is matched by its ending. Tasks whose definition key
 * is "apply" are the starting step: the pending and completed queries exclude them, and
 * queryMyStartTask looks only for them.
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
 * Holds no fields; every method builds its own SQLHelper, so no query state carries over between
 * calls.
 */
@Service
public class ActivitiUserTaskDaoImpl implements ActivitiUserTaskDao {

    /**
     * Pending tasks of one workflow key, joined to their executions so each row also carries the
     * business key, newest first.
     */
    @Override
    public List<Map> queryWaitingTask(String workKey, String userId, String description) {
        WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
        // WORKKEY is the definition id cut before its first colon, so an id like "leave:3:1005"
        // yields "leave".
        String sql = "SELECT ART.*,SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY ,ARE.BUSINESS_KEY_ " +
                "FROM ACT_RU_TASK ART ,ACT_RU_EXECUTION ARE ";
        SQLHelper sqlHelper = new SQLHelper(sql);

        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        // Joins tasks to executions by process instance; the next filter keeps only executions
        // that carry a business key, so tasks whose instance has none are not listed.
        sqlHelper.addCondition(Expression.eqProperty("ART.PROC_INST_ID_", "ARE.PROC_INST_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("ARE.BUSINESS_KEY_"));

        // With an empty userId no user filter is added, and pending tasks of every user are
        // returned.
        if (StringUtil.isNotEmpty(userId)) {
            // A task belongs to the user either by direct assignment or through an identity-link
            // row, such as a candidate entry; both placeholders are bound to the same userId.
            sqlHelper.addCondition(Expression.sql("AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (SELECT ARI.TASK_ID_  " +
                    "FROM ACT_RU_IDENTITYLINK ARI " +
                    "WHERE ARI.USER_ID_ = ? ) )", userId, userId));
        }
        // A multi-task entry matches the full definition id by its ending. Without a cache entry,
        // or when the flag is not "TRUE", the key must equal the text before the colon.
        if (param != null && "TRUE".equals(param.getIsMultiTask())) {
            sqlHelper.addCondition(Expression.like("ART.PROC_DEF_ID_", workKey, MatchMode.END));
        } else {
            sqlHelper.addCondition(Expression.eq("SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1)", workKey));
        }

        if (StringUtil.isNotEmpty(description)) {
            // Description is matched as a substring anywhere in DESCRIPTION_.
            sqlHelper.addCondition(Expression.like("ART.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        sqlHelper.addCondition(Expression.order("ART.CREATE_TIME_ DESC"));
        List assList =  sqlHelper.queryPageSql();
        return assList;
    }

    /**
     * 查询所有工作流待办的数量
     * @param userId
     * @return
     */
    @Override
    public List<Map> queryWaitingTask(String userId){
        // Counts pending tasks per workflow key for one user; for example, two "leave" tasks and
        // one "expense" task give the rows (leave, 2) and (expense, 1).
        StringBuffer tasksql = new StringBuffer();
        tasksql.append("SELECT A.WORKKEY,COUNT(*) TOTAL FROM ( ");
        tasksql.append("SELECT SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY FROM ACT_RU_TASK ART ");
        tasksql.append("WHERE ART.TASK_DEF_KEY_ <> 'apply' ");
        tasksql.append("AND ART.SUSPENSION_STATE_ = '1' ");
        // The identity-link subquery also requires TASK_ID_ to be non-null.
        tasksql.append("AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (SELECT ARI.TASK_ID_  FROM ACT_RU_IDENTITYLINK ARI WHERE ARI.USER_ID_ = ? AND ARI.TASK_ID_ IS NOT NULL ) ) ");
        tasksql.append(") A GROUP BY A.WORKKEY");
        // Both placeholders in the hand-written WHERE clause take userId, in order.
        SQLHelper sqlHelper = new SQLHelper(tasksql.toString(),userId,userId);
        return sqlHelper.querySql();
    }

    /**
     * 分页查询所有待办任务
     * @param userId
     * @return
     */
    @Override
    public List<Map> queryWaitingTaskPage(String userId){
        // Pending tasks of the user across all workflows, with no execution join and therefore no
        // business key, returned paged.
        String sql = "SELECT ART.*, SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY " +
                "FROM ACT_RU_TASK ART ";
        SQLHelper sqlHelper = new SQLHelper(sql);
        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        sqlHelper.addCondition(Expression.sql("AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (SELECT ARI.TASK_ID_  FROM ACT_RU_IDENTITYLINK ARI WHERE ARI.USER_ID_ = ? ) )", userId, userId));
        List allTask =  sqlHelper.queryPageSql();
        return allTask;
    }

    /**
     * 根据工作模块查询待办任务列表
     * @param workKeys
     * @param userId
     * @return
     */
    @Override
    public List<Map> queryWaitingTaskByWorkKeys(String[] workKeys, String userId) {
        String sql = "SELECT ART.*,SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY " +
                "FROM ACT_RU_TASK ART ";
        SQLHelper sqlHelper = new SQLHelper(sql);
        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        sqlHelper.addCondition(Expression.sql("AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (SELECT ARI.TASK_ID_  FROM ACT_RU_IDENTITYLINK ARI WHERE ARI.USER_ID_ = ? ) )", userId, userId));
        // Restricts the rows to the given workflow keys, compared with the text before the colon
        // of each definition id.
        sqlHelper.addCondition(Expression.in("SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1)",workKeys));
        List allTask =  sqlHelper.queryPageSql();
        return allTask;
    }

    /**
     * Completed history tasks for one workflow key, newest end time first.
     */
    @Override
    public List<Map> queryJoinTask(String workKey, String userId, String description) {
        WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
        String sql = "SELECT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY,AHP.BUSINESS_KEY_ " +
                "FROM  ACT_HI_TASKINST AHT  ";
        // The business-key test sits in the LEFT JOIN's ON clause, so a task whose instance has no
        // business key is still listed, with a null BUSINESS_KEY_.
        sql += "LEFT JOIN ACT_HI_PROCINST AHP ON AHP.PROC_INST_ID_ = AHT.PROC_INST_ID_ AND AHP.BUSINESS_KEY_ IS NOT NULL  ";

        SQLHelper sqlHelper = new SQLHelper(sql);

        if (param != null && "TRUE".equals(param.getIsMultiTask())) {
            sqlHelper.addCondition(Expression.like("AHT.PROC_DEF_ID_", workKey, MatchMode.END));
        } else {
            sqlHelper.addCondition(Expression.eq("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1)", workKey));
        }

        if(StringUtil.isNotEmpty(userId)){
            // Completed tasks are matched by assignee only; identity links are not consulted here.
            sqlHelper.addCondition(Expression.eq("AHT.ASSIGNEE_", userId));
        }
        sqlHelper.addCondition(Expression.ne("AHT.TASK_DEF_KEY_","apply"));
        // Only tasks ended with the reason "completed" count as handled.
        sqlHelper.addCondition(Expression.eq("AHT.DELETE_REASON_","completed"));

        if (StringUtil.isNotEmpty(description)) {
            sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        sqlHelper.addCondition(Expression.order("AHT.END_TIME_ DESC"));
        List list =  sqlHelper.queryPageSql();
        return list;
    }

    /***
     * 查询已经处理的工作
     */
    @Override
    public List<Map> queryJoinTask(String userId) {
        // Completed tasks of one user across all workflows; the user filter is part of the fixed
        // SQL, so userId must be given.
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY,AHP.BUSINESS_KEY_ ");
        sb.append("FROM  ACT_HI_TASKINST AHT  ");
        sb.append("LEFT JOIN ACT_HI_PROCINST AHP ON AHP.PROC_INST_ID_ = AHT.PROC_INST_ID_  AND AHP.BUSINESS_KEY_ IS NOT NULL  ");
        sb.append("WHERE AHT.ASSIGNEE_ = ?  ");
        sb.append("AND AHT.TASK_DEF_KEY_ <> 'apply'  ");
        sb.append("AND AHT.DELETE_REASON_ = 'completed'  ");
        sb.append("ORDER BY AHT.END_TIME_ DESC  ");
        SQLHelper helper = new SQLHelper(sb.toString(),userId);
        List list = helper.queryPageSql();
        return list;
    }

    /***
     * 根据工作模块过滤查询已经操作的任务
     * @param workKeys
     * @param userId
     * @return
     */
    @Override
    public List<Map> queryJoinTaskByWorkKeys(String[] workKeys,String userId){
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY,AHP.BUSINESS_KEY_ ");
        sb.append("FROM  ACT_HI_TASKINST AHT  ");
        // Unlike the other history joins, this join has no business-key condition, so the instance
        // row joins whether or not it carries a key.
        sb.append("LEFT JOIN ACT_HI_PROCINST AHP ON AHP.PROC_INST_ID_ = AHT.PROC_INST_ID_  ");
        sb.append("WHERE ");
        sb.append("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) in ("+getParams(workKeys)+")  ");
        sb.append("AND AHT.ASSIGNEE_ = ?  ");
        sb.append("AND AHT.TASK_DEF_KEY_ <> 'apply'  ");
        sb.append("AND AHT.DELETE_REASON_ = 'completed' ");
        sb.append("ORDER BY AHT.END_TIME_ DESC ");
        // Arguments follow placeholder order: the workflow keys fill the IN list, then userId
        // fills the assignee test; for example, keys [a, b] and user u bind as [a, b, u].
        Object[] args = new Object[workKeys.length + 1];
        System.arraycopy(workKeys, 0, args, 0, workKeys.length);
        args[workKeys.length] = userId;
        SQLHelper helper = new SQLHelper(sb.toString(),args);
        List list = helper.queryPageSql();
        return list;
    }

    /**
     * 查询已启动的流程列表
     * @param userId
     * @return
     */
    @Override
    public List<Map> queryMyStartTask(String userId){
        // Lists the user's runtime tasks that are still at the "apply" step, with their workflow
        // key and description, unpaged.
        StringBuffer oracleSql = new StringBuffer();
        oracleSql.append("SELECT SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY,DESCRIPTION_ DESCRIPTION FROM ACT_RU_TASK ART ");
        oracleSql.append("WHERE ART.ASSIGNEE_ = ? AND ART.TASK_DEF_KEY_ = 'apply'  ");
        SQLHelper helper = new SQLHelper(oracleSql.toString(),userId);
        List list = helper.querySql();
        return list;
    }

    // 生成与参数个数相同的占位符
    private String getParams(String[] params){
        // For three values this builds "?,?,?," and then drops the final comma to get "?,?,?". An
        // empty array leaves an empty buffer, so deleteCharAt(-1) throws
        // StringIndexOutOfBoundsException; callers must pass at least one value.
        StringBuffer sb = new StringBuffer();
        for (int i = 0 ; i<params.length; i++){
            sb.append("?");
            sb.append(",");
        }
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }


    /**
     * Finds who currently holds each open task for the given business keys: assignees of assigned
     * tasks, plus identity-link users of tasks with no assignee.
     */
    @Override
    public List<Map> findCurrentUsers(String[] businessKey) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT ART.ID_,ART.ASSIGNEE_ USER_ID,ARE.BUSINESS_KEY_,ART.TASK_DEF_KEY_ FROM ACT_RU_TASK ART,ACT_RU_EXECUTION ARE\t");
        sb.append("WHERE  ARE.PROC_INST_ID_ = ART.PROC_INST_ID_ AND ARE.BUSINESS_KEY_  IN (" + getParams(businessKey) + ")  ");
        sb.append("AND ART.ASSIGNEE_ IS NOT NULL  ");
        sb.append("UNION ");
        sb.append("SELECT ART.ID_,ARI.USER_ID_ USER_ID,ARE.BUSINESS_KEY_ ,ART.TASK_DEF_KEY_ FROM ACT_RU_IDENTITYLINK ARI,ACT_RU_TASK ART,ACT_RU_EXECUTION ARE ");
        sb.append("WHERE ARI.TASK_ID_ = ART.ID_  ");
        sb.append("AND ART.PROC_INST_ID_ = ARE.PROC_INST_ID_  ");
        sb.append("AND ARE.BUSINESS_KEY_ IN (" + getParams(businessKey) + ") ");
        // The second branch covers only tasks whose assignee is null or empty, so a candidate link
        // on an assigned task does not add that user; UNION also drops duplicate rows.
        sb.append("AND (ART.ASSIGNEE_ IS NULL OR ART.ASSIGNEE_='' )");
        // The key list is copied twice because it fills two IN lists; for example, keys [k1, k2]
        // bind as [k1, k2, k1, k2].
        Object[] args = new Object[businessKey.length * 2];
        System.arraycopy(businessKey, 0, args, 0, businessKey.length);
        System.arraycopy(businessKey, 0, args, businessKey.length, businessKey.length);
        SQLHelper asshelper = new SQLHelper(sb.toString(), args);
        List assMap = asshelper.querySql();
        return assMap;
    }

    /**
     * Returns every runtime task of every process instance whose execution carries the given
     * business key; the filter uses only businessKey.
     */
    @Override
    public List<Map> findTask(String workKey, String businessKey) {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT A.* FROM ACT_RU_TASK A WHERE A.PROC_INST_ID_ IN ");
        sb.append("(SELECT T.PROC_INST_ID_ FROM ACT_RU_EXECUTION T WHERE  T.BUSINESS_KEY_ = ? ) ");
        SQLHelper asshelper = new SQLHelper(sb.toString(),businessKey);
        List assMap = asshelper.querySql();
        return assMap;
    }



    /**
     * 批量审核查询待办
     * @param workKey
     * @param userId
     * @param description
     * @param beginTime
     * @param endTime
     * @param applyUser
     * @param corpOrgId
     * @return
     */
    @Override
    public List<Map> queryWaitingTaskByBatchOption(String workKey, String userId,
                                                   String description,
                                                   Date	beginTime,
                                                   Date	endTime,
                                                   String applyUser,
                                                   String corpOrgId){
        // The batch variant only lists tasks whose step is marked for batch approval in
        // ACT_TASK_ATTRIBUTE.
        return queryWaitingTask(workKey,userId,description,beginTime,endTime,applyUser,corpOrgId,true);
    }
    @Override
    public List<Map> queryWaitingTask(String workKey, String userId,
                                      String description,
                                      Date	beginTime,
                                      Date	endTime,
                                      String applyUser,
                                      String corpOrgId ){
        // Same filters as the batch variant, without the batch-approval join.
        return queryWaitingTask(workKey,userId,description,beginTime,endTime,applyUser,corpOrgId,false);

    }
    /**
     * Shared builder for both overloads: every filter is optional except the step and suspension
     * tests, and isBatchOption adds the attribute join.
     */
    private static List<Map> queryWaitingTask(String workKey, String userId,
                                              String description,
                                              Date	beginTime,
                                              Date	endTime,
                                              String applyUser,
                                              String corpOrgId, boolean isBatchOption){
        StringBuffer oracleSql = new StringBuffer();
        oracleSql.append("SELECT ART.*,SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY ," +
                "ARE.BUSINESS_KEY_ FROM ACT_RU_TASK ART  ");
        if (isBatchOption) {
            // Appended before the comma-listed execution table so the join stays attached to ART.
            // Only steps whose definition id and task key have an attribute row with action
            // batchApprove and state TRUE survive.
            oracleSql.append("INNER JOIN ACT_TASK_ATTRIBUTE ATA ON ART.PROC_DEF_ID_=ATA.PROCESS_ID AND " +
                    "ART.TASK_DEF_KEY_=ATA.TAKS_DEF_KEY AND ATA.ACTION = 'batchApprove' AND ATA.STATE ='TRUE' ");
        }
        oracleSql.append(",ACT_RU_EXECUTION ARE ");
        SQLHelper sqlHelper = new SQLHelper(oracleSql.toString());

        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        // A non-empty corpOrgId limits tasks to that tenant.
        if (StringUtil.isNotEmpty(corpOrgId)) {
            sqlHelper.addCondition(Expression.eq("ART.TENANT_ID_", corpOrgId));
        }
        sqlHelper.addCondition(Expression.eqProperty("ART.PROC_INST_ID_", "ARE.PROC_INST_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("ARE.BUSINESS_KEY_"));

        // Unlike the three-argument overload, an empty workKey adds no workflow filter, so tasks
        // of all workflows are listed.
        if (StringUtil.isNotEmpty(workKey)) {
            WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
            if (param != null && "TRUE".equals(param.getIsMultiTask())) {
                sqlHelper.addCondition(Expression.like("ART.PROC_DEF_ID_", workKey, MatchMode.END));
            } else {
                sqlHelper.addCondition(Expression.eq("SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1)", workKey));
            }
        }
        if (StringUtil.isNotEmpty(userId)) {
            sqlHelper.addCondition(Expression.sql("AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (SELECT ARI.TASK_ID_  " +
                    "FROM ACT_RU_IDENTITYLINK ARI " +
                    "WHERE ARI.USER_ID_ = ? ) )", userId, userId));
        }
        if (StringUtil.isNotEmpty(description)) {
            sqlHelper.addCondition(Expression.like("ART.DESCRIPTION_", description, MatchMode.ANYWHERE));
        }
        // Creation time is a half-open range: beginTime is included and endTime excluded, so
        // consecutive ranges never count a task twice.
        if (beginTime != null){
            sqlHelper.addCondition(Expression.ge("ART.CREATE_TIME_",beginTime));
        }
        if (endTime != null){
            sqlHelper.addCondition(Expression.lt("ART.CREATE_TIME_",endTime));
        }
        if(StringUtil.isNotEmpty(applyUser)){
            // A closing quote follows the name, so only the exact applyUser value matches.
            sqlHelper.addCondition(Expression.like("ART.DESCRIPTION_","\"applyUser\":\""+applyUser+"\"",MatchMode.ANYWHERE));
        }
        sqlHelper.addCondition(Expression.order("ART.CREATE_TIME_ DESC"));
        // The paged query is used only when the request context carries page info; otherwise every
        // matching row is returned.
        PageInfo pageInfo = RequestContext.getContext().getPageInfo();
        List assList = new ArrayList<>();
        if(pageInfo == null){
            assList = sqlHelper.querySql();
        }else{
             assList = sqlHelper.queryPageSql();
        }
        return assList;
    }

    /*********根据action type(approve,refused(批复))date范围等查询已办
     * @return*/
    @SuppressWarnings("unchecked")
    @Override
	public List<Map> queryJoinTask(String workKey, String userId,
								   String description,
								   Date	beginTime,
								   Date	endTime,String applyUser, String action,String corpOrgId) {
    	// Completed tasks with optional workflow, user, description, applicant, action, tenant and
    	// end-time filters, listing only each user's last completed task per process instance.
    	StringBuffer mysql = new StringBuffer();
    	mysql.append("SELECT AHT.*,SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY,AHP.BUSINESS_KEY_ FROM  ACT_HI_TASKINST AHT  ");
    	// MAXTIME holds, for each process instance and assignee, the latest END_TIME_ over all
    	// history rows, regardless of step or delete reason.
    	mysql.append(",(SELECT PROC_INST_ID_ ,ASSIGNEE_, max(END_TIME_) END_TIME_  from ACT_HI_TASKINST GROUP BY PROC_INST_ID_ ,ASSIGNEE_) MAXTIME  ");
    	// A plain comma join to the process instance; the business-key filter below drops tasks
    	// whose instance has no business key.
    	mysql.append(",ACT_HI_PROCINST AHP  ");
    	
    	SQLHelper sqlHelper = new SQLHelper(mysql.toString());
    	
    	sqlHelper.addCondition(Expression.ne("AHT.TASK_DEF_KEY_", "apply"));
    	if (StringUtil.isNotEmpty(corpOrgId)) {
            sqlHelper.addCondition(Expression.eq("AHT.TENANT_ID_", corpOrgId));
        }
    	sqlHelper.addCondition(Expression.isNotNull("AHT.PROC_DEF_ID_"));
    	sqlHelper.addCondition(Expression.isNotNull("AHT.ASSIGNEE_"));
    	sqlHelper.addCondition(Expression.eq("AHT.DELETE_REASON_", "completed"));
    	sqlHelper.addCondition(Expression.eqProperty("AHP.PROC_INST_ID_","AHT.PROC_INST_ID_ "));
    	sqlHelper.addCondition(Expression.isNotNull("AHP.BUSINESS_KEY_"));
    	if(StringUtil.isNotEmpty(userId)){
    		sqlHelper.addCondition(Expression.eq("AHT.ASSIGNEE_", userId));
    	}
    	if (StringUtil.isNotEmpty(workKey)) {
    		WorkFlowQuickMenuParam param = WorkCache.getWorkFlowQuickMenu(workKey);
    		if (param != null && "TRUE".equals(param.getIsMultiTask())) {
    			sqlHelper.addCondition(Expression.like("AHT.PROC_DEF_ID_", workKey, MatchMode.END));
    		} else {
    			sqlHelper.addCondition(Expression.eq("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1)", workKey));
    		}
    	}
    	if (StringUtil.isNotEmpty(description)) {
    		sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", description, MatchMode.ANYWHERE));
    	}
    	if(StringUtil.isNotEmpty(applyUser)){
            // Matches the applicant name inside the description in the same quoted form as the
            // pending-task query.
            sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_","\"applyUser\":\""+applyUser+"\"",MatchMode.ANYWHERE));
        }
		// Each action is matched as its type name in the form :"name" inside the description.
		// "approve" also accepts the auto_approve type name, so automatic approvals count as
		// approvals.
		if (StringUtil.isNotEmpty(action)) {
			if("approve".equals(action)) {
				action = ":\""+WorkVariable.getTypeName(action)+"\"";
				String authAgree = ":\""+WorkVariable.getTypeName("auto_approve")+"\"";
				sqlHelper.addCondition(Expression.or(Expression.like("AHT.DESCRIPTION_", action, MatchMode.ANYWHERE), 
						Expression.like("AHT.DESCRIPTION_", authAgree, MatchMode.ANYWHERE)));
			} else {
				action = ":\""+WorkVariable.getTypeName(action)+"\"";
				sqlHelper.addCondition(Expression.like("AHT.DESCRIPTION_", action, MatchMode.ANYWHERE));
			}

		}
    	if (beginTime != null){
    		sqlHelper.addCondition(Expression.ge("AHT.END_TIME_",beginTime));
    	}
    	if (endTime != null){
    		sqlHelper.addCondition(Expression.lt("AHT.END_TIME_",endTime));
    	}
    	
    	// Keeps only rows whose end time equals the assignee's latest in that instance, so each
    	// instance appears once per user. Because MAXTIME ignores the other filters, an instance
    	// is dropped if that latest row itself fails them.
    	sqlHelper.addCondition(Expression.sql(" AND AHT.PROC_INST_ID_=MAXTIME.PROC_INST_ID_ AND AHT.ASSIGNEE_ = MAXTIME.ASSIGNEE_ AND AHT.END_TIME_ = MAXTIME.END_TIME_") );
    	sqlHelper.addCondition(Expression.order("AHT.END_TIME_ DESC "));
    	// Always uses the paged query, whatever the request context holds.
    	List list =  sqlHelper.queryPageSql();
    	return list;
    }
    
    /*****
     * 查询超时数据
     */
	@SuppressWarnings("unchecked")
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

    /***
     * 待办任务分类查询数据
     * @param currentUserId 用户ID
     * @return
     */
    @Override
    public List<Map> getAuthListGroup(String currentUserId) {
        // Counts the user's pending tasks per workflow key, in the same way as the hand-written
        // count query but built through SQLHelper.
        StringBuffer oracleSql = new StringBuffer();
        oracleSql.append("SELECT SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) WORKKEY, count(*) COUNT  FROM ACT_RU_TASK ART ");
        SQLHelper sqlHelper = new SQLHelper(oracleSql.toString());
        sqlHelper.addCondition(Expression.ne("ART.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.eq("ART.SUSPENSION_STATE_", "1"));
        String userId = currentUserId;
        sqlHelper.addCondition(Expression.sql("AND ( ART.ASSIGNEE_=? OR ART.ID_ IN (SELECT ARI.TASK_ID_  FROM ACT_RU_IDENTITYLINK ARI WHERE ARI.USER_ID_ = ? ) ) ", userId, userId));
        // The GROUP BY is added after all filters, since it must follow them in the statement.
        sqlHelper.addCondition(Expression.sql("GROUP BY SUBSTR(ART.PROC_DEF_ID_ ,1,INSTR(ART.PROC_DEF_ID_,':')-1) "));
        return sqlHelper.querySql();
    }

    /***
     * 已办任务分类查询数据
     * @param currentUserId 用户ID
     * @return
     */
    @Override
    public List<Map> getEndAuthListGroup(String currentUserId) {
        // Counts the user's completed tasks per workflow key, counting only the last completed
        // task in each process instance, as the MAXTIME join does in queryJoinTask.
        StringBuffer mysql = new StringBuffer();
        mysql.append("SELECT SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) WORKKEY , count(*) COUNT " +
                "FROM  ACT_HI_TASKINST AHT " +
                ",(SELECT PROC_INST_ID_ ,ASSIGNEE_ , max(END_TIME_) END_TIME_  from ACT_HI_TASKINST GROUP BY PROC_INST_ID_,ASSIGNEE_ ) MAXTIME  ");
        SQLHelper sqlHelper = new SQLHelper(mysql.toString());
        sqlHelper.addCondition(Expression.ne("AHT.TASK_DEF_KEY_", "apply"));
        sqlHelper.addCondition(Expression.isNotNull("AHT.PROC_DEF_ID_"));
        sqlHelper.addCondition(Expression.isNotNull("AHT.ASSIGNEE_"));
        // Drops definition ids whose text before the colon comes out null, so no null workflow
        // group appears.
        sqlHelper.addCondition(Expression.isNotNull("SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1)"));
        sqlHelper.addCondition(Expression.eq("AHT.DELETE_REASON_", "completed"));
        String userId = currentUserId;
        sqlHelper.addCondition(Expression.eq("AHT.ASSIGNEE_", userId));
        // Same latest-end-time match as queryJoinTask, so an instance is counted at most once for
        // the user.
        sqlHelper.addCondition(Expression.sql(" AND AHT.PROC_INST_ID_=MAXTIME.PROC_INST_ID_ AND AHT.ASSIGNEE_ = MAXTIME.ASSIGNEE_  AND AHT.END_TIME_ = MAXTIME.END_TIME_ ") );
        sqlHelper.addCondition(Expression.sql("GROUP BY SUBSTR(AHT.PROC_DEF_ID_ ,1,INSTR(AHT.PROC_DEF_ID_,':')-1) "));
        return sqlHelper.querySql();
    }



}
