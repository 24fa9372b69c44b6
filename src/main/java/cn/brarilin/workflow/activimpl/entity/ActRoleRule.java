/*
 * JPA entity mapped to table ACT_ROLE_RULE, where each row links a role code to a value and a
 * one-letter parameter kind, tagged with an organization id. All fields are plain Strings behind
 * getter and setter pairs with no validation.
 */
package cn.brarilin.workflow.activimpl.entity;

import cn.brarilin.system.entity.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ACT_ROLE_RULE")
public class ActRoleRule extends BaseEntity{
	
	/**
	 * Serialization version; it must stay unchanged for existing serialized rules to load.
	 */
	private static final long serialVersionUID = -7807118819069749945L;
	
    //角色id，对应的多个取值方式，一个主表（小角色table），附带多个子表（大角色各个表）
    private String ROLE_CODE;
	//用户标识
    private String ROLE_VALUE;
    //参数 类型为  1. 字典表值：p，2. 自定义值：c，3. 变量：r，4. sql：s，5. function：f
    private String ROLE_PARAM;
    
    //组织机构，与组织机构映射
    private String CORP_ORG_ID;

    public String getCORP_ORG_ID() {
        return CORP_ORG_ID;
    }

    public void setCORP_ORG_ID(String cORP_ORG_ID) {
        CORP_ORG_ID = cORP_ORG_ID;
    }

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

    /**
     * Returns the kind code exactly as stored; no mapping from the letter to a lookup strategy
     * happens in this class.
     */
    public String getROLE_PARAM() {
        return ROLE_PARAM;
    }

    public void setROLE_PARAM(String rOLE_PARAM) {
        ROLE_PARAM = rOLE_PARAM;
    }
}
