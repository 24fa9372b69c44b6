/*
 * Runs an Activiti service task through a subclass hook. execute stores the execution, reads the
 * workKey and businessKey process variables and passes them to doAction. While doAction runs,
 * setVariable and getActivitiVariables both use the stored execution, so they work only after
 * execute has run on this instance.
 */
package cn.brarilin.workflow.activimpl.listener;

import cn.brarilin.workflow.common.service.WorkBusinessVariableService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.HashMap;
import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;

/**
 * <p>
 * Description: ServiceTask base implementation class
 * </p>
 */
public abstract class ActivitiServiceTask implements JavaDelegate {

    /**
     * Set by execute and null before it, so the helper methods must not be called earlier.
     */
    private DelegateExecution  execution;

    private WorkBusinessVariableService workBusinessVariableService;

    public void execute(DelegateExecution execution) throws Exception {

        this.execution = execution;
        // Both keys are cast to String, so a non-String value under either key fails with a
        // ClassCastException before doAction runs.
        Map variable = execution.getVariables();

        doAction((String) variable.get("workKey"), (String) variable.get("businessKey"));

    }

    public abstract void doAction(String workKey, String businessKey);

    public void setVariable(String name, Object value) {
        execution.setVariable(name, value);
    }

    /**
     * Business values are added first and execution variables second, so on a shared key the
     * process variable wins; for example business {"amount":"5"} and process {"amount":"7"} give
     * "7".
     */
    public Map getActivitiVariables() {
        Map map = new HashMap();
        Map variables = execution.getVariables();
        String workKey = (String) variables.get("workKey");
        String businessKey = (String) variables.get("businessKey");
        Map businessMap = this.getBusinessVariableService().queryBusKeyAndValue(businessKey, workKey);
        map.putAll(businessMap);
        map.putAll(variables);
        return map;

    }

    public WorkBusinessVariableService getBusinessVariableService() {
        // The bean is looked up from the Spring context on every call and overwrites the field
        // each time.
        workBusinessVariableService = SpringContextListenerForWorkflowUtil.getBean(WorkBusinessVariableService.class);
        return workBusinessVariableService;
    }

    public DelegateExecution getExecution() {
        return execution;
    }
}
