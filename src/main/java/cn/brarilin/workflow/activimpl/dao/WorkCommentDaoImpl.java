/*
 * Reads workflow comments from the Activiti history tables with plain SQL through SQLHelper. Each
 * query unions the comments of running instances, joined through ACT_RU_EXECUTION, with those of
 * historic instances, joined through ACT_HI_PROCINST, where the business key matches and the
 * process definition id starts with workKey plus a colon. It then left-joins ACT_HI_TASKINST to
 * add the task key, name and timing. The single-comment methods narrow that set further and return
 * the newest row, or null when nothing matches.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.activiti.dao.ActivitiCommentDao;
import cn.brarilin.system.common.SQLHelper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Implements both WorkCommentDao and ActivitiCommentDao, so one bean answers both kinds of caller.
 */
@Service
public class WorkCommentDaoImpl implements WorkCommentDao, ActivitiCommentDao {


    /**
     * 查询comment列表
     */
    @Override
    public List<Map> getComments(String workKey, String businessKey) {
        StringBuffer sb = new StringBuffer();
        // Task columns come from the outer LEFT JOIN, so a comment with no matching task history
        // row still appears, with null task key, name and times.
        sb.append("SELECT AHC.TYPE_,AHC.TIME_,AHC.USER_ID_,AHC.MESSAGE_,AHC.TASK_ID_,AHT.TASK_DEF_KEY_, AHT.NAME_,AHT.START_TIME_,AHT.END_TIME_,AHT.Duration_ FROM (  ");
        sb.append("SELECT AHC.TYPE_,AHC.TIME_,AHC.USER_ID_,AHC.MESSAGE_,AHC.TASK_ID_ FROM ACT_HI_COMMENT AHC,ACT_RU_EXECUTION ARE  ");
        sb.append("WHERE AHC.PROC_INST_ID_ = ARE.PROC_INST_ID_ AND ARE.BUSINESS_KEY_ = ? ");
        // INSTR(...)=1 means PROC_DEF_ID_ starts with the bound workKey followed by ":", so
        // "leave" matches "leave:3:501" but not "leaveExtra:1:7".
        sb.append("AND INSTR(PROC_DEF_ID_ ,?)=1 ");
        // UNION, not UNION ALL, removes duplicate rows, so a comment reached through both the
        // running and the historic branch is listed once.
        sb.append("UNION ");
        sb.append("SELECT AHC.TYPE_,AHC.TIME_,AHC.USER_ID_,AHC.MESSAGE_,AHC.TASK_ID_ FROM ACT_HI_COMMENT AHC,ACT_HI_PROCINST AHP ");
        sb.append("WHERE AHC.PROC_INST_ID_ = AHP.PROC_INST_ID_ AND AHP.BUSINESS_KEY_ = ? ");
        sb.append("AND INSTR(PROC_DEF_ID_ ,?)=1 ");
        sb.append(") AHC ");
        sb.append(" LEFT JOIN ACT_HI_TASKINST AHT ON AHC.TASK_ID_ = AHT.ID_ ");
        // Newest comments come first; comments with the same time are ordered by TYPE_ descending.
        sb.append("ORDER BY AHC.TIME_ DESC ,AHC.TYPE_ DESC");
        // The values must follow the four placeholders in order: business key, definition-id
        // prefix, business key, prefix.
        SQLHelper helper = new SQLHelper(sb.toString(), new Object[]{businessKey,workKey + ":",businessKey,workKey + ":"});
        List list = helper.querySql();
        return list;
    }

