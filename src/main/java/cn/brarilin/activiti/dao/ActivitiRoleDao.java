/*
 * Extends BaseDao with role operations. Most return rows as raw maps, filtered by role id with
 * corporate id, by corporate id or by role code. One returns an ActRole entity by id, and one
 * deletes by id.
 */
package cn.brarilin.activiti.dao;

import cn.brarilin.activiti.entity.ActRole;
import cn.brarilin.system.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 工作流角色（旧版，实体为 cn.brarilin.activiti.entity.ActRole）
 */
public interface ActivitiRoleDao extends BaseDao {

    List<Map> queryRoleStaffByCorpId(String roleId, String corpOrgId);

    List<Map> queryActivitiRole();

    /**
     * The same query as the overload above, narrowed by a corporate id.
     */
    List<Map> queryActivitiRole(String corpId);

    List<Map> getActRoleByCode(String roleCode);

    ActRole queryActRoleById(String roleId);

    void delActRoleById(String id);

}
