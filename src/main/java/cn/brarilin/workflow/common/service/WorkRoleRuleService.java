/*
 * Declares one lookup that turns a rule map into a list of ActivitiAuthUserParam.
 */
package cn.brarilin.workflow.common.service;

import cn.brarilin.system.param.ActivitiAuthUserParam;

import java.util.List;
import java.util.Map;

/***
 *   流程规则角色服务
 */
public interface WorkRoleRuleService {
	List<ActivitiAuthUserParam> findUserByRule(Map rule);

}
