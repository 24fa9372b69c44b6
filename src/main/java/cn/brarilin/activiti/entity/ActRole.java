/*
 * JPA entity mapped to the ACT_ROLE table that holds one role's descriptive strings, its update
 * stamp and an organisation id. Each field is reached only through a plain getter and setter with
 * no validation or defaulting, so every value starts null and keeps exactly what the caller
 * stored.
 */
package cn.brarilin.activiti.entity;

import cn.brarilin.system.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="ACT_ROLE")
public class ActRole extends BaseEntity{
	/**
	 * ActRoleRule has a field of the same name, but no JPA relation links the two entities, so
	 * pairing rules with a role comes down to comparing these strings.
	 */
	private String ROLE_CODE;
	private String ROLE_NAME;
	private String ROLE_DESC;
	private String ROLE_TYPE;
	private String IS_MODIFY;		
	/**
	 * Nothing in this class refreshes this or UPDATEUSER, so code that edits a role has to set
	 * both itself.
	 */
	private Date UPDATETIME;
	private String UPDATEUSER;
	private String STATE;
	private String FILTER_CLASS;
	private String CORP_ORG_ID;
	
	public String getCORP_ORG_ID() {
		return CORP_ORG_ID;
	}
	
	public void setCORP_ORG_ID(String cORP_ORG_ID) {
		CORP_ORG_ID = cORP_ORG_ID;
	}

	/*----------Getter And Setter.---------*/
	public String getROLE_CODE() {
		return ROLE_CODE;
	}
	public void setROLE_CODE(String rOLE_CODE) {
		ROLE_CODE = rOLE_CODE;
	}
	public String getROLE_NAME() {
		return ROLE_NAME;
	}
	public void setROLE_NAME(String rOLE_NAME) {
		ROLE_NAME = rOLE_NAME;
	}
	public String getROLE_DESC() {
		return ROLE_DESC;
	}
	public void setROLE_DESC(String rOLE_DESC) {
		ROLE_DESC = rOLE_DESC;
	}
	public String getROLE_TYPE() {
		return ROLE_TYPE;
	}
	public void setROLE_TYPE(String rOLE_TYPE) {
		ROLE_TYPE = rOLE_TYPE;
	}
	public String getIS_MODIFY() {
		return IS_MODIFY;
	}
	public void setIS_MODIFY(String iS_MODIFY) {
		IS_MODIFY = iS_MODIFY;
	}
	
	public String getUPDATEUSER() {
		return UPDATEUSER;
	}
	public void setUPDATEUSER(String uPDATEUSER) {
		UPDATEUSER = uPDATEUSER;
	}
	public Date getUPDATETIME() {
		return UPDATETIME;
	}
	public void setUPDATETIME(Date uPDATETIME) {
		UPDATETIME = uPDATETIME;
	}
	public String getSTATE() {
		return STATE;
	}
	public void setSTATE(String sTATE) {
		STATE = sTATE;
	}

	public String getFILTER_CLASS() {
		return FILTER_CLASS;
	}

	public void setFILTER_CLASS(String fILTER_CLASS) {
		FILTER_CLASS = fILTER_CLASS;
	}

}
