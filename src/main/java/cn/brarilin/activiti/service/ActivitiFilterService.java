/*
 * Chained filter contract: filter data and variables are set through calls that return the filter,
 * then execute returns a list of strings.
 */
package cn.brarilin.activiti.service;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public interface ActivitiFilterService {

	ActivitiFilterService createFilterData(List<String> userList);

	ActivitiFilterService setActivitVariables(Map variables);

	List<String> execute();

}
