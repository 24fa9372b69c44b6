/*
 * JPA entity mapped to table ACT_ROLE that describes one workflow role: its code, name,
 * description, type, whether it may be modified, last update time and user, state, filter class
 * and organization. Every column field is reached only through a plain getter and setter with no
 * checks, so values, null included, are stored exactly as passed in. ActRoleRule declares a
 * ROLE_CODE field of the same name.
 */
package cn.brarilin.workflow.activimpl.entity;

import cn.brarilin.system.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "ACT_ROLE")
public class ActRole extends BaseEntity{
	
	/**
	 * Fixed serialization version; changing it makes previously serialized ActRole instances fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 352191017637212319L;
	
    //角色id
    private String ROLE_CODE;
    //角色名称
    private String ROLE_NAME;
    //角色描述
    private String ROLE_DESC;
    //角色类型，c-code，r-role，p-parameter
    private String ROLE_TYPE;
    //是否可被修改
    private String IS_MODIFY;
    //修改日期
    private Date UPDATETIME;
    //修改人
    private String	 UPDATEUSER;
    //状态
    private String	 STATE;
    //应用适配器process-filter   空：不过滤
    private String FILTER_CLASS;
    
    //组织机构，与组织机构映射
    private String CORP_ORG_ID;

    
    public String getCORP_ORG_ID() {
        return CORP_ORG_ID;
    }

    /**
     * The parameter differs from the field only in letter case, which is why the assignment needs
     * no this prefix; every setter in this class follows the same pattern.
     */
    public void setCORP_ORG_ID(String cORP_ORG_ID) {
        CORP_ORG_ID = cORP_ORG_ID;
    }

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

    /**
     * The getter returns the stored Date instance itself, so mutating the returned object also
     * changes this entity.
     */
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
