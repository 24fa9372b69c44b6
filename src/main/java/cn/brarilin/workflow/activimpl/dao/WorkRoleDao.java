/*
 * Declares role and organisation lookups on top of BaseDao: the office holders and administrators
 * of an organisation unit or the unit above it, the staff holding a role code within a unit, and
 * the roles stored as ActRole records, which can be added, fetched by id or code, and deleted.
 * Lookups return rows as maps except queryFatherOrgUnitId and queryActRoleById.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.dao.BaseDao;
import cn.brarilin.workflow.activimpl.entity.ActRole;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 描述：角色操作接口定义
 */
@Service
public interface WorkRoleDao extends BaseDao {

	List<Map> queryDeptAdmin(String orgUnitId);
	String queryFatherOrgUnitId(String orgUnitId);
	List<Map> querySuperDeptAdmin(String orgUnitId);
	List<Map> querySuperDeptAdminUp(String orgUnitId);

	List<Map> queryDirector(String orgUnitId);

	List<Map> queryDeputyDirector(String orgUnitId);

	List<Map> queryPresident(String orgUnitId);
	List<Map> queryVicePresident(String orgUnitId);
	List<Map> queryRoleStaffByCorpId(String orgUnitId, String roleCode);

	List<Map> queryRoleIdByRoleCode(String roleCode);

	List<Map> queryActivitiRole();
	/**
	 * Same lookup as the no-argument overload, limited by a role code.
	 */
	List<Map> queryActivitiRole(String roleCode);

	void addActivitiRole(ActRole actRole);

	List<Map> getActRoleByCode(String roleCode);

	ActRole queryActRoleById(String roleId);

	void delActRoleById(String id);

}
