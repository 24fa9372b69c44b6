package cn.brarilin.system.service;

import cn.brarilin.system.common.CacheTranslate;
import cn.brarilin.system.entity.UserInfo;
import cn.brarilin.system.web.ServletUtil;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The workflow engine's view of users and org units: the user signed in to the request's session
 * (user {@value #DEFAULT_USER} when nobody is) and the platform tables. A user's org is his
 * corporation (CORP_ORG_ID); without one it is the system-wide {@value #SYSTEM_ORG}.
 */
@Service
public class UserAndOrgServiceImpl implements UserAndOrgDependentService {

    static final String DEFAULT_USER = "1";
    static final String SYSTEM_ORG = "-1";

    @Autowired
    private IUserInfoExtService userInfoExtService;

    @Override
    public String getCurrentUserId(HttpServletRequest request) {
        UserInfo user = ServletUtil.getSessionUser(request);
        return user == null ? DEFAULT_USER : user.getID();
    }

    @Override
    public String getCurrentOrgId(HttpServletRequest request) {
        UserInfo user = ServletUtil.getSessionUser(request);
        if (user == null) {
            return getUserOrgIDById(DEFAULT_USER);
        }
        return user.getCORP_ORG_ID() == null ? SYSTEM_ORG : user.getCORP_ORG_ID();
    }

    /** The org unit's name; null if there is none with that id. */
    @Override
    public String getOrgNameById(String orgId) {
        Map unit = orgUnit(orgId);
        return unit == null ? null : (String) unit.get("NAME");
    }

    @Override
    public String getUserShowNameById(String userId) {
        return CacheTranslate.getTranslateCache("HR_STAFF_INFO", userId);
    }

    @Override
    public String getUserOrgIDById(String userId) {
        Map staff = userInfoExtService.queryStaffInfoByUserId(userId);
        String corpOrgId = staff == null ? null : (String) staff.get("CORP_ORG_ID");
        return corpOrgId == null ? SYSTEM_ORG : corpOrgId;
    }

    /** The person in charge (CHARGE_MAN) of the org unit, if it has one. */
    @Override
    public List<String> getChuAllZSZBStaff(String orgId) {
        List<String> staff = new ArrayList<String>();
        Map unit = orgUnit(orgId);
        if (unit != null && unit.get("CHARGE_MAN") != null) {
            staff.add((String) unit.get("CHARGE_MAN"));
        }
        return staff;
    }

    /**
     * USER_ID, USER_NAME, MOBILE, MAIL, ORG_UNIT_ID, CORP_ORG_ID, departmentName (the name of his
     * org unit) and departmentSecondName (the name of that unit's parent); empty for an unknown user.
     */
    @Override
    public Map<String, String> getUserInfoByUserId(String userId) {
        Map<String, String> info = new HashMap<String, String>();
        Map staff = userInfoExtService.queryStaffInfoByUserId(userId);
        if (staff == null) {
            return info;
        }
        info.put("USER_ID", (String) staff.get("ID"));
        info.put("USER_NAME", (String) staff.get("NAME"));
        for (String column : new String[]{"MOBILE", "MAIL", "ORG_UNIT_ID", "CORP_ORG_ID"}) {
            info.put(column, (String) staff.get(column));
        }
        Map unit = orgUnit((String) staff.get("ORG_UNIT_ID"));
        if (unit != null) {
            info.put("departmentName", (String) unit.get("NAME"));
            info.put("departmentSecondName", getOrgNameById((String) unit.get("FATHER_ORG_ID")));
        }
        return info;
    }

    /** {@link #getUserInfoByUserId} of each known user, in the order given. */
    @Override
    public List<Map> getUserInfoByUserIdList(List<String> userIdList) {
        List<Map> users = new ArrayList<Map>();
        for (String userId : userIdList) {
            Map<String, String> info = getUserInfoByUserId(userId);
            if (!info.isEmpty()) {
                users.add(info);
            }
        }
        return users;
    }

    private Map orgUnit(String orgId) {
        List units = orgId == null ? null : userInfoExtService.queryOrgUnitById(new String[]{orgId});
        return units == null || units.isEmpty() ? null : (Map) units.get(0);
    }

}
