/*
 * Declares role-rule data operations keyed by role code: removing the rules and reading them back
 * as column maps.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.system.dao.BaseDao;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public interface WorkRoleRuleDao extends BaseDao {

	void delActivitiRoleRule(String roleCode);
	
	@SuppressWarnings("rawtypes")
	List<Map> getActRoleRuleByCode(String roleCode);

}
