/*
 * Implements the filter contract without keeping state; each of its three methods returns null.
 */
package cn.brarilin.activiti.service;

import java.util.List;
import java.util.Map;

public class ActivitiFilterServiceImpl implements ActivitiFilterService {

	@Override
	public ActivitiFilterService createFilterData(List<String> userList) {
		// TODO 创建数据时候将用户ID传入保存,后面用作过滤器使用
		return null;
	}

	@Override
	public List<String> execute() {
		// TODO 当存在多个过滤器进行顺序处理
		return null;
	}

	@Override
	public ActivitiFilterService setActivitVariables(Map variables) {

		return null;
	}

}
