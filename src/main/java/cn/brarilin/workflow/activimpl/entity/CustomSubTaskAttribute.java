/*
 * JPA entity mapped to table ACT_SUBTASK_ATTRIBUTE that records, for one sub-task, the ids tying
 * it to its process instance, execution, process definition, task definition key, business record,
 * tenant, organization and parent task. All fields are Strings reached through unchecked getter
 * and setter pairs, so links between rows hold only through matching id values, not object
 * references.
 */
package cn.brarilin.workflow.activimpl.entity;

import cn.brarilin.system.entity.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 子任务属性表。
 */
@Entity
@Table(name = "ACT_SUBTASK_ATTRIBUTE")
public class CustomSubTaskAttribute extends BaseEntity
{
	/**
	 * Serialization version; TaskAttribute declares the same number, and altering it breaks
	 * loading of previously serialized instances.
	 */
	private static final long serialVersionUID = -9031193991868269589L;
	
	/**
	 * 子任务id。
	 */
	private String TASK_ID;			
	
	/**
	 * 流程id。
	 */
	private String PROC_INST_ID;	
	
	/**
	 * 转为handler实例id。
	 */
	private String EXECUTION_ID;	
	
	/**
	 * 业务id。
	 */
	private String BUSINESS_ID;    
	
	/**
	 * 流程定义id。
	 */
	private String PROC_DEF_ID;	 
	
	/**
	 * 任务定义id。
	 */
	private String TASK_DEF_KEY;		
	
	/**
	 * 类型=流程任务、子任务。
	 */
	private String CATEGORY;	   

	/**
	 * 任务类型。
	 */
	private String TASK_TYPE;		
	
	/**
	 * 流程引擎标识(系统标识)。
	 */
	private String TENANT_ID;
	
	/**
	 * 组织机构。
	 */
	private String CORP_ORG_ID;

	/**
	 * 父任务id。
	 */
	private String PARENT_TASK_ID;
	
	public String getTASK_ID() {
		return TASK_ID;
	}

	public void setTASK_ID(String tASK_ID) {
		TASK_ID = tASK_ID;
	}

	public String getPROC_INST_ID() {
		return PROC_INST_ID;
	}

	public void setPROC_INST_ID(String pROC_INST_ID) {
		PROC_INST_ID = pROC_INST_ID;
	}

	public String getEXECUTION_ID() {
		return EXECUTION_ID;
	}

	public void setEXECUTION_ID(String eXECUTION_ID) {
		EXECUTION_ID = eXECUTION_ID;
	}
	
	public String getPROC_DEF_ID() {
		return PROC_DEF_ID;
	}

	public void setPROC_DEF_ID(String pROC_DEF_ID) {
		PROC_DEF_ID = pROC_DEF_ID;
	}

	/**
	 * CATEGORY separates process tasks from sub-tasks only by convention; as a plain String it
	 * accepts any value.
	 */
	public String getCATEGORY() {
		return CATEGORY;
	}

	public void setCATEGORY(String cATEGORY) {
		CATEGORY = cATEGORY;
	}

	public String getTASK_TYPE() {
		return TASK_TYPE;
	}

	public void setTASK_TYPE(String tASK_TYPE) {
		TASK_TYPE = tASK_TYPE;
	}
	
    public String getCORP_ORG_ID() {
        return CORP_ORG_ID;
    }

    public void setCORP_ORG_ID(String cORP_ORG_ID) {
        CORP_ORG_ID = cORP_ORG_ID;
    }

	/**
	 * A null or unknown PARENT_TASK_ID is stored unchanged; nothing here checks that the parent
	 * task exists.
	 */
	public String getPARENT_TASK_ID() {
		return PARENT_TASK_ID;
	}

	public void setPARENT_TASK_ID(String pARENT_TASK_ID) {
		PARENT_TASK_ID = pARENT_TASK_ID;
	}

	public String getTASK_DEF_KEY() {
		return TASK_DEF_KEY;
	}

	public void setTASK_DEF_KEY(String tASK_DEF_KEY) {
		TASK_DEF_KEY = tASK_DEF_KEY;
	}

    public String getTENANT_ID() {
        return TENANT_ID;
    }

    public void setTENANT_ID(String tENANT_ID) {
        TENANT_ID = tENANT_ID;
    }

	public String getBUSINESS_ID() {
		return BUSINESS_ID;
	}

	public void setBUSINESS_ID(String bUSINESS_ID) {
		BUSINESS_ID = bUSINESS_ID;
	}
}
