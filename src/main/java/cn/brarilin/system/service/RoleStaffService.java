package cn.brarilin.system.service;

import java.util.List;
import java.util.Map;

/**
 * Who holds a platform role (SYSTEM_ROLE_STAFF).
 */
public interface RoleStaffService {

    /** Rows (ID, ROLE_ID, STAFF_ID, CORP_ORG_ID) of the role within the corporation; never null. */
    List<Map> queryStaffByRoleIdAndOrgId(String roleId, String corpOrgId);

}