    @Override
    public Map getComment(String businessKey,String workKey,String taskKey){
        StringBuffer sb = new StringBuffer();
        sb.append(" SELECT AHC.ID_,AHC.TYPE_,AHC.TIME_,AHC.USER_ID_,AHC.PROC_INST_ID_,AHC.ACTION_,AHC.MESSAGE_,AHC.TASK_ID_,AHT.TASK_DEF_KEY_,AHT.NAME_ FROM ");
        sb.append(" ( ");
        sb.append(" SELECT AHC.ID_,AHC.TYPE_,AHC.TIME_,AHC.USER_ID_,AHC.PROC_INST_ID_,AHC.ACTION_,AHC.MESSAGE_,AHC.TASK_ID_ FROM ");
        sb.append(" ACT_HI_COMMENT AHC,ACT_RU_EXECUTION ARE ");
        sb.append(" WHERE ");
        sb.append(" AHC.PROC_INST_ID_ = ARE.PROC_INST_ID_ ");
        sb.append(" AND ARE.BUSINESS_KEY_ = ? ");
        sb.append(" AND INSTR (PROC_DEF_ID_,?) = 1 ");
        sb.append(" UNION ");
        sb.append(" SELECT AHC.ID_,AHC.TYPE_,AHC.TIME_,AHC.USER_ID_,AHC.PROC_INST_ID_,AHC.ACTION_,AHC.MESSAGE_,AHC.TASK_ID_  FROM ");
        sb.append(" ACT_HI_COMMENT AHC,ACT_HI_PROCINST AHP ");
        sb.append(" WHERE ");
        sb.append(" AHC.PROC_INST_ID_ = AHP.PROC_INST_ID_ ");
        sb.append(" AND AHP.BUSINESS_KEY_ = ? ");
        sb.append(" AND INSTR (PROC_DEF_ID_,?) = 1 ");
        sb.append(" ) AHC ");
        sb.append(" LEFT JOIN ACT_HI_TASKINST AHT ON AHC.TASK_ID_ = AHT.ID_ ");
        sb.append(" WHERE ");
        // Filtering on an AHT column after the LEFT JOIN drops comments that have no task row, so
        // only comments tied to a task with this definition key remain.
        sb.append(" AHT.TASK_DEF_KEY_ = ? ");
        sb.append(" ORDER BY AHC.TIME_ DESC,AHC.TYPE_ DESC");
        // Five values are bound, with taskKey last, matching the final TASK_DEF_KEY_ placeholder.
        SQLHelper helper = new SQLHelper(sb.toString(), new Object[]{businessKey,workKey + ":",businessKey,workKey + ":",taskKey});
        List list = helper.querySql();
        // Only the first row is returned, which is the latest comment by TIME_ given the ORDER BY;
        // no match gives null.
        if(list!=null&&list.size()>0){
            return (Map) list.get(0);
        }
        return null;
    }

    @Override
    public Map getComment(String businessKey,String workKey,String taskKey, String userId){
        StringBuffer sb = new StringBuffer();
        sb.append(" SELECT AHC.ID_,AHC.TYPE_,AHC.TIME_,AHC.USER_ID_,AHC.PROC_INST_ID_,AHC.ACTION_,AHC.MESSAGE_,AHC.TASK_ID_,AHT.TASK_DEF_KEY_,AHT.NAME_ FROM ");
        sb.append(" ( ");
        sb.append(" SELECT AHC.ID_,AHC.TYPE_,AHC.TIME_,AHC.USER_ID_,AHC.PROC_INST_ID_,AHC.ACTION_,AHC.MESSAGE_,AHC.TASK_ID_ FROM ");
        sb.append(" ACT_HI_COMMENT AHC,ACT_RU_EXECUTION ARE ");
        sb.append(" WHERE ");
        sb.append(" AHC.PROC_INST_ID_ = ARE.PROC_INST_ID_ ");
        sb.append(" AND ARE.BUSINESS_KEY_ = ? ");
        sb.append(" AND INSTR (PROC_DEF_ID_,?) = 1 ");
        sb.append(" UNION ");
        sb.append(" SELECT AHC.ID_,AHC.TYPE_,AHC.TIME_,AHC.USER_ID_,AHC.PROC_INST_ID_,AHC.ACTION_,AHC.MESSAGE_,AHC.TASK_ID_  FROM ");
        sb.append(" ACT_HI_COMMENT AHC,ACT_HI_PROCINST AHP ");
        sb.append(" WHERE ");
        sb.append(" AHC.PROC_INST_ID_ = AHP.PROC_INST_ID_ ");
        sb.append(" AND AHP.BUSINESS_KEY_ = ? ");
        sb.append(" AND INSTR (PROC_DEF_ID_,?) = 1 ");
        sb.append(" ) AHC ");
        sb.append(" LEFT JOIN ACT_HI_TASKINST AHT ON AHC.TASK_ID_ = AHT.ID_ ");
        sb.append(" WHERE ");
        sb.append(" AHT.TASK_DEF_KEY_ = ? ");
        // Also keeps only comments written by userId, which is bound as the sixth value.
        sb.append(" AND AHC.USER_ID_ = ? ");
        sb.append(" ORDER BY AHC.TIME_ DESC,AHC.TYPE_ DESC");
        SQLHelper helper = new SQLHelper(sb.toString(), new Object[]{businessKey,workKey + ":",businessKey,workKey + ":",taskKey,userId});
        List list = helper.querySql();
        if(list!=null&&list.size()>0){
            return (Map) list.get(0);
        }
        return null;
    }

