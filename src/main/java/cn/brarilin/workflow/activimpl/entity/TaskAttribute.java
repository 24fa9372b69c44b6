/*
 * JPA entity mapped to table ACT_TASK_ATTRIBUTE that tags a task definition key within a process
 * with an action kind and a state, scoped to an organization id. All fields are plain Strings with
 * unchecked getter and setter pairs.
 */
package cn.brarilin.workflow.activimpl.entity;

import cn.brarilin.system.entity.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 业务流程属性。
 */
@Entity
@Table(name = "ACT_TASK_ATTRIBUTE")
public class TaskAttribute extends BaseEntity {

	/**
	 * Serialization version; it equals the one in CustomSubTaskAttribute and must stay fixed for
	 * stored instances to load.
	 */
	private static final long serialVersionUID = -9031193991868269589L;

	/**
	 * 流程id。
	 */
	private String PROCESS_ID; 
	
	/**
	 * 流程任务key。
	 */
	private String TAKS_DEF_KEY; 
	
	/**
	 * 任务属性信息。APPLY、AUDIT、ADDSIGN、LIMIT_APPROVER
	 */
	private String ACTION;

	/**
	 * 状态。
	 */
	private String STATE;
	
	/**
	 * 组织机构。
	 */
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

	/**
	 * ACTION accepts any String; the listed action names are not enforced here.
	 */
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
