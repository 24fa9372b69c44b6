/*
 * Implements the user filter contract that callers chain as createFilterData, setActivitVariables,
 * then execute; each method here ignores its argument, keeps no state and returns null.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.workflow.common.service.WorkFilterService;

import java.util.List;
import java.util.Map;

/**
 *
 * @description：自定义人员过滤
 */
public class WorkFilterServiceImpl implements WorkFilterService {

	@Override
	public WorkFilterService createFilterData(List<String> userList) {
		return null;
	}

	@Override
	public List<String> execute() {
		return null;
	}

	@Override
	public WorkFilterService setActivitVariables(Map variables) {
		return null;
	}

}
