/*
 * JPA entity mapped to table ACT_HI_BUSVARI that holds one named business variable: its text value
 * plus the execution, process instance, task, business key, work key and organization it belongs
 * to. It declares the same column fields as WorkBusinessVariable, which maps to
 * ACT_BUSINESS_VARIABLE. Every field goes through an unchecked getter and setter.
 */
package cn.brarilin.workflow.activimpl.entity;

import cn.brarilin.system.entity.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ACT_HI_BUSVARI")
public class HisBusVariable extends BaseEntity {

	/**
	 * Serialization version; keep it fixed so that stored serialized instances still load.
	 */
	private static final long serialVersionUID = 5567175422067182793L;

	//事件名
	private String NAME;
	
	//执行编号
	private String EXECUTION_ID;
	
	//流程实例编号
	private String PROC_INST_ID;
	
	//任务表id
	private String TASK_ID;
	
	//变量值
	private String TEXT;
	
	//业务键，代表对应哪个业务
	private String BUSINESS_KEY;
	
	//该任务唯一标识key值，在REST API对应TaskId关键字
	private String WORK_KEY;
	
	//组织机构，与组织机构映射
   private String CORP_ORG_ID;

    public String getCORP_ORG_ID() {
        return CORP_ORG_ID;
    }

    public void setCORP_ORG_ID(String cORP_ORG_ID) {
        CORP_ORG_ID = cORP_ORG_ID;
    }

    public String getBUSINESS_KEY() {
		return BUSINESS_KEY;
	}

	public void setBUSINESS_KEY(String bUSINESS_KEY) {
		BUSINESS_KEY = bUSINESS_KEY;
	}

	public String getWORK_KEY() {
		return WORK_KEY;
	}

	public void setWORK_KEY(String wORK_KEY) {
		WORK_KEY = wORK_KEY;
	}

	

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getEXECUTION_ID() {
		return EXECUTION_ID;
	}

	public void setEXECUTION_ID(String eXECUTION_ID) {
		EXECUTION_ID = eXECUTION_ID;
	}

	public String getPROC_INST_ID() {
		return PROC_INST_ID;
	}

	public void setPROC_INST_ID(String pROC_INST_ID) {
		PROC_INST_ID = pROC_INST_ID;
	}

	public String getTASK_ID() {
		return TASK_ID;
	}

	public void setTASK_ID(String tASK_ID) {
		TASK_ID = tASK_ID;
	}

	/**
	 * TEXT is a single String, so any non-text value must be turned into text by the caller before
	 * it is set.
	 */
	public String getTEXT() {
		return TEXT;
	}

	public void setTEXT(String tEXT) {
		TEXT = tEXT;
	}

}
