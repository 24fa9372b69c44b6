/*
 * JPA entity for the ACT_BUSINESS_VARIABLE table, one row per named variable text tied to an
 * execution, process instance, task, business key, work key and organisation. HisBusVariable
 * declares the same fields against ACT_HI_BUSVARI, and neither class has a method converting one
 * to the other, so moving a row between them means copying each field by hand.
 */
package cn.brarilin.activiti.entity;

import cn.brarilin.system.entity.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 业务流程变量处理。（执行态流程变量存储表）
 *
 */
@Entity
@Table(name = "ACT_BUSINESS_VARIABLE")
public class BusinessVariable extends BaseEntity {

    private String  NAME;
    private String  EXECUTION_ID;
    private String  PROC_INST_ID;
    private String  TASK_ID;
    /**
     * The value is held as a single String, so a non-text variable has to be turned into text
     * before it is stored and parsed back when read.
     */
    private String  TEXT;
    private String BUSINESS_KEY;
    private String WORK_KEY;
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
    public String getTEXT() {
        return TEXT;
    }
    public void setTEXT(String tEXT) {
        TEXT = tEXT;
    }
   
}
