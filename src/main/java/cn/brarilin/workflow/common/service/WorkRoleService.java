/*
 * Declares user lookups by corpId and roleCode, returning either string lists or maps, plus
 * queries and changes to ActRole records together with their ActRoleRule arrays.
 */
package cn.brarilin.workflow.common.service;

import cn.brarilin.workflow.activimpl.entity.ActRole;
import cn.brarilin.workflow.activimpl.entity.ActRoleRule;

import java.util.List;
import java.util.Map;

/**
 * 指定审批人服务接口，如果存在与业务系统耦合，可以各业务线改写实现类，具体操作为业务，判断扩展后使用
 */
public interface WorkRoleService {
	List<String> queryUser(String corpId, String roleCode, Map variables);

	List<Map> queryUserForNextUser(String corpId, String roleCode, Map variables);

	List<Map> queryRoleStaffByCorpId(String roleCode, String corpId);

	List<Map> queryActivitiRole();

	List<Map> queryActivitiRole(String name);

	/**
	 * Add and update both take the role and its full rule array in one call.
	 */
	void addActivitiRole(ActRole role, ActRoleRule[] roleRules);

	/**
	 * Takes roles and userCodes as single strings rather than arrays or lists.
	 */
	void delActivitiRole(String roles, String userCodes);

	List<Map> queryActRoleByCode(String role_code);

	List<Map> queryActRoleRuleByCode(String role_code);

	ActRole queryActRoleById(String roleId);

	void updateActivitiRole(ActRole role, ActRoleRule[] roleRules);
}
