/*
 * JPA entity mapped to ACT_SYSTEM_NOTICE. It holds one notice for one staff member: type, name,
 * link, title, business and work keys, creation time and corporate organisation id, with plain
 * getters and setters. DBHelper treats each non-static, fully upper-case field as a column,
 * searching superclasses too. When rows are written through it, these names are therefore the
 * column names, and BaseEntity's upper-case fields join them.
 */
package cn.brarilin.activitiNotice.entity;

import cn.brarilin.system.entity.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * 系统待办通知：发给一个人员的一条待办
 */
@Entity
@Table(name = "ACT_SYSTEM_NOTICE")
public class SystemNotice extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Each field name must stay fully upper case, because DBHelper skips any field with a
     * lower-case letter; a renamed field would drop out of inserts, updates and row mapping.
     */
    private String TYPE;
    private String NAME;
    private String URL;
    private String STAFF_ID;
    private String TITLE;
    private String BUSINESSKEY;
    private String WORKKEY;
    /**
     * When DBHelper fills this field from a row, it copies the driver's date into a new
     * java.util.Date.
     */
    private Date CREATE_TIME;
    private String CORP_ORG_ID;

    public String getTYPE() {
        return TYPE;
    }

    public void setTYPE(String tYPE) {
        TYPE = tYPE;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String nAME) {
        NAME = nAME;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String uRL) {
        URL = uRL;
    }

    public String getSTAFF_ID() {
        return STAFF_ID;
    }

    public void setSTAFF_ID(String sTAFF_ID) {
        STAFF_ID = sTAFF_ID;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String tITLE) {
        TITLE = tITLE;
    }

    public String getBUSINESSKEY() {
        return BUSINESSKEY;
    }

    public void setBUSINESSKEY(String bUSINESSKEY) {
        BUSINESSKEY = bUSINESSKEY;
    }

    public String getWORKKEY() {
        return WORKKEY;
    }

    public void setWORKKEY(String wORKKEY) {
        WORKKEY = wORKKEY;
    }

    public Date getCREATE_TIME() {
        return CREATE_TIME;
    }

    public void setCREATE_TIME(Date cREATE_TIME) {
        CREATE_TIME = cREATE_TIME;
    }

    public String getCORP_ORG_ID() {
        return CORP_ORG_ID;
    }

    public void setCORP_ORG_ID(String cORP_ORG_ID) {
        CORP_ORG_ID = cORP_ORG_ID;
    }

}
