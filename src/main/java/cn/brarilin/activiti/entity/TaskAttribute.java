/*
 * JPA entity for ACT_TASK_ATTRIBUTE that attaches an action string and a state to a task
 * definition key within a process id and organisation, with plain accessors only.
 */
package cn.brarilin.activiti.entity;

import cn.brarilin.system.entity.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 *  流程任务属性设置
 */
@Entity
@Table(name = "ACT_TASK_ATTRIBUTE")
public class TaskAttribute extends BaseEntity{
	private String PROCESS_ID;
    private String TAKS_DEF_KEY;
    /**
     * ACTION and STATE are free-form strings; this class does not restrict them to any set of
     * allowed values.
     */
    private String ACTION;
    private String STATE;       
    private String CORP_ORG_ID;
    
    public String getCORP_ORG_ID() {
		return CORP_ORG_ID;
	}
	public void setCORP_ORG_ID(String cORP_ORG_ID) {
		CORP_ORG_ID = cORP_ORG_ID;
	}
	public String getPROCESS_ID() {
		return PROCESS_ID;
	}
	public void setPROCESS_ID(String pROCESS_ID) {
		PROCESS_ID = pROCESS_ID;
	}
	public String getTAKS_DEF_KEY() {
		return TAKS_DEF_KEY;
	}
	public void setTAKS_DEF_KEY(String tAKS_DEF_KEY) {
		TAKS_DEF_KEY = tAKS_DEF_KEY;
	}
	public String getACTION() {
		return ACTION;
	}
	public void setACTION(String aCTION) {
		ACTION = aCTION;
	}
	public String getSTATE() {
		return STATE;
	}
	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}    
	
}
