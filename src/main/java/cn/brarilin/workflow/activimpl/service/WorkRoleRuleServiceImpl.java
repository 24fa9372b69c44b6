/*
 * Registered under its fully qualified class name as the Spring bean name; findUserByRule ignores
 * the variables map and returns null.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.param.ActivitiAuthUserParam;
import cn.brarilin.workflow.common.service.WorkRoleRuleService;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 *
 * @description：自定义人员规则
 */
@Service("cn.brarilin.workflow.activimpl.service.WorkRoleRuleServiceImpl")
public class WorkRoleRuleServiceImpl implements WorkRoleRuleService {

	@Override
	public List<ActivitiAuthUserParam> findUserByRule(Map variables) {
		return null;
	}

}
