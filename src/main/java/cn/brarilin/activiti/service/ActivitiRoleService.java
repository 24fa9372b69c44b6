/*
 * Contract for workflow roles. It resolves the users who hold a role code within a corporation,
 * optionally using process variables, and maintains roles with their rule arrays through add,
 * update, delete and lookups by code, id or corporation.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.activiti.entity.ActRole;
import cn.brarilin.activiti.entity.ActRoleRule;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface ActivitiRoleService {

	List<String> queryUser(String corpOrgId, String roleCode, Map variables);

	List<Map> queryUserForNextUser(String corpOrgId, String roleCode, Map variables);

	List<Map> queryRoleStaffByCorpId(String corpOrgId, String gwdjrange);

	List<Map> queryActivitiRole();

	List<Map> queryActivitiRole(String corpOrgId);

	void addActivitiRole(ActRole actRole, ActRoleRule[] actRoleRules);

	void delActivitiRole(String param, String corpOrgId);

	List<Map> queryActRoleByCode(String roleCode);

	List<Map> queryActRoleRuleByCode(String roleCode);

	ActRole queryActRoleById(String roleId);

	void updateActivitiRole(ActRole actRole, ActRoleRule[] actRoleRules);

}
