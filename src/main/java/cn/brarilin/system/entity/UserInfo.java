package cn.brarilin.system.entity;

import java.io.Serializable;

/**
 * The signed-in user, as kept in the HTTP session: a staff member of HR_STAFF_INFO with his org
 * unit, corporation and the code of his org unit.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String name;
    private final String orgUnitId;
    private final String corpOrgId;
    private final String unitCode;

    public UserInfo(String id, String name, String orgUnitId, String corpOrgId, String unitCode) {
        this.id = id;
        this.name = name;
        this.orgUnitId = orgUnitId;
        this.corpOrgId = corpOrgId;
        this.unitCode = unitCode;
    }

    public String getID() {
        return id;
    }

    public String getNAME() {
        return name;
    }

    public String getORG_UNIT_ID() {
        return orgUnitId;
    }

    public String getCORP_ORG_ID() {
        return corpOrgId;
    }

    public String getUNIT_CODE() {
        return unitCode;
    }

}
