/*
 * Declares a chainable filter: the two setup methods return the service, then execute returns a
 * list of strings.
 */
package cn.brarilin.workflow.common.service;

import java.util.List;
import java.util.Map;

public interface WorkFilterService {
	WorkFilterService createFilterData(List<String> businessKeys);

	WorkFilterService setActivitVariables(Map processVariables);

	List<String> execute();
}
