/*
 * Base for user filters used as a fluent chain. createFilterData stores the candidate user list,
 * and setActivitVariables stores the process variables. execute then hands the stored list to the
 * subclass's filter, which can read the variables through getActivitiVariables.
 */
package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.service.ActivitiFilterService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ActivitiUserFilter implements ActivitiFilterService {

    private List<String> userList = new ArrayList<>();
    private Map activitiVariables = new HashMap();


    @Override
    public ActivitiFilterService createFilterData(List<String> activitiList) {
        // The caller's list is kept as is, so filter receives that same list and not a copy.
        userList = activitiList;
        return this;
    }

    @Override
    public ActivitiFilterService setActivitVariables(Map activitiVariables) {

        this.activitiVariables = activitiVariables;
        return this;

    }

    @Override
    public List<String> execute() {

        return filter(userList);

    }

    /**
     * Execute custom filters for user data
     */
    public abstract List<String> filter(List<String> userList);

    public Map getActivitiVariables() {
        return activitiVariables;
    }

}
