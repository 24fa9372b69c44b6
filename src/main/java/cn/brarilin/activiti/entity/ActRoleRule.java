/*
 * JPA entity mapped to the ACT_ROLE_RULE table, storing a value string and a parameter string
 * against a role code and an organisation id through plain getters and setters.
 */
package cn.brarilin.activiti.entity;

import cn.brarilin.system.entity.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="ACT_ROLE_RULE")
public class ActRoleRule extends BaseEntity{
	
	/**
	 * Matches an ActRole only by equal code text; nothing here checks that a role with this code
	 * exists.
	 */
	private String ROLE_CODE;
	private String ROLE_VALUE;
	private String ROLE_PARAM;
	private String CORP_ORG_ID;
	
	public String getCORP_ORG_ID() {
		return CORP_ORG_ID;
	}
	
	public void setCORP_ORG_ID(String cORP_ORG_ID) {
		CORP_ORG_ID = cORP_ORG_ID;
	}

	/** -------Getter Setter.------- **/
	public String getROLE_CODE() {
		return ROLE_CODE;
	}

	public void setROLE_CODE(String rOLE_CODE) {
		ROLE_CODE = rOLE_CODE;
	}

	public String getROLE_VALUE() {
		return ROLE_VALUE;
	}

	public void setROLE_VALUE(String rOLE_VALUE) {
		ROLE_VALUE = rOLE_VALUE;
	}

	public String getROLE_PARAM() {
		return ROLE_PARAM;
	}

	public void setROLE_PARAM(String rOLE_PARAM) {
		ROLE_PARAM = rOLE_PARAM;
	}

}
