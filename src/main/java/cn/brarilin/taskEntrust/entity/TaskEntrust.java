/*
 * Maps one row of ACT_TASK_ENTRUST: a user hands tasks of one type to another user for a period,
 * with creation details. The field names double as the column names in the DAO's conditions and as
 * the keys of the row maps the controller reads, such as END_TIME.
 */
package cn.brarilin.taskEntrust.entity;

import cn.brarilin.system.entity.BaseEntity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ACT_TASK_ENTRUST")
public class TaskEntrust extends BaseEntity implements Serializable {

	/**
	 * The delegating user; the controller sets it from the session on create.
	 */
	private String SOURCE_USER;
	/**
	 * The user who receives the tasks; queryHandleUser returns this.
	 */
	private String HANDLE_USER;
	private String TYPE;
	private Date BEGIN_TIME;
	/**
	 * Marks when the delegation ends; every DAO time filter and the controller's STATUS flag work
	 * on it.
	 */
	private Date END_TIME;

	private Date CREATE_TIME;
	private String CREATER;
	/**
	 * Filled from the session's current organisation on create.
	 */
	private String CORP_ORG_ID;

	public String getCORP_ORG_ID() {
		return CORP_ORG_ID;
	}

	public void setCORP_ORG_ID(String cORP_ORG_ID) {
		CORP_ORG_ID = cORP_ORG_ID;
	}

	public String getSOURCE_USER() {
		return SOURCE_USER;
	}

	public void setSOURCE_USER(String sOURCE_USER) {
		SOURCE_USER = sOURCE_USER;
	}

	public String getHANDLE_USER() {
		return HANDLE_USER;
	}

	public void setHANDLE_USER(String hANDLE_USER) {
		HANDLE_USER = hANDLE_USER;
	}

	public String getTYPE() {
		return TYPE;
	}

	public void setTYPE(String tYPE) {
		TYPE = tYPE;
	}

	public Date getBEGIN_TIME() {
		return BEGIN_TIME;
	}

	public void setBEGIN_TIME(Date bEGIN_TIME) {
		BEGIN_TIME = bEGIN_TIME;
	}

	public Date getEND_TIME() {
		return END_TIME;
	}

	public void setEND_TIME(Date eND_TIME) {
		END_TIME = eND_TIME;
	}

	public Date getCREATE_TIME() {
		return CREATE_TIME;
	}

	public void setCREATE_TIME(Date cREATE_TIME) {
		CREATE_TIME = cREATE_TIME;
	}

	public String getCREATER() {
		return CREATER;
	}

	public void setCREATER(String cREATER) {
		CREATER = cREATER;
	}

}
