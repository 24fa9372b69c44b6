/*
 * Stores role rules through the ActRoleRule entity via DBHelper, and one bean serves both
 * WorkRoleRuleDao and ActivitiRoleRuleDao. Both operations select on ROLE_CODE, so a delete
 * removes the same rows a lookup would return.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.activiti.dao.ActivitiRoleRuleDao;
import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.dao.BaseDaoImpl;
import cn.brarilin.workflow.activimpl.entity.ActRoleRule;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class WorkRoleRuleDaoImpl extends BaseDaoImpl implements WorkRoleRuleDao, ActivitiRoleRuleDao {

	/**
	 * delActivitiRoleRule
	 */
	@Override
	public void delActivitiRoleRule(String roleCode) {
		DBHelper dbHelper = DBHelper.getInstances(ActRoleRule.class);
		dbHelper.addCondition(Expression.eq("ROLE_CODE", roleCode));
		// Runs the delete against the rows that match the role code condition.
		dbHelper.delete();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public List<Map> getActRoleRuleByCode(String roleCode) {
		DBHelper dbHelper = DBHelper.getInstances(ActRoleRule.class);
		dbHelper.addCondition(Expression.eq("ROLE_CODE", roleCode));
		// Returns all rule rows for the code as column maps, in no set order.
		List<Map> actRoleRuleList = dbHelper.querySql();
		return actRoleRuleList;
	}

}
