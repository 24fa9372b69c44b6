/*
 * Contract for finding the approvers of a role whose module is RULE, from the process variables.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.system.param.ActivitiAuthUserParam;

import java.util.List;
import java.util.Map;

public interface ActivitiRoleRuleService {

	/**
	 * 角色module为RULE时候,使用此方法得出可以执行审批的人员.
	 * 
	 * @param variables(该map中存在所有流程上的流程变量)
	 * @return
	 */
	List<ActivitiAuthUserParam> findUserByRule(Map variables);

}
