/*
 * Looks up the users and role records that workflow roles resolve to, reading HR org units, system
 * roles and the ActRole entity. Unit-admin lookups read CHARGE_MAN from HR_ORG_UNIT for a unit id.
 * The superior variants first climb FATHER_ORG_ID one or two levels through queryFatherOrgUnitId,
 * then reuse queryDeptAdmin on the unit they reach. Raw-SQL lookups go through SQLHelper with
 * bound values or added conditions, while ActRole access goes through DBHelper built from the
 * entity class. Most results come back as lists of column maps.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.common.SQLHelper;
import cn.brarilin.system.dao.BaseDaoImpl;
import cn.brarilin.workflow.activimpl.entity.ActRole;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <b>function:</b> The jdbc query operation of user policies
 * 
 */
@Service
public class WorkRoleDaoImpl extends BaseDaoImpl implements WorkRoleDao {
	/**
	 * Query users from the organization
	 * 
	 * @param orgUnitId Organization id
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List<Map> queryDeptAdmin(String orgUnitId) {
		// The unit id is bound to the placeholder, and CHARGE_MAN is aliased USER_ID, the same key
		// queryRoleStaffByCorpId returns, so callers can read either result the same way.
		String sql = "SELECT HOU.CHARGE_MAN USER_ID FROM HR_ORG_UNIT HOU WHERE HOU.ID = ? ";
		SQLHelper sqlHelper = new SQLHelper(sql.toString(), orgUnitId);
		return sqlHelper.querySql();
	}

	@SuppressWarnings("rawtypes")
	public String queryFatherOrgUnitId(String orgUnitId) {
		String sql = "SELECT HOU.FATHER_ORG_ID FROM HR_ORG_UNIT HOU ";
		SQLHelper sqlHelper = new SQLHelper(sql.toString());
		sqlHelper.addCondition(Expression.eq("HOU.ID", orgUnitId));
		List<Map> list = sqlHelper.querySql();
		// The unit id must exist: an empty result makes get(0) throw IndexOutOfBoundsException,
		// and only the first row is read.
		Map map = list.get(0);
		// A unit with no father yields a null id here, which the superior lookups then pass on as
		// the next unit id.
		return (String) map.get("FATHER_ORG_ID");
	}

	/**
	 * Query the higher positions of users in the organization
	 * 
	 * @param orgUnitId Organization id
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List<Map> querySuperDeptAdmin(String orgUnitId) {
		// One level up: for unit A whose father is B, this returns B's charge man under USER_ID.
		String fatherUnitId = queryFatherOrgUnitId(orgUnitId);
		return queryDeptAdmin(fatherUnitId);
	}
	
	/**
	 * Query the higher superior of the higher level user in the organization
	 * 
	 * @param orgUnitId
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public List<Map> querySuperDeptAdminUp(String orgUnitId) {
		// Two hops, A to B to C, then C's charge man; if B has no HR_ORG_UNIT row, the second call
		// fails on the empty list.
		String fatherUnitId = queryFatherOrgUnitId(orgUnitId);
		fatherUnitId = queryFatherOrgUnitId(fatherUnitId);
		return queryDeptAdmin(fatherUnitId);
	}

	@Override
	public List<Map> queryDirector(String userId) {
		return null;
	}

	@Override
	public List<Map> queryDeputyDirector(String userId) {
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<Map> queryPresident(String corpOrgId) {
		// Same query as queryDeptAdmin, with the corporation org id looked up as a unit id in
		// HR_ORG_UNIT.
		String sql = "SELECT HOU.CHARGE_MAN USER_ID FROM HR_ORG_UNIT HOU WHERE HOU.ID = ? ";
		SQLHelper sqlHelper = new SQLHelper(sql.toString(), corpOrgId);
		return sqlHelper.querySql();
	}

	@Override
	public List<Map> queryVicePresident(String userId) {
		return null;
	}

	@SuppressWarnings("rawtypes")
	public List<Map> queryRoleStaffByCorpId(String roleId, String corpId) {
		// Staff are filtered by both role id and corporation, and STAFF_ID is aliased USER_ID to
		// match the unit-admin lookups.
		String sql = "SELECT SRS.STAFF_ID USER_ID FROM SYSTEM_ROLE_STAFF SRS ";
		SQLHelper sqlHelper = new SQLHelper(sql);
		sqlHelper.addCondition(Expression.eq("SRS.ROLE_ID", roleId));
		sqlHelper.addCondition(Expression.eq("SRS.CORP_ORG_ID", corpId));
		return sqlHelper.querySql();
	}

	@SuppressWarnings("rawtypes")
	public List<Map> queryRoleIdByRoleCode(String roleCode) {
		String sql = "select SR.ID from SYSTEM_ROLE SR";
		SQLHelper sqlHelper = new SQLHelper(sql);
		// The CODE column is unqualified, while the select uses the SR alias.
		sqlHelper.addCondition(Expression.eq("CODE", roleCode));
		return sqlHelper.querySql();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<Map> queryActivitiRole() {
		// The helper is built from the ActRole entity, and its rows are sorted by ROLE_CODE
		// ascending.
		DBHelper dbHelper = DBHelper.getInstances(ActRole.class);
		dbHelper.addCondition(Expression.order("ROLE_CODE ASC"));
		List<Map> actRoleList = dbHelper.querySql();
		return actRoleList;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<Map> queryActivitiRole(String corpId) {
		DBHelper dbHelper = DBHelper.getInstances(ActRole.class);
		// Same listing and order as the no-argument overload, limited to one corporation's roles.
		dbHelper.addCondition(Expression.eq("CORP_ORG_ID", corpId));
		dbHelper.addCondition(Expression.order("ROLE_CODE ASC"));
		List<Map> actRoleList = dbHelper.querySql();
		return actRoleList;
	}

	/**
	 * addActivitiRole (does nothing)
	 */
	@Override
	public void addActivitiRole(ActRole actRole) {
	}

	/**
	 * getActRoleByCode
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List<Map> getActRoleByCode(String roleCode) {
		// No ordering is added, so rows come back in whatever order the query yields.
		DBHelper dbHelper = DBHelper.getInstances(ActRole.class);
		dbHelper.addCondition(Expression.eq("ROLE_CODE", roleCode));
		List<Map> actRoleList = dbHelper.querySql();
		return actRoleList;
	}

	@SuppressWarnings("unchecked")
	@Override
	public ActRole queryActRoleById(String roleId) {
		ActRole actRole = null;
		DBHelper dbHelper = DBHelper.getInstances(ActRole.class);
		dbHelper.addCondition(Expression.eq("ID", roleId));
		// queryObj returns entity instances rather than column maps; only the first is kept, and
		// null is returned when nothing matches.
		List<ActRole> actRoleList = dbHelper.queryObj();
		if (actRoleList.size() > 0) {
			actRole = actRoleList.get(0);
		}
		return actRole;
	}

	@Override
	public void delActRoleById(String id) {
		DBHelper dbHelper = DBHelper.getInstances(ActRole.class);
		// The delete acts on the rows selected by the ID condition.
		dbHelper.addCondition(Expression.eq("ID", id));
		dbHelper.delete();
	}

}
