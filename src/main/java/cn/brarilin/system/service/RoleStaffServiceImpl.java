/*
 * Finds the role holders of one corporation with a single parameterized query on
 * SYSTEM_ROLE_STAFF.
 */
package cn.brarilin.system.service;

import cn.brarilin.system.common.SQLHelper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * {@link RoleStaffService} over SYSTEM_ROLE_STAFF.
 */
@Service
public class RoleStaffServiceImpl implements RoleStaffService {

    @Override
    public List<Map> queryStaffByRoleIdAndOrgId(String roleId, String corpOrgId) {
        // Parameters bind in order, roleId then corpOrgId; holders in other corporations are not
        // returned.
        return new SQLHelper("SELECT ID, ROLE_ID, STAFF_ID, CORP_ORG_ID FROM SYSTEM_ROLE_STAFF"
                + " WHERE ROLE_ID = ? AND CORP_ORG_ID = ?", roleId, corpOrgId).querySql();
    }

}
