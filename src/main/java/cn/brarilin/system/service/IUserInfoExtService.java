package cn.brarilin.system.service;

import java.util.List;
import java.util.Map;

/**
 * Org units and staff of the platform tables HR_ORG_UNIT and HR_STAFF_INFO. Rows are Maps with
 * upper-case column names and String values.
 */
public interface IUserInfoExtService {

    /** The org units with these ids (ID, NAME, UNIT_CODE, CHARGE_MAN, FATHER_ORG_ID); never null. */
    List queryOrgUnitById(String[] orgUnitIds);

    /**
     * The staff row (ID, NAME, MOBILE, MAIL, ORG_UNIT_ID, CORP_ORG_ID) plus the UNIT_CODE of the
     * staff's org unit; null if there is no such staff.
     */
    Map queryStaffInfoByUserId(String userId);

}
