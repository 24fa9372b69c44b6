/*
 * Base class for Activiti service-task delegates. execute stores the current execution, reads the
 * workKey and businessKey process variables, and passes them to the subclass's doAction. While
 * doAction runs, subclasses can write process variables through setVariable. They can also call
 * getActivitiVariables, which adds the process variables to the business variables fetched from
 * the Spring-managed BusinessVariableService.
 */
package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.service.BusinessVariableService;
import cn.brarilin.system.web.SpringInit;

import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;

/**
 * <p>
 * Custom execution class
 * </p>
  */
public abstract class ActivitiServiceTask implements JavaDelegate {

    /**
     * Operating Entity Object
     */
    private DelegateExecution execution;

    /**
     * Service class Business variable service
     */
    private BusinessVariableService businessVariableService;

    @Override
    public void execute(DelegateExecution execution) throws Exception {
        // Stored before doAction because setVariable, getActivitiVariables and getExecution all
        // rely on this field. Calling the first two before execute throws NullPointerException.
        this.execution = execution;
        Map param = execution.getVariables();
        String workKey = (String) param.get("workKey");
        String businessKey = (String) param.get("businessKey");
        this.doAction(workKey, businessKey);
    }

    public abstract void doAction(String workKey, String businessKey);

    public void setVariable(String key, Object value) {
        execution.setVariable(key, value);
    }

    /**
     * Gets the business variables merged with the process variables;
     * process variables win on equal keys
     */
    public Map getActivitiVariables() {
        Map activitiVariables = new HashMap();
        Map variables = execution.getVariables();
        String workKey = (String) variables.get("workKey");
        String businessKey = (String) variables.get("businessKey");
        Map map = this.getBusinessVariableService().queryBusKeyAndValue(businessKey, workKey);
        activitiVariables.putAll(map);
        activitiVariables.putAll(variables);
        return activitiVariables;
    }

    public BusinessVariableService getBusinessVariableService() {
        // The bean is fetched from the Spring context on every call instead of being cached, so
        // the field only holds the most recent lookup.
        businessVariableService = (BusinessVariableService) SpringInit.getBean(BusinessVariableService.class);
        return businessVariableService;
    }

    public DelegateExecution getExecution() {
        return execution;
    }
}
