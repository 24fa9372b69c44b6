/*
 * Extends BaseDao with two operations keyed by a role code: one deletes the code's rules and one
 * lists them as raw maps.
 */
package cn.brarilin.activiti.dao;

import cn.brarilin.system.dao.BaseDao;

import java.util.List;
import java.util.Map;

/**
 * 角色规则；由 WorkRoleRuleDaoImpl 实现
 */
public interface ActivitiRoleRuleDao extends BaseDao {

    void delActivitiRoleRule(String roleCode);

    List<Map> getActRoleRuleByCode(String roleCode);

}