    @Override
    public Map getCommentByCondtion(String businessKey, String workKey, String taskId, String userId) {
        StringBuffer sb = new StringBuffer();
        sb.append(" SELECT AHC.ID_,AHC.TYPE_,AHC.TIME_,AHC.USER_ID_,AHC.PROC_INST_ID_,AHC.ACTION_,AHC.MESSAGE_,AHC.TASK_ID_,AHT.TASK_DEF_KEY_,AHT.NAME_ FROM ");
        sb.append(" ( ");
        sb.append(" SELECT AHC.ID_,AHC.TYPE_,AHC.TIME_,AHC.USER_ID_,AHC.PROC_INST_ID_,AHC.ACTION_,AHC.MESSAGE_,AHC.TASK_ID_ FROM ");
        sb.append(" ACT_HI_COMMENT AHC,ACT_RU_EXECUTION ARE ");
        sb.append(" WHERE ");
        sb.append(" AHC.PROC_INST_ID_ = ARE.PROC_INST_ID_ ");
        sb.append(" AND ARE.BUSINESS_KEY_ = ? ");
        sb.append(" AND INSTR (PROC_DEF_ID_,?) = 1 ");
        sb.append(" UNION ");
        sb.append(" SELECT AHC.ID_,AHC.TYPE_,AHC.TIME_,AHC.USER_ID_,AHC.PROC_INST_ID_,AHC.ACTION_,AHC.MESSAGE_,AHC.TASK_ID_  FROM ");
        sb.append(" ACT_HI_COMMENT AHC,ACT_HI_PROCINST AHP ");
        sb.append(" WHERE ");
        sb.append(" AHC.PROC_INST_ID_ = AHP.PROC_INST_ID_ ");
        sb.append(" AND AHP.BUSINESS_KEY_ = ? ");
        sb.append(" AND INSTR (PROC_DEF_ID_,?) = 1 ");
        sb.append(" ) AHC ");
        sb.append(" LEFT JOIN ACT_HI_TASKINST AHT ON AHC.TASK_ID_ = AHT.ID_ ");
        sb.append(" WHERE ");
        // Matches one concrete task instance by its id instead of a task definition key, so
        // repeated runs of the same task step are told apart.
        sb.append(" AHT.ID_ = ? ");
        sb.append(" AND AHC.USER_ID_ = ? ");
        sb.append(" ORDER BY AHC.TIME_ DESC,AHC.TYPE_ DESC");
        // The taskId and userId values bind to the fifth and sixth placeholders in that order.
        SQLHelper helper = new SQLHelper(sb.toString(), new Object[]{businessKey,workKey + ":",businessKey,workKey + ":",taskId,userId});
        List list = helper.querySql();
        if(list!=null&&list.size()>0){
            return (Map) list.get(0);
        }
        return null;
    }
}
