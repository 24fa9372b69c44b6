/*
 * Extends the engine's TaskEntity so that one object carries a task's own fields plus extra query
 * columns: business key, process key, end time, run state and two sub-task counts. The extra
 * fields are plain properties and are not tied to any engine state.
 */
package cn.brarilin.workflow.activimpl.param;

import java.util.Date;

import org.activiti.engine.impl.persistence.entity.TaskEntity;

/**
 * @Description: 任务查询结果：任务的字段，加上业务key、流程key、结束时间、运行状态和加签子任务数
 */
public class TaskParam extends TaskEntity {

    /**
     * TaskEntity is Serializable, so this subclass declares its own version id.
     */
    private static final long serialVersionUID = 1L;

    private String businessKey;

    private String workKey;

    private Date endTime;

    /**
     * ruState and the two counts are primitive ints, so when not set they read as 0 rather than
     * null.
     */
    private int ruState;

    private int subTaskInprocessCount;

    private int subTaskCompletedCount;

    public String getBusinessKey() {
        return businessKey;
    }

    public void setBusinessKey(String businessKey) {
        this.businessKey = businessKey;
    }

    public String getWorkKey() {
        return workKey;
    }

    public void setWorkKey(String workKey) {
        this.workKey = workKey;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getRuState() {
        return ruState;
    }

    public void setRuState(int ruState) {
        this.ruState = ruState;
    }

    public int getSubTaskInprocessCount() {
        return subTaskInprocessCount;
    }

    public void setSubTaskInprocessCount(int subTaskInprocessCount) {
        this.subTaskInprocessCount = subTaskInprocessCount;
    }

    public int getSubTaskCompletedCount() {
        return subTaskCompletedCount;
    }

    public void setSubTaskCompletedCount(int subTaskCompletedCount) {
        this.subTaskCompletedCount = subTaskCompletedCount;
    }

}
