/*
 * Registered under the explicit bean name given in @Service, so lookups by name must use that
 * string; findUserByRule returns null for any variables.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.system.param.ActivitiAuthUserParam;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service("cn.brarilin.system.service.ActivitiRoleRuleServiceImpl")
public class ActivitiRoleRuleServiceImpl implements ActivitiRoleRuleService {
	/**
	 * 角色module为RULE时候,使用此方法得出可以执行审批的人员.
	 * 
	 * @param variables(该map中存在所有流程上的流程变量)
	 * @return
	 */
	@Override
	public List<ActivitiAuthUserParam> findUserByRule(Map variables) {
		return null;
	}

}
